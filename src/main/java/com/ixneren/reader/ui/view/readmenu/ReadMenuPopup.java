package com.ixneren.reader.ui.view.readmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.reader.ui.util.ReadSettings;
import com.tortevio.txtmfdzs.R;

/**
 * The menu of auto-flip: auto-flip waits while it is up. "Continue" closes it (the screen resumes
 * auto-flip on dismiss); "quit" ends auto-flip.
 */
public class ReadMenuPopup extends ReadMenuBasePopupWindow implements View.OnClickListener {
    private ReadMenuListener listener;

    public ReadMenuPopup(Activity activity, ReadMenuListener listener) {
        super(activity);
        this.listener = listener;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.wgt_read_auto_menu_layout, null));
        findView(R.id.read_auto_continue).setOnClickListener(this);
        findView(R.id.read_auto_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.read_auto_quit) {
            // The setting is turned off before the dismiss, so the screen's dismiss handling does
            // not resume auto-flip. The listener then ends it.
            ReadSettings.setAutoRead(false);
            dismiss();
            listener.onAutoReadChanged();
        } else {
            // Dismissing alone lets the screen resume auto-flip.
            dismiss();
        }
    }
}
