package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.utils.JsonUtil;

/** Keeps one object per class, as JSON under the class name in the SharedPreferences "object_store". */
public class ObjectStore {

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("object_store", Context.MODE_PRIVATE);
    }

    /** The stored object of this class, or null when none was put. */
    public static <T> T get(Class<T> clazz) {
        return JsonUtil.fromJson(prefs().getString(clazz.getName(), null), clazz);
    }

    /** Stores obj, replacing the object of its class. */
    public static void put(Object obj) {
        // The key is the object's runtime class name, so an instance of a subclass is stored apart
        // from its parent class, and get must be given that exact class to find it.
        prefs().edit().putString(obj.getClass().getName(), JsonUtil.toJson(obj)).apply();
    }
}
