package com.ixneren.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: waiting for the app and the screens it starts. */
public final class Host {

    /** Runs the main looper, its clock 100 ms a step, while the app's threads work (10 s at most). */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds move the looper clock 50 s in all; the 20 ms sleeps give the app's own
        // threads about 10 s of real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            // Idling the looper runs only main-thread work, so the sleep is what lets background
            // threads make progress between checks.
            Thread.sleep(20);
        }
        // Callers wrap this in assertTrue, so a timeout fails the test instead of hanging it.
        return false;
    }

    /** The next screen of class cls the app starts (others started on the way are passed over), or null. */
    public static Intent started(Class<?> cls) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // This consumes every queued start up to the match. Screens of other classes are
            // dropped, but starts after the match stay queued for the next call.
            for (Intent i = app.getNextStartedActivity(); i != null && found[0] == null; i = app.getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
