package com.cysanor.common.utils;

import android.util.Log;

/**
 * android.util.Log with a tag that may be a String or any object (its class name is used).
 */
public class LogUtil {

    public static void verbose(Object tag, String msg) {
        // String.valueOf turns a null message into "null", so Log never gets null.
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void info(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void warn(Object tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    private static String tag(Object tag) {
        // A null tag is logged as "null"; other objects use their class's simple name.
        return tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName();
    }
}
