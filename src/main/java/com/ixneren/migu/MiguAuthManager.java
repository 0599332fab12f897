package com.ixneren.migu;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/** Holds the user's Migu login token, kept in SharedPreferences. */
public class MiguAuthManager {

    private static final String PREFS = "migu_auth";
    private static final String KEY_TOKEN = "token";
    private static final MiguAuthManager INSTANCE = new MiguAuthManager();

    public static MiguAuthManager getInstance() {
        return INSTANCE;
    }

    /** The saved token, or null when the user has no Migu login. */
    public MiguToken getToken() {
        // A missing key gives null rather than a token. A stored empty string still becomes a
        // token.
        String value = prefs().getString(KEY_TOKEN, null);
        return value == null ? null : new MiguToken(value);
    }

    private SharedPreferences prefs() {
        // The preferences are looked up on every call, so a token saved under the same file and
        // key is seen at once.
        return CommonApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
