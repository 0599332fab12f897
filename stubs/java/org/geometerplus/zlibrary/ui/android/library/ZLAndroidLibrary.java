// Stand-in for the reading engine's Android library: the screen options (status bar, orientation,
// page-turn animation) and the one-time set-up with the application context.
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public final class ZLAndroidLibrary extends ZLibrary {
    public final ZLOption<Boolean> ShowStatusBarOption = new ZLOption<>("ShowStatusBar", false);
    /** "portrait", "landscape", anything else follows the sensor. */
    public final ZLOption<String> OrientationOption = new ZLOption<>("Orientation", "portrait");
    public final ZLOption<ZLViewEnums.Animation> PageAnimationOption =
            new ZLOption<>("PageAnimation", ZLViewEnums.Animation.slide);

    private ZLAndroidLibrary(Context context) {
        super(context);
    }

    /**
     * Sets the engine up once per process. The reader does it on start; the app may do it earlier
     * so that book records and chapter files are reachable before the reader opens.
     */
    public static ZLAndroidLibrary init(Context context) {
        ZLibrary lib = Instance();
        return lib != null ? (ZLAndroidLibrary) lib : new ZLAndroidLibrary(context);
    }
}
