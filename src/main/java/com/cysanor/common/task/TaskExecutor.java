package com.cysanor.common.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs AsyncTasks on the app's shared pool of background threads. */
public class TaskExecutor {

    private static TaskExecutor instance;

    /**
     * At most four tasks run at once; further ones wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // AsyncTask requires this call on the main thread, and a task can be executed only once.
        task.executeOnExecutor(pool, params);
    }

    /** Stops the pool (running tasks finish); the next getInstance() starts a new one. */
    public void shutdown() {
        // Cleared first so that later getInstance() calls build a new pool instead of returning
        // this shut-down one.
        synchronized (TaskExecutor.class) {
            if (instance == this) {
                instance = null;
            }
        }
        pool.shutdown();
    }
}
