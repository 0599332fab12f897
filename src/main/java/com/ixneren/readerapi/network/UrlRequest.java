package com.ixneren.readerapi.network;

/**
 * A path of the JSON API (a WebParamaters constant) on the book server.
 */
public class UrlRequest {

    private final String path;

    public UrlRequest(String path) {
        this.path = path;
    }

    /** The full URL, with the common parameters. */
    public String toUrl() {
        return UrlManager.api(path);
    }

    /** The query of the full URL, from its "?" ("" when it has none). */
    public String toQuery() {
        String url = toUrl();
        // Only the first "?" splits, so a "?" inside a parameter value stays in the query.
        int q = url.indexOf('?');
        return q < 0 ? "" : url.substring(q);
    }
}
