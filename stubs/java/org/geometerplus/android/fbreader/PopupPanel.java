// Stand-in for the reading engine's Android popup panel: a view laid over the reading screen's root
// frame, made on first show and removed with the screen's windows.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class PopupPanel extends ZLApplication.PopupPanel {
    protected Activity myActivity;
    protected FrameLayout myRoot;
    protected View myWindow;
    protected int myTop;

    protected PopupPanel(FBReaderApp reader) {
        super(reader);
    }

    /** The screen and the frame the panel is shown in (null, null when the screen goes). */
    public void setPanelInfo(Activity activity, FrameLayout root) {
        if (root != myRoot) {
            removeWindow();
        }
        myActivity = activity;
        myRoot = root;
    }

    protected abstract View createWindow(Activity activity);

    @Override
    protected void show_() {
        if (myRoot == null) {
            return;
        }
        if (myWindow == null) {
            myWindow = createWindow(myActivity);
            myRoot.addView(myWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        ((FrameLayout.LayoutParams) myWindow.getLayoutParams()).topMargin = myTop;
        myWindow.requestLayout();
        myWindow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hide_() {
        if (myWindow != null) {
            myWindow.setVisibility(View.GONE);
        }
    }

    private void removeWindow() {
        if (myWindow != null && myRoot != null) {
            myRoot.removeView(myWindow);
        }
        myWindow = null;
    }

    /** Shows the active panel again, e.g. when the screen comes back. */
    public static void restoreVisibilities(FBReaderApp reader) {
        ZLApplication.PopupPanel active = reader.getActivePopup();
        if (active instanceof PopupPanel) {
            ((PopupPanel) active).show_();
        }
    }

    /** Takes the panels of this screen off it; they are made again on their next show. */
    public static void removeAllWindows(FBReaderApp reader, Activity activity) {
        for (ZLApplication.PopupPanel panel : reader.popupPanels()) {
            if (panel instanceof PopupPanel && ((PopupPanel) panel).myActivity == activity) {
                ((PopupPanel) panel).removeWindow();
            }
        }
    }
}
