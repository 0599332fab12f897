package com.ixneren.content.aidl;

/** How far a book's download has got: chapters done (progress) out of total. */
public class DownloadState {

    /**
     * Volatile because the download thread writes these while other threads read them through
     * getState, and pause is set from outside the download thread.
     */
    private volatile int total;
    private volatile int progress;
    private volatile boolean paused;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** Chapters downloaded so far. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
