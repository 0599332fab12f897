// Stand-in for the reading engine's application: the reader on show with its activity, its named
// actions, key bindings and popup panels.
package org.geometerplus.zlibrary.core.application;

import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ZLApplication {
    private static ZLApplication ourInstance;
    private final ZLAndroidActivity myActivity;
    private final Map<String, ZLAction> myActions = new HashMap<>();
    private final Map<String, PopupPanel> myPopups = new HashMap<>();
    private final KeyBindings myBindings = new KeyBindings();
    private PopupPanel myActivePopup;

    /** The reader of the reading screen opened last. */
    public static ZLApplication Instance() {
        return ourInstance;
    }

    protected ZLApplication(ZLAndroidActivity activity) {
        myActivity = activity;
        ourInstance = this;
    }

    public ZLAndroidActivity getAppContext() {
        return myActivity;
    }

    public abstract ZLTextView getCurrentView();

    public ZLAndroidWidget getViewWidget() {
        return myActivity.getZLWidget();
    }

    public void addAction(String id, ZLAction action) {
        myActions.put(id, action);
    }

    /** Runs the action with this id if it is there and enabled; tells whether it ran. */
    public boolean doAction(String id, Object... params) {
        ZLAction action = myActions.get(id);
        if (action == null || !action.isEnabled()) {
            return false;
        }
        action.run(params);
        return true;
    }

    public KeyBindings keyBindings() {
        return myBindings;
    }

    public PopupPanel getPopupById(String id) {
        return myPopups.get(id);
    }

    public Collection<PopupPanel> popupPanels() {
        return myPopups.values();
    }

    public PopupPanel getActivePopup() {
        return myActivePopup;
    }

    public void showPopup(String id) {
        hideActivePopup();
        myActivePopup = myPopups.get(id);
        if (myActivePopup != null) {
            myActivePopup.show_();
        }
    }

    public void hideActivePopup() {
        if (myActivePopup != null) {
            myActivePopup.hide_();
            myActivePopup = null;
        }
    }

    public void closeWindow() {
        myActivity.finish();
    }

    public abstract static class ZLAction {
        public boolean isEnabled() {
            return true;
        }

        protected abstract void run(Object... params);
    }

    /** A panel over the page; it registers itself with the application under its id. */
    public abstract static class PopupPanel {
        protected final ZLApplication Application;

        protected PopupPanel(ZLApplication application) {
            Application = application;
            application.myPopups.put(getId(), this);
        }

        public abstract String getId();

        protected abstract void show_();

        protected abstract void hide_();
    }

    /** Maps a key (short or long press) to an action id; "none" leaves the key to the system. */
    public static final class KeyBindings {
        private final Map<String, String> myMap = new HashMap<>();

        public void bindKey(int key, boolean longPress, String actionId) {
            myMap.put(key + (longPress ? "L" : ""), actionId);
        }

        public String getBinding(int key, boolean longPress) {
            return myMap.get(key + (longPress ? "L" : ""));
        }
    }
}
