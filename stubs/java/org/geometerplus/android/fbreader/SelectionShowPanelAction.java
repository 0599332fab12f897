// Stand-in for the reading engine's action that shows the selection panel over the selected text.
package org.geometerplus.android.fbreader;

import android.app.Activity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class SelectionShowPanelAction extends FBAndroidAction {
    public SelectionShowPanelAction(Activity activity, FBReaderApp reader) {
        super(activity, reader);
    }

    @Override
    public boolean isEnabled() {
        return selectedText() != null;
    }

    @Override
    protected void run(Object... params) {
        Reader.getAppContext().showSelectionPopup();
    }
}
