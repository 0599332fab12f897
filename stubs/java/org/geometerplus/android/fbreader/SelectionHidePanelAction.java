// Stand-in for the reading engine's action that hides the selection panel and clears the selection.
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionHidePanelAction extends FBAndroidAction {
    public SelectionHidePanelAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    protected void run(Object... params) {
        endSelection();
    }
}
