package com.cysanor.common.utils;

import java.util.HashMap;
import java.util.Map;

/** Hands objects that can't go into an Intent from one screen to another, by key. */
public class DataHolder {

    private static final Map<String, Object> data = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        // An entry stays until its key is put again; putting null replaces it.
        data.put(key, value);
    }

    public static synchronized Object get(String key) {
        return data.get(key);
    }
}
