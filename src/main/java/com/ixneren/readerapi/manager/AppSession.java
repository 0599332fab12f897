package com.ixneren.readerapi.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;
import com.google.gson.Gson;
import com.ixneren.readerapi.beans.AvatarInfo;

/**
 * The logged-in user. The AvatarInfo is kept in SharedPreferences as JSON, so the login
 * survives a restart; a user with a uid above 0 counts as logged in.
 */
public class AppSession {

    private static final String PREFS = "app_session";
    private static final String KEY_USER = "avatar_info";
    private static AppSession instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private AvatarInfo avatarInfo;

    /**
     * synchronized so two first calls still create a single instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    private AppSession() {
        // Needs CommonApp's app set before the first getInstance call.
        prefs = CommonApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        if (json != null) {
            // Parsed once here. Later changes only come through saveAvatarInfo.
            avatarInfo = gson.fromJson(json, AvatarInfo.class);
        }
    }

    /** The saved user, or null when nobody has logged in. */
    public synchronized AvatarInfo getAvatarInfo() {
        return avatarInfo;
    }

    /** Saves the user (null logs out). */
    public synchronized void saveAvatarInfo(AvatarInfo info) {
        // Set in memory first: apply writes to disk in the background, and readers see the new
        // user at once.
        avatarInfo = info;
        if (info == null) {
            prefs.edit().remove(KEY_USER).apply();
        } else {
            prefs.edit().putString(KEY_USER, gson.toJson(info)).apply();
        }
    }

    public synchronized boolean isLoggedIn() {
        // A saved user with uid 0 or less is kept but counts as logged out.
        return avatarInfo != null && avatarInfo.getUid() > 0;
    }

    /** The user's uid, 0 when logged out. */
    public synchronized int getAccountId() {
        return isLoggedIn() ? avatarInfo.getUid() : 0;
    }

    /** The user's login name, "" when logged out. */
    public synchronized String getAccountName() {
        // A logged-in user with a null name also gives "".
        return isLoggedIn() && avatarInfo.getUserName() != null ? avatarInfo.getUserName() : "";
    }
}
