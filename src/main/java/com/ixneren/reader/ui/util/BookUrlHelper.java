package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import com.cysanor.common.network.CommUrlManager;

/**
 * Where a suggested search word leads.
 */
public class BookUrlHelper {

    /**
     * The page a suggested word opens: for type "book" the detail page of book id (as every book
     * route, by id alone, pid is not part of it), else its url (a server path is put on the
     * server's address); "" when the word is only a keyword to search for.
     */
    public static String getSearchOnlineUrl(String url, String type, String pid, String id) {
        // An empty id with type book falls through to url.
        if (TextUtils.equals(type, "book") && !TextUtils.isEmpty(id)) {
            return CommUrlManager.getBookDetailUrl(id);
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Anything starting with "http", https too, is taken as it is; a path is appended to the
        // root with no separator added.
        return url.startsWith("http") ? url : CommUrlManager.getZwscCreadRootUrl() + url;
    }
}
