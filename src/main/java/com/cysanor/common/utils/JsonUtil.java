package com.cysanor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** JSON through Gson. */
public class JsonUtil {

    /**
     * One Gson is shared; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** The parsed object, or null when json is empty or malformed. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /** As fromJson(String, Class) for generic types (e.g. a TypeToken's type). */
    public static <T> T fromJson(String json, Type type) {
        // Blank text gives null without calling Gson.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.warn("JsonUtil", e.toString());
            return null;
        }
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
