package com.ixneren.reader.ui.util;

/** Adds up the time spent reading; it runs while the reading screen is in front. */
public final class ReadTimer {
    private static long mark;
    private static boolean running;

    private ReadTimer() {
    }

    /** Adds the time since the last mark (while running) to the total, and marks now. */
    public static synchronized void record(long now) {
        // A mark of 0 means nothing has been marked yet. If the clock went back (now <= mark),
        // nothing is added, but the mark still moves.
        if (running && mark > 0 && now > mark) {
            // The read and the write of the total happen under the class lock, so two records
            // can't lose time.
            ReadSettings.prefs().edit().putLong("read_time", getTotal() + now - mark).apply();
        }
        mark = now;
    }

    static synchronized void setRunning(boolean run) {
        running = run;
    }

    /** All the reading time so far, in ms. */
    private static long getTotal() {
        return ReadSettings.prefs().getLong("read_time", 0);
    }
}
