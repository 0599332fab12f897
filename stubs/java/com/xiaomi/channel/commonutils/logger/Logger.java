// Stand-in for the Xiaomi push SDK's Logger: writes to the Android log.
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class Logger {
    public static void error(String message, Throwable t) {
        Log.e("MiPush", message, t);
    }
}
