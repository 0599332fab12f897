package com.cysanor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cysanor.common.network.CommUrlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Application: keeps the stack of live activities, the storage paths and the screen size;
 * the app supplies user, session and navigation hooks.
 */
public abstract class CommonApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate and null before then, so static helpers that call getApp() must cope with
     * null.
     */
    private static CommonApp app;

    /** Live activities, oldest first. */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static CommonApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // This must run before any activity is created, or that activity is never tracked.
        registerActivityLifecycleCallbacks(this);
        File external = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        AppPaths.rootPath = (external != null ? external : getFilesDir()).getPath();
        CommonConfig.EXPORT_DIR = AppPaths.rootPath + "/export";
        // Books always go to internal storage, even when the export dir is on external storage.
        GlobalConstants.BOOK_CACHE_DIR = getFilesDir().getPath() + "/books";
        // CommUrlManager may have loaded before app was set and so read the fallback field; now
        // that preferences can be read, the base URL is read again.
        CommUrlManager.resetUrl();
    }

    /** A copy of the live activities, oldest first. */
    public List<Activity> getActivities() {
        // A copy, so that activities finishing while callers walk the list cannot change the list
        // being walked.
        return new ArrayList<Activity>(activities);
    }

    /** The activity on top of the stack, or null when none is alive. */
    public Activity getCurrentActivity() {
        // The newest or most recently resumed activity is always last.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Finishes every live activity. */
    public void exitApp() {
        // This walks a copy, because each finish later removes the activity from the live list.
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }

    public abstract String getUserAgent();

    public abstract int getAccountId();

    public abstract String getAccountName();

    public abstract String getClientTag();

    public abstract boolean isNightMode();

    public abstract void closeReadPage();

    public abstract void openUrl(String url);

    public abstract void setUserId(long userId);

    public abstract void setSyncTime(long time);

    /** The intent that opens url inside the app (download: the page title to use). */
    public abstract Intent getUrlIntent(String url, String download);

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // the resumed activity is the top one
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
