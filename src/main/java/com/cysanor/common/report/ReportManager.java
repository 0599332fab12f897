/*
 * Collects statistics records in one shared in-memory queue and ships them in batches. Each report
 * call builds a LogItem and adds it under a lock. The call that brings the queue up to the batch
 * size copies the queue, empties it, and posts the copy from a new thread. The batch size is read
 * from ConfigPrefs on every add, so a change applies from the next record on. Records still
 * waiting in the queue are held only in memory.
 */
package com.cysanor.common.report;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Statistics: records are queued and, once getUploadCount() of them are waiting, posted to the
 * server (field "logs", a JSON array of LogItem) on a background thread; failures are dropped.
 */
public class ReportManager {

    private static final String KEY_UPLOAD_COUNT = "report_upload_count";
    private static final ReportManager instance = new ReportManager();

    private final List<LogItem> pending = new ArrayList<LogItem>();

    public static ReportManager getInstance() {
        return instance;
    }

    /** How many records are sent at once (default 10). */
    public int getUploadCount() {
        // Stored as a long and cast down. A value of 1 or less makes every record upload on its
        // own, because the size after an add is at least 1.
        return (int) ConfigPrefs.getInstance().getLong(KEY_UPLOAD_COUNT, 10);
    }

    public void setUploadCount(int count) {
        ConfigPrefs.getInstance().putLong(KEY_UPLOAD_COUNT, count);
    }

    public static void report(String pft, String pfp) {
        report(pft, pfp, null, null);
    }

    public static void report(String pft, String pfp, String did) {
        report(pft, pfp, did, null);
    }

    public static void report(String pft, String pfp, String did, String msg) {
        LogItem item = new LogItem(pft, pfp);
        item.setDid(did);
        item.setMsg(msg);
        reportLogItem(item);
    }

    public static void reportLogItem(LogItem item) {
        instance.add(item);
    }

    private void add(LogItem item) {
        final List<LogItem> batch;
        synchronized (pending) {
            pending.add(item);
            if (pending.size() < getUploadCount()) {
                return;
            }
            // The copy gives the upload thread its own list while new records refill the queue.
            // With a size of 10, the tenth add sends records 1 to 10.
            batch = new ArrayList<LogItem>(pending);
            pending.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is only logged, and the batch is lost rather than put back in
                    // the queue.
                    HttpReporter.post(CommUrlManager.getReportUrl(),
                            Collections.singletonMap("logs", JsonUtil.toJson(batch)), false, true);
                } catch (Exception e) {
                    LogUtil.warn("ReportManager", "upload failed: " + e);
                }
            }
        }, "report-upload").start();
    }
}
