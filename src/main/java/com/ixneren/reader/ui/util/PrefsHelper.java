package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/** The user's settings and launch state, in the SharedPreferences "user_prefs". */
public class PrefsHelper {

    /**
     * Created eagerly and holds no state; every call reads the preferences again.
     */
    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return CommonApp.getApp().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /** The stored value, or null. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** The stored flag, false when unset. */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * apply() writes to disk later, but a read in this process right after already sees the new
     * value.
     */
    private void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** The browser user agent the web pages are loaded with. */
    public String getUserAgent() {
        return getString("user_agent");
    }

    public void setUserAgent(String userAgent) {
        putString("user_agent", userAgent);
    }

    /** The client tag sent to the server, or null for the default one. */
    public String getClientTag() {
        return getString("client_tag");
    }

    public void setUserId(long userId) {
        putLong("user_id", userId);
    }

    /** When the shelf was last synced with the server. */
    public void setSyncTime(long time) {
        putLong("sync_time", time);
    }

    public void setLastTime(long time) {
        putLong("last_time", time);
    }

    public void setCount(int count) {
        prefs().edit().putInt("count", count).apply();
    }

    /** When the book updates were last checked; 0 checks again at once. */
    public void setCheckTime(long time) {
        putLong("check_time", time);
    }

    /** Whether the home screen has been opened before. */
    public boolean hasLaunched() {
        // Only a stored time above 0 counts, so setLaunchTime(0) makes the home screen count as
        // not yet opened.
        return prefs().getLong("launch_time", 0L) > 0L;
    }

    public void setLaunchTime(long time) {
        putLong("launch_time", time);
    }

    public void setFirstLaunch(boolean first) {
        prefs().edit().putBoolean("first_launch", first).apply();
    }

    /** Quiet mode keeps update red dots off. */
    public boolean isQuietMode() {
        return getBoolean("quiet_mode");
    }

    /** Whether the reader's guide is still to be shown (true until turned off). */
    public boolean isGuideEnabled() {
        // The default here is true, unlike getBoolean, where an unset flag is false.
        return prefs().getBoolean("guide_enabled", true);
    }

    public void setGuideEnabled(boolean enabled) {
        prefs().edit().putBoolean("guide_enabled", enabled).apply();
    }
}
