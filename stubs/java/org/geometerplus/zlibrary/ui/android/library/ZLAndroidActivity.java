// Stand-in for the reading engine's Android activity: makes the reader on create, lets the screen lay
// itself out and opens the book file the intent names (another book on a new intent), stores the
// position on pause, runs bound keys and sets the screen brightness. The screen supplies its layout,
// the page widget, the book file and the menu, selection and note hooks.
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cysanor.common.activity.LoadingActivity;
import com.ixneren.readerapi.beans.BookReadNote;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.ui.android.view.AnimationManager;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public abstract class ZLAndroidActivity extends LoadingActivity {
    private static final int NIGHT_BRIGHTNESS = 20;
    protected FBReaderApp mReadApp;
    protected AnimationManager myAnimationManager;

    /** The book file to open for this intent, or null. */
    protected abstract ZLFile fileFromIntent(Intent intent);

    /** Sets the content view; the page widget must be in it. */
    protected abstract void initLayout();

    /** The page size (width, height) in pixels. */
    protected abstract Pair<Integer, Integer> getReadSize();

    public abstract ZLAndroidWidget getZLWidget();

    protected abstract boolean isNightMode();

    protected abstract boolean isScreenBrightnessAuto();

    protected abstract boolean allowNightMode();

    /** A tap in the middle of the page. */
    public abstract void toggleMenu();

    public abstract void showSelectionPopup();

    public abstract void hideSelectionPopup();

    /** Opens the editor of a note made on the selected text. */
    public abstract void showNoteDialog(BookReadNote note);

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ZLAndroidLibrary.init(this);
        mReadApp = new FBReaderApp(this);
        initLayout();
        myAnimationManager = getZLWidget().getAnimationManager();
        Pair<Integer, Integer> size = getReadSize();
        myAnimationManager.setSize(size.first, size.second);
        ZLFile file = fileFromIntent(getIntent());
        if (file != null) {
            mReadApp.openBook(file);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ZLFile file = fileFromIntent(intent);
        if (file != null && !mReadApp.isOpen(file)) {
            mReadApp.openBook(file);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isScreenBrightnessAuto()) {
            setScreenBrightnessAuto();
        } else if (allowNightMode() && isNightMode()) {
            setScreenBrightness(NIGHT_BRIGHTNESS);
        }
    }

    @Override
    protected void onPause() {
        mReadApp.storePosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mReadApp.closeBook();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String action = mReadApp.keyBindings().getBinding(keyCode, false);
        if (action != null && !"none".equals(action) && mReadApp.doAction(action)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Screen brightness in percent (1 to 100). */
    public void setScreenBrightness(int percent) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f;
        getWindow().setAttributes(attrs);
    }

    /** Gives the brightness back to the system setting. */
    public void setScreenBrightnessAuto() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(attrs);
    }
}
