// Stand-in for the reading engine's hyperlink action: opens the web address tapped on the page.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ProcessHyperlinkAction extends FBAndroidAction {
    public ProcessHyperlinkAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    public boolean isEnabled() {
        return Reader.getTextView().getHyperlink() != null;
    }

    @Override
    protected void run(Object... params) {
        String url = Reader.getTextView().getHyperlink();
        try {
            BaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http") ? url : "http://" + url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
