package com.ixneren.readerapi.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.network.UrlManager;

/**
 * Keeps the cached user data fresh: refresh() reloads the user's info from the server into
 * AppSession. A login token handed over by a web link is held until the next refresh sends it,
 * so that the server can log that user in.
 */
public class ReaderCacheManager {

    private static ReaderCacheManager instance;
    private String token;

    public static synchronized void init() {
        if (instance == null) {
            instance = new ReaderCacheManager();
        }
    }

    public static synchronized ReaderCacheManager getInstance() {
        init();
        return instance;
    }

    /** Drops the cached state (app exit). */
    public static synchronized void clear() {
        // An unsent token goes with the instance; the next getInstance() starts without one.
        instance = null;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized void clearToken() {
        token = null;
    }

    /** Reloads the user's info in the background; does nothing for a guest without a token. */
    public void refresh() {
        // The token is copied under the lock once, so a setToken() during the request does not
        // change what this request sends.
        final String loginToken;
        synchronized (this) {
            loginToken = token;
        }
        // A logged-in user is refreshed even without a token; a guest is refreshed only when a web
        // link handed over a token.
        if (TextUtils.isEmpty(loginToken) && !AppSession.getInstance().isLoggedIn()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = UrlManager.getUserInfoUrl();
                    if (!TextUtils.isEmpty(loginToken)) {
                        // The user-info URL may already carry a query from the common parameters,
                        // hence "&" or "?". Uri.encode keeps "&" or "=" in a token from splitting
                        // the query.
                        url += (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(loginToken);
                    }
                    AvatarInfo info = ResponseParser.parseUserInfo(HttpReporter.get(url));
                    // A missing reply or a uid of 0 or less leaves the session untouched and the
                    // token held for the next refresh.
                    if (info == null || info.getUid() <= 0) {
                        return;
                    }
                    AvatarInfo old = AppSession.getInstance().getAvatarInfo();
                    // the server does not send the password the web page saved at login
                    if (TextUtils.isEmpty(info.getPassword()) && old != null && old.getUid() == info.getUid()) {
                        info.setPassword(old.getPassword());
                    }
                    AppSession.getInstance().saveAvatarInfo(info);
                    // Only the token this request sent is dropped. One set meanwhile stays for the
                    // next refresh.
                    synchronized (ReaderCacheManager.this) {
                        if (loginToken != null && loginToken.equals(token)) {
                            token = null;
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves the token in place, so the next refresh sends it again.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
