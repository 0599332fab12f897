package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the reading screen on for ReadSettings.getScreenTimeout() after it comes to the front or
 * the user acts, then leaves the screen to the system's own timeout.
 */
public final class ScreenTimeoutUtil {
    private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so neither this static field nor the pending RELEASE keeps a finished screen
     * alive.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static final Runnable RELEASE = new Runnable() {
        @Override
        public void run() {
            // The screen may be gone by the time this runs; then nothing is done.
            Activity activity = current.get();
            if (activity != null) {
                activity.getWindow().clearFlags(KEEP_ON);
            }
        }
    };

    private ScreenTimeoutUtil() {
    }

    public static void resume(Activity activity) {
        current = new WeakReference<>(activity);
        applyScreenTimeout(activity);
    }

    public static void pause(Activity activity) {
        // The pending release is removed first so it can't act on this screen later.
        HANDLER.removeCallbacks(RELEASE);
        activity.getWindow().clearFlags(KEEP_ON);
    }

    /** The screen leaves reading: the screen-on time ends and the screen is forgotten. */
    public static void reset(Activity activity) {
        pause(activity);
        // The tracked screen is forgotten only if it is this one, so a screen that pauses after
        // another has resumed doesn't drop the newer one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /** Starts the screen-on time again; context: the screen, or null for the reading screen in front. */
    public static void applyScreenTimeout(Context context) {
        // A context that is not an Activity falls back to the tracked screen.
        Activity activity = context instanceof Activity ? (Activity) context : current.get();
        if (activity == null) {
            return;
        }
        // This restarts the countdown instead of starting a second one.
        HANDLER.removeCallbacks(RELEASE);
        activity.getWindow().addFlags(KEEP_ON);
        int timeout = ReadSettings.getScreenTimeout();
        // With Integer.MAX_VALUE, the flag stays on until pause or reset.
        if (timeout != Integer.MAX_VALUE) {
            HANDLER.postDelayed(RELEASE, timeout);
        }
    }
}
