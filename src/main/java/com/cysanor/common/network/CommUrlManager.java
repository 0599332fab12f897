package com.cysanor.common.network;

/**
 * Builds the common URLs on the server's base URL (CommonParams.getServerUrl()).
 */
public class CommUrlManager {

    /**
     * Read when the class loads. If that happens before CommonApp.onCreate, it holds the
     * plain-field value, so onCreate calls resetUrl.
     */
    protected static String mZwscCreadRootUrl = CommonParams.getServerUrl();

    /** Re-reads the base URL after it was switched. */
    public static void resetUrl() {
        mZwscCreadRootUrl = CommonParams.getServerUrl();
    }

    public static String getZwscCreadRootUrl() {
        return mZwscCreadRootUrl;
    }

    /** The H5 book detail page; callers may append query parameters to the id. */
    public static String getBookDetailUrl(String bookId) {
        // bookId is added without encoding. Since the URL already has '?', buildUrl joins the
        // common parameters with '&'.
        return CommonParams.buildUrl(mZwscCreadRootUrl + "/h5/book/detail?bookid=" + bookId);
    }

    public static String getUpdateUrl() {
        return CommonParams.buildUrl(mZwscCreadRootUrl + "/interface/checkUpdate");
    }

    public static String getReportUrl() {
        return CommonParams.buildUrl(mZwscCreadRootUrl + "/interface/reportLog");
    }
}
