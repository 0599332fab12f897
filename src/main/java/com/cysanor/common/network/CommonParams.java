/*
 * Holds app-wide feature flags and service keys as static fields. It also resolves the server base
 * URL from preferences, falling back to a resource string, and builds the query string that
 * requests carry. Each lookup reads CommonApp.getApp() and falls back when it is null:
 * getServerUrl returns the static field, getParam returns "", and the debug and test checks report
 * false. setServerUrl stores the URL, then has CommUrlManager re-read it, so URLs built afterwards
 * use the new server.
 */
package com.cysanor.common.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.utils.ConfigPrefs;
import com.tortevio.txtmfdzs.R;

/**
 * App-wide settings and flags, the parameters sent with every request, and the book server's
 * base URL (kept in the app's preferences; its default is the string common_server_url).
 */
public class CommonParams {

    public enum ParamType {CNID, CNSUBID, MODEL, PACKAGE_NAME, UMENG, VERSION, VERSION_NAME}

    private static final String KEY_SERVER_URL = "common_server_url";

    public static final int CODE_VERSION = 1;

    public static boolean dnaEnabled = false;
    public static boolean generalizeEnabled = true;
    public static boolean pushEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean ttsEnabled = true;
    public static boolean showCnLogo = false;

    public static String ttsAppId = "";
    public static String ttsApiKey = "";
    public static String ttsSecretKey = "";
    public static String QQ_APP_ID = "";
    public static String QQ_APP_KEY = "";
    public static String WEIXIN_APP_ID = "";
    public static String WEIXIN_APP_SECRET = "";

    /** Server URL used while no application exists (plain JVM code). */
    private static String serverUrl = "";

    /**
     * With an application, the preference decides and the static field is ignored.
     */
    public static String getServerUrl() {
        Context context = CommonApp.getApp();
        if (context == null) {
            return serverUrl;
        }
        // A missing or empty preference falls back to the shipped resource, so storing "" reverts
        // to the release server.
        String url = ConfigPrefs.getInstance().getString(KEY_SERVER_URL);
        return TextUtils.isEmpty(url) ? context.getString(R.string.common_server_url) : url;
    }

    /**
     * Stores the base URL (e.g. "http://host:port") and makes CommUrlManager build on it.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
        // Preferences are written only when the application exists; otherwise only the field holds
        // the URL.
        if (CommonApp.getApp() != null) {
            ConfigPrefs.getInstance().putString(KEY_SERVER_URL, url);
        }
        // Must follow the store: resetUrl reads getServerUrl(), which would otherwise still return
        // the old value.
        CommUrlManager.resetUrl();
    }

    /** True when the server is not the release one the app ships with. */
    public static boolean isTestEnv() {
        Context context = CommonApp.getApp();
        // A plain text comparison, so the release server written another way, such as with a
        // trailing slash, counts as a test server.
        return context != null && !getServerUrl().equals(context.getString(R.string.common_server_url));
    }

    public static boolean getDebugMode() {
        Context context = CommonApp.getApp();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Returns "" for every type while there is no application.
     */
    public static String getParam(ParamType type) {
        Context context = CommonApp.getApp();
        if (context == null) {
            return "";
        }
        switch (type) {
            case CNID:
                return context.getString(R.string.common_cnid);
            case CNSUBID:
                return context.getString(R.string.common_cnsubid);
            case MODEL:
                return Build.MODEL;
            case PACKAGE_NAME:
                return context.getPackageName();
            case UMENG:
                // The channel comes from the manifest meta-data key UMENG_CHANNEL; a missing
                // meta-data block, key or package lookup falls back to CNID.
                try {
                    Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
                    String channel = meta == null ? null : meta.getString("UMENG_CHANNEL");
                    return TextUtils.isEmpty(channel) ? getParam(ParamType.CNID) : channel;
                } catch (PackageManager.NameNotFoundException e) {
                    return getParam(ParamType.CNID);
                }
            default:
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // Only VERSION and VERSION_NAME reach this branch: VERSION gives versionCode
                    // as text and VERSION_NAME gives versionName. A failed lookup gives "".
                    return type == ParamType.VERSION ? String.valueOf(info.versionCode) : info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return "";
                }
        }
    }

    /**
     * Appends the common parameters (channel, version, package, model, user id) to an URL.
     */
    public static String buildUrl(String url) {
        // A null or empty URL is returned unchanged, with no parameters added.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        CommonApp app = CommonApp.getApp();
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        // Values are URL-encoded except vercode and uid, which are numeric text; uid is 0 without
        // an application.
        sb.append("cnid=").append(Uri.encode(getParam(ParamType.CNID)))
                .append("&cnsubid=").append(Uri.encode(getParam(ParamType.CNSUBID)))
                .append("&version=").append(Uri.encode(getParam(ParamType.VERSION_NAME)))
                .append("&vercode=").append(getParam(ParamType.VERSION))
                .append("&packname=").append(Uri.encode(getParam(ParamType.PACKAGE_NAME)))
                .append("&model=").append(Uri.encode(getParam(ParamType.MODEL)))
                .append("&uid=").append(app == null ? 0 : app.getAccountId());
        return sb.toString();
    }
}
