/*
 * Reads fill the in-memory map the first time a key is asked for. The JSON stored under the key is
 * decoded with the class name stored under key + ".class". Writes update the map and both
 * preference entries together. The instance, and with it the memory map, is replaced when called
 * with a different application context.
 */
package com.cysanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A key/value cache of objects that survives restarts: each value is kept in memory and, as JSON
 * with its class name, in the SharedPreferences "common_storage".
 */
public class StorageHelper {

    private static StorageHelper instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, Object> memory = new HashMap<String, Object>();

    public static synchronized StorageHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new StorageHelper(app);
        }
        return instance;
    }


    private StorageHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("common_storage", Context.MODE_PRIVATE);
    }

    /** The stored object, or null. */
    public synchronized Object get(String key) {
        // Uses containsKey instead of a null check, so a key found missing or unreadable is cached
        // as null and not looked up again.
        if (!memory.containsKey(key)) {
            String type = prefs.getString(key + ".class", null);
            Object value = null;
            try {
                // No saved class name means nothing was stored. An unknown class is logged and
                // also gives null.
                value = type == null ? null : JsonUtil.fromJson(prefs.getString(key, null), Class.forName(type));
            } catch (ClassNotFoundException e) {
                LogUtil.warn("StorageHelper", e.toString());
            }
            memory.put(key, value);
        }
        return memory.get(key);
    }

    /** Stores value (null removes the key). */
    public synchronized void put(String key, Object value) {
        memory.put(key, value);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key).remove(key + ".class");
        } else {
            // The runtime class is saved, so a value put as a subtype comes back as that subtype.
            editor.putString(key, JsonUtil.toJson(value)).putString(key + ".class", value.getClass().getName());
        }
        editor.apply();
    }
}
