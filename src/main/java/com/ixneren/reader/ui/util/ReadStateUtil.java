package com.ixneren.reader.ui.util;

/** The reader's idle state: the user did something, so the screen's stay-on time starts again. */
public final class ReadStateUtil {
    private ReadStateUtil() {
    }

    public static void reset() {
        // null means the reading screen resumed last, if it still exists.
        ScreenTimeoutUtil.applyScreenTimeout(null);
    }
}
