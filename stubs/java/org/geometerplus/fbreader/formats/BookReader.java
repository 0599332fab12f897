// Stand-in for the reading engine's book reader: feeds a book's text to the app's text view through the
// page-turn animation manager.
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.view.AnimationManager;

public abstract class BookReader {
    protected final FBReaderApp myApplication;
    protected final AnimationManager myAnimationManager;

    protected BookReader(FBReaderApp app) {
        myApplication = app;
        myAnimationManager = app.getViewWidget().getAnimationManager();
    }

    public AnimationManager getAnimationManager() {
        return myAnimationManager;
    }
}
