package com.ixneren.reader.ui.util;

import android.content.Context;

/** Holds the application context for code that has none at hand. */
public class AppContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context, not the caller's, so no screen is held; null until init
        // is called.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
