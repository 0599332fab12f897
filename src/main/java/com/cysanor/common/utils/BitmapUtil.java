package com.cysanor.common.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** The bitmap scaled (filtered) to width x height. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // true turns on filtering; the source bitmap is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
