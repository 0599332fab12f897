// Stand-in for the reading engine's colour helper: turns an engine colour into an opaque Android colour.
package org.geometerplus.zlibrary.ui.android.util;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLAndroidColorUtil {
    private ZLAndroidColorUtil() {
    }

    public static int rgb(ZLColor color) {
        return 0xFF000000 | color.intValue();
    }
}
