/*
 * Keeps at most one toast in a static field. show() always builds it on the main thread, posting
 * there when called from another thread, and cancels the previous toast first.
 */
package com.cysanor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cysanor.common.CommonApp;

/** Short toasts from any thread; a new toast replaces the one showing. */
public class ToastUtil {

    private static Toast toast;

    public static void show(int resId) {
        show(CommonApp.getApp().getString(resId));
    }

    public static void show(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops toasts from piling up when show is called several times
                // in quick succession.
                cancel();
                toast = Toast.makeText(CommonApp.getApp(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
