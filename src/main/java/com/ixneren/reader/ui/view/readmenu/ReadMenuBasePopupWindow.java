package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cysanor.common.report.ReportManager;
import com.ixneren.reader.ui.util.ReadSettings;
import com.tortevio.txtmfdzs.R;

/**
 * A popup of the read menu: full width at the bottom of the screen, closed by a tap outside, and
 * dimmed like the menu while the night style is on.
 */
public abstract class ReadMenuBasePopupWindow extends PopupWindow {
    protected Context context;

    public ReadMenuBasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable makes a tap outside dismiss the popup. A
        // background drawable must be set for PopupWindow to react to outside touches.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected View findView(int id) {
        return getContentView().findViewById(id);
    }

    protected void reportEvent(String pft, String pfp, String did) {
        ReportManager.report(pft, pfp, did);
    }

    /** Lays the night mask over the content while the night style is on. */
    protected void updateStyle() {
        View content = getContentView();
        if (content != null) {
            // The foreground is set on every show, and null removes a mask left from an earlier
            // night style.
            content.setForeground(ReadStyle.isNight(ReadSettings.getReadStyle())
                    ? new ColorDrawable(content.getResources().getColor(R.color.common_night_mode_color)) : null);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The style is applied on each show, so a popup opened after a style change matches the
        // new style.
        updateStyle();
        super.showAtLocation(parent, gravity, x, y);
    }

    /** The popup is not used again. */
    public void release() {
        dismiss();
        // Drops the context so the popup no longer holds the activity.
        context = null;
    }
}
