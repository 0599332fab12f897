/*
 * Singleton front for one SharedPreferences file. Each call fetches the file through
 * CommonApp.getApp() instead of holding a context. Writes use apply(), so later reads see the new
 * value at once while the disk write happens in the background.
 */
package com.cysanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * The app's key/value settings, kept in the SharedPreferences "common_config".
 */
public class ConfigPrefs {

    private static final ConfigPrefs instance = new ConfigPrefs();

    public static ConfigPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return CommonApp.getApp().getSharedPreferences("common_config", Context.MODE_PRIVATE);
    }

    /** The stored value, or null. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
