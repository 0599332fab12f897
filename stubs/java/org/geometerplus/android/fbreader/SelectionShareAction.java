// Stand-in for the reading engine's action that shares the selected text through Android's share sheet.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Intent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionShareAction extends FBAndroidAction {
    public SelectionShareAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    public boolean isEnabled() {
        return selectedText() != null;
    }

    @Override
    protected void run(Object... params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, selectedText());
        BaseActivity.startActivity(Intent.createChooser(intent, "分享"));
        endSelection();
    }
}
