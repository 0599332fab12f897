// Stand-in for the reading engine's selection panel: a bar with copy, share and note buttons shown
// over or under the selected text; it registers itself as "SelectionPopup".
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class SelectionPopup extends PopupPanel {
    private static final String[][] BUTTONS = {{"复制", "selectionCopyToClipboard"}, {"分享", "selectionShare"}, {"笔记", "selectionNote"}};

    public SelectionPopup(FBReaderApp reader) {
        super(reader);
    }

    @Override
    public String getId() {
        return "SelectionPopup";
    }

    @Override
    protected View createWindow(Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xEE333333);
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        for (final String[] button : BUTTONS) {
            TextView item = new TextView(activity);
            item.setText(button[0]);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> Application.doAction(button[1]));
            bar.addView(item);
        }
        return bar;
    }

    /** Places the bar above the selection (startY) or, near the top of the page, under it (endY). */
    public void move(ZLTextView.Selection selection, int startY, int endY) {
        int barHeight = Math.round(48 * (myActivity == null ? 1 : myActivity.getResources().getDisplayMetrics().density));
        int offset = 0;
        View page = Application.getViewWidget();
        if (myRoot != null && page != null) {
            int[] root = new int[2], widget = new int[2];
            myRoot.getLocationInWindow(root);
            page.getLocationInWindow(widget);
            offset = widget[1] - root[1];
        }
        myTop = offset + (startY > barHeight ? startY - barHeight : endY);
    }
}
