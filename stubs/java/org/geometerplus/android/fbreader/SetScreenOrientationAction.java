// Stand-in for the reading engine's orientation action: keeps the chosen orientation ("portrait",
// "landscape") in the options and applies it to the screen.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class SetScreenOrientationAction extends FBAndroidAction {
    private final String myOption;

    public SetScreenOrientationAction(Activity activity, FBReaderApp reader, String option) {
        super(activity, reader);
        myOption = option;
    }

    public static void setOrientation(Activity activity, String option) {
        // Any other option means sensor here, unlike FBReader, which defaults to unspecified and
        // also handles the reverse orientations.
        activity.setRequestedOrientation("landscape".equals(option) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : "portrait".equals(option) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void run(Object... params) {
        ((ZLAndroidLibrary) ZLibrary.Instance()).OrientationOption.setValue(myOption);
        setOrientation(BaseActivity, myOption);
    }
}
