// Stand-in for the reading engine's Android action: an action of the reader bound to its screen.
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

abstract class FBAndroidAction extends ZLApplication.ZLAction {
    protected final Activity BaseActivity;
    protected final FBReaderApp Reader;

    FBAndroidAction(Activity activity, FBReaderApp reader) {
        BaseActivity = activity;
        Reader = reader;
    }

    /** The selected text, or null. */
    protected String selectedText() {
        return Reader.getTextView().getEditSelection() == null ? null : Reader.getTextView().getEditSelection().Text;
    }

    /** Hides the selection panel and clears the selection. */
    protected void endSelection() {
        Reader.getAppContext().hideSelectionPopup();
        Reader.getTextView().clearSelection();
        Reader.getViewWidget().repaintForcely();
    }
}
