// Stand-in for the reading engine's action that copies the selected text to the clipboard.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionCopyAction extends FBAndroidAction {
    public SelectionCopyAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    public boolean isEnabled() {
        return selectedText() != null;
    }

    @Override
    protected void run(Object... params) {
        ClipboardManager clipboard = (ClipboardManager) BaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, selectedText()));
        Toast.makeText(BaseActivity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        endSelection();
    }
}
