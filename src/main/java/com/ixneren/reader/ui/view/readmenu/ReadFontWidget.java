/*
 * Popup that shows FBReader's current font size and changes it by STEP on each tap, within
 * MIN_SIZE to MAX_SIZE, redrawing the page after a change; both methods read the app through
 * ZLApplication.Instance() and change nothing when it is null.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortevio.txtmfdzs.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/** The font popup: makes the page's text size smaller or bigger, one step a tap. */
public class ReadFontWidget extends ReadMenuBasePopupWindow implements View.OnClickListener {
    /**
     * Both limits are inclusive: 34 + 2 = 36 is applied, while 36 + 2 = 38 is ignored and the
     * label keeps 36.
     */
    static final int MIN_SIZE = 12, MAX_SIZE = 36, STEP = 2;
    private final TextView sizeView;

    public ReadFontWidget(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.wgt_read_font_layout, null));
        sizeView = (TextView) findView(R.id.read_font_size);
        findView(R.id.read_font_smaller).setOnClickListener(this);
        findView(R.id.read_font_bigger).setOnClickListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        FBReaderApp app = (FBReaderApp) ZLApplication.Instance();
        if (app != null) {
            // Read again on every show, so the label matches the option's current value rather
            // than the value from the last time.
            sizeView.setText(String.valueOf(app.FontSizeOption.getValue()));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        FBReaderApp app = (FBReaderApp) ZLApplication.Instance();
        if (app == null) {
            return;
        }
        // Any view other than the bigger button counts as the smaller one.
        int size = app.FontSizeOption.getValue() + (v.getId() == R.id.read_font_bigger ? STEP : -STEP);
        if (size >= MIN_SIZE && size <= MAX_SIZE) {
            app.FontSizeOption.setValue(size);
            sizeView.setText(String.valueOf(size));
            // The page is reset and then repainted, so it is drawn again with the new size.
            app.getViewWidget().reset();
            app.getViewWidget().repaintForcely();
        }
    }
}
