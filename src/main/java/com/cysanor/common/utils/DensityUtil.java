/*
 * Static helpers over Android system services: dp-to-pixel conversion, status bar height from the
 * platform dimension resource, and screen size from values CommonApp keeps. Also storage, network
 * and package checks, telephony ids, and hiding the keyboard. None of the helpers keeps state of
 * its own.
 */
package com.cysanor.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cysanor.common.CommonApp;

import java.util.List;

/** Screen units and sizes, and device, network and app state. */
public class DensityUtil {

    public static float dip2px(Context context, float dip) {
        // Converts dp to px: 10 dip on a density-3.0 screen gives 30.0 px, and the result is not
        // rounded.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The resource id is 0 when the platform has no such dimension, and the height then falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Width and height of the screen in pixels. */
    public static Pair<Integer, Integer> getScreenSize() {
        CommonApp app = CommonApp.getApp();
        return Pair.create(app.getScreenWidth(), app.getScreenHeight());
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for a package that isn't installed, and that
            // gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches on process name, which for an app's main process is its package name.
                if (info.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMiui(Context context) {
        // Decided from the build's manufacturer string, ignoring case. The context argument is not
        // used.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getImei() {
        try {
            // Without the phone-state permission the call throws SecurityException. That, an
            // unsupported device, or a null id all give an empty string.
            String id = telephony().getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            String id = telephony().getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) CommonApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a view, because the view's window token is needed.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
