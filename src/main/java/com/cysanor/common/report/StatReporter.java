/*
 * Keeps the list of process check points in memory and writes the whole list as JSON to
 * SharedPreferences after every change, so the next start reloads it. All access goes through
 * synchronized methods of the one instance. report() finds or creates the entry for a sign id and
 * stamps it as reached with the current time.
 */
package com.cysanor.common.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-check log: marks the app's check points as reached (CheckProcessActivity lists
 * them); kept in the SharedPreferences "common_stat".
 */
public class StatReporter {

    private static StatReporter instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<ProcessCheckLog> logs;

    public static synchronized StatReporter getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made only on first use or when the application context differs, and it
        // rereads the saved list.
        if (instance == null || instance.context != app) {
            instance = new StatReporter(app);
        }
        return instance;
    }


    private StatReporter(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("common_stat", Context.MODE_PRIVATE);
        List<ProcessCheckLog> saved = JsonUtil.fromJson(prefs.getString("logs", null),
                new TypeToken<List<ProcessCheckLog>>() { }.getType());
        // JsonUtil gives null for a missing or malformed saved string, and the list then starts
        // empty.
        logs = saved != null ? saved : new ArrayList<ProcessCheckLog>();
    }

    public synchronized List<ProcessCheckLog> getLogs() {
        // Returns a copy, so callers can iterate while report() changes the list.
        return new ArrayList<ProcessCheckLog>(logs);
    }

    public synchronized void addLog(ProcessCheckLog log) {
        logs.add(log);
        save();
    }

    public void report(String signId) {
        report(signId, null);
    }

    /** Marks check point signId as reached now, with an optional reason. */
    public synchronized void report(String signId, String reason) {
        ProcessCheckLog log = null;
        // The loop does not break, so when several entries share signId, the last one is updated.
        for (ProcessCheckLog item : logs) {
            if (signId.equals(item.getSignId())) {
                log = item;
            }
        }
        if (log == null) {
            log = new ProcessCheckLog(signId, "");
            logs.add(log);
        }
        log.setExceLog(true);
        log.setTimeDate(String.valueOf(System.currentTimeMillis()));
        log.setReasonStr(reason);
        save();
    }

    private void save() {
        prefs.edit().putString("logs", JsonUtil.toJson(logs)).apply();
    }
}
