package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A worker thread and the UI thread, each with its own handler: work messages run
 * handleWorkMessage off the UI thread, UI messages run handleUiMessage on it. After release()
 * nothing more is delivered.
 */
public abstract class SafeHandler {

    private HandlerThread thread;
    private Handler workHandler;
    private Handler uiHandler;
    private boolean released;

    protected abstract void handleWorkMessage(Message msg);

    protected abstract void handleUiMessage(Message msg);

    /** Starts the worker thread and the UI handler the first time; later calls do nothing. */
    public synchronized void prepare() {
        // Once released, this never starts again, so later sends are dropped.
        if (released || workHandler != null) {
            return;
        }
        // The worker thread is named after the subclass.
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        workHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkMessage(msg);
            }
        };
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUiMessage(msg);
            }
        };
    }

    public synchronized void sendWorkMessage(Message msg) {
        prepare();
        // workHandler is null only after release().
        if (workHandler != null) {
            workHandler.sendMessage(msg);
        }
    }

    public void sendEmptyWorkMessage(int what) {
        sendWorkMessage(Message.obtain(null, what));
    }

    public synchronized void sendUiMessage(Message msg) {
        prepare();
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    public void sendEmptyUiMessage(int what) {
        sendUiMessage(Message.obtain(null, what));
    }

    /** Stops the worker thread and drops the messages not yet delivered. */
    public synchronized void release() {
        released = true;
        if (thread != null) {
            // quit() drops the worker's pending messages. The main looper keeps running, so the UI
            // messages are removed by hand. A message already being handled on either thread still
            // finishes.
            thread.quit();
            uiHandler.removeCallbacksAndMessages(null);
        }
        thread = null;
        workHandler = null;
        uiHandler = null;
    }
}
