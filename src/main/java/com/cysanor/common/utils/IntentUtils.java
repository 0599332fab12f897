package com.cysanor.common.utils;

import android.content.Intent;

import com.cysanor.common.CommonApp;

public class IntentUtils {

    /** The intent that opens url inside the app (see CommonApp.getUrlIntent). */
    public static Intent createIntent(String url, String download) {
        // download is passed on unchanged to CommonApp.getUrlIntent.
        return CommonApp.getApp().getUrlIntent(url, download);
    }
}
