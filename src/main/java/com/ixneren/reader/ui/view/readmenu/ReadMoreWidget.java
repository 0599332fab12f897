package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;

/** The "more" popup of the read menu; the menu only releases it. */
public class ReadMoreWidget extends ReadMenuBasePopupWindow {
    /**
     * Only the base popup's settings apply: full width, closed by a tap outside.
     */
    public ReadMoreWidget(Context context) {
        super(context);
    }
}
