/*
 * Keeps one-time guide flags as booleans in the private "bookshelf_config" preferences. Each
 * setter writes its one key with apply(), which saves in the background. A missing key reads as
 * true, so a guide shows until it is switched off.
 */
package com.ixneren.reader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/** Which one-time guides (home screen, reading, search results) are still to be shown. */
public class BookShelfConfig {
    private static final String INDEX_GUIDE = "show_index_guide";
    private static final String READ_GUIDE = "show_read_guide";
    private static final String SEARCH_GUIDE = "show_search_result_guide";

    /**
     * Opened once per instance; every getter reads the value currently stored.
     */
    private final SharedPreferences prefs;

    public BookShelfConfig() {
        prefs = CommonApp.getApp().getSharedPreferences("bookshelf_config", Context.MODE_PRIVATE);
    }

    /** Whether the home screen guide is still to be shown. */
    public boolean shouldShowGuide() {
        // True on a fresh install, because the key is absent until setShowIndexGuide writes it.
        return prefs.getBoolean(INDEX_GUIDE, true);
    }

    public void setShowIndexGuide(boolean show) {
        prefs.edit().putBoolean(INDEX_GUIDE, show).apply();
    }

    public void setShowReadGuide(boolean show) {
        prefs.edit().putBoolean(READ_GUIDE, show).apply();
    }

    public boolean shouldShowSearchGuide() {
        return prefs.getBoolean(SEARCH_GUIDE, true);
    }

    public void setShowSearchResultGuide(boolean show) {
        prefs.edit().putBoolean(SEARCH_GUIDE, show).apply();
    }
}
