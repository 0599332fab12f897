package com.cysanor.push;

import android.content.Intent;
import android.net.Uri;

import com.cysanor.common.CommonApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The application for tests of classes that need only CommonApp while GlobalApp is not in the
 * build: an in-app link is an ACTION_VIEW intent, and openUrl records the URL.
 */
public class TestApp extends CommonApp {
    public final List<String> openedUrls = new ArrayList<String>();

    @Override
    public String getUserAgent() {
        return "test";
    }

    @Override
    public int getAccountId() {
        return 0;
    }

    @Override
    public String getAccountName() {
        return "";
    }

    @Override
    public String getClientTag() {
        return "";
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public void closeReadPage() {
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public void setUserId(long userId) {
    }

    @Override
    public void setSyncTime(long time) {
    }

    @Override
    public Intent getUrlIntent(String url, String download) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
