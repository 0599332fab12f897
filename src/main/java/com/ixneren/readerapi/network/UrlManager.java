package com.ixneren.readerapi.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.util.encrypt.ClientEncryptUtil;
import com.ixneren.reader.util.encrypt.DeviceInfo;

/**
 * Every URL of the book server: the JSON API (/api/…), the web pages (/h5/…) and the images
 * (/img/…), on the server URL setting read at each call. API and page URLs carry the common
 * parameters (CommonParams.buildUrl).
 */
public class UrlManager extends CommUrlManager {

    /**
     * Read on every call, so a changed server setting applies to the next URL built; nothing is
     * cached.
     */
    private static String root() {
        return CommonParams.getServerUrl();
    }

    /** An URL of the server with the common parameters; path may hold a query. */
    static String api(String path) {
        return CommonParams.buildUrl(root() + path);
    }

    private static String enc(Object value) {
        // null becomes an empty value, e.g. orderid=. Encoding keeps "a&b" as one value, "a%26b".
        return Uri.encode(value == null ? "" : String.valueOf(value));
    }

    private static boolean isPage(String url, String path) {
        // Only the path is compared. "…/h5/store?tab=2" matches "/h5/store", "…/h5/store/" does
        // not, and an empty url never matches.
        return !TextUtils.isEmpty(url) && path.equals(Uri.parse(url).getPath());
    }

    // ---------------------------------------------------------------- server and device

    /** The host names the app talks to, for DNS pre-resolution. */
    public static String[] getResolveDomains() {
        String host = Uri.parse(root()).getHost();
        // A server setting without a parsable host, e.g. one lacking a scheme, gives an empty
        // array.
        return host == null ? new String[0] : new String[]{host};
    }

    public static DeviceInfo getDeviceInfo() {
        return ClientEncryptUtil.getDeviceInfo();
    }

    /** The device info as a test server sees it (test mode only): this install, read afresh. */
    public static DeviceInfo getTestDeviceInfo() {
        return DeviceInfo.fromApp();
    }

    // ---------------------------------------------------------------- images

    /** A server image path (e.g. "/img/cover/b1001.png") as a full URL. */
    public static String getImg(String path) {
        // The "http" prefix also covers https. "img/a.png" gets the slash: root + "/img/a.png".
        // Images carry no common parameters; null or empty is returned as is.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : root() + (path.startsWith("/") ? "" : "/") + path;
    }

    /** A book's cover: the given server path, or the book's cover by id when there is none. */
    public static String getBookCoverImg(String cover, String bookId) {
        // The id is encoded into the path: "b 1" gives "/img/cover/b%201.png".
        return TextUtils.isEmpty(cover) ? root() + "/img/cover/" + enc(bookId) + ".png" : getImg(cover);
    }

    // ---------------------------------------------------------------- web pages

    /** A server page path (e.g. a "/h5/…" link from the server) as a full URL. */
    public static String getFullWebUrl(String path) {
        // A full URL is returned as is without the common parameters; only server paths get them.
        return TextUtils.isEmpty(path) || path.startsWith("http") ? path : api(path);
    }

    public static String getBookStoreIndexUrl() {
        return api("/h5/store");
    }

    public static boolean isBookStoreIndexUrl(String url) {
        return isPage(url, "/h5/store");
    }

    public static String getLimitFreeUrl() {
        return api("/h5/free");
    }

    public static boolean isLimitFreeUrl(String url) {
        return isPage(url, "/h5/free");
    }

    public static String getClassifyUrl() {
        return api("/h5/classify");
    }

    public static boolean isClassifyUrl(String url) {
        return isPage(url, "/h5/classify");
    }

    public static boolean isRankingUrl(String url) {
        return isPage(url, "/h5/rank");
    }

    public static String getAccountCenterUrl() {
        return api("/h5/user/center");
    }

    public static boolean isAccountCentUrl(String url) {
        return isPage(url, "/h5/user/center");
    }

    public static String getAccountInfoUrl() {
        return api("/h5/user/info");
    }

    public static boolean isAccountInfoUrl(String url) {
        return isPage(url, "/h5/user/info");
    }

    public static boolean isSignInUrl(String url) {
        return isPage(url, "/h5/signin");
    }

    public static String getMiguBookDetailUrl(String bookId) {
        return api("/h5/book/detail?source=migu&bookid=" + enc(bookId));
    }

    public static String getRecommendBooksUrl(String bookId) {
        return api("/h5/book/recommend?bookid=" + enc(bookId));
    }

    /** Where a comment on the book is posted (field "content"). */
    public static String getBookToSendCommentUrl(String bookId) {
        return api("/api/book/comment?bookid=" + enc(bookId));
    }

    /** The page of the book's comments. */
    public static String getBookCommentListUrl(String bookId) {
        return api("/h5/book/comments?bookid=" + enc(bookId));
    }

    /** The page to reward the author of a book. */
    public static String getDashangUrl(String bookId) {
        return api("/h5/book/reward?bookid=" + enc(bookId));
    }

    /** The link a shared book leads to. */
    public static String getShareBookTargetUrl(String bookId) {
        return api("/h5/book/share?bookid=" + enc(bookId));
    }

    /** The page to buy a paid chapter at. */
    public static String getChapterPayUrl(String bookId, String chapterId) {
        return api("/h5/pay?bookid=" + enc(bookId) + "&chapterid=" + enc(chapterId));
    }

    public static String getShortRechargeUrl() {
        return api("/h5/recharge");
    }

    public static String getShortVipIndexUrl() {
        return api("/h5/vip");
    }

    public static String getMiguRechargeUrl() {
        return api("/h5/recharge?source=migu");
    }

    public static String getUserHelpUrl() {
        return api("/h5/help");
    }

    public static String getMyFeedback() {
        return api("/h5/feedback");
    }

    /** The page paying fee (yuan) by WeChat to sign in a missed day. */
    public static String getWebWxChargeUrl(String date, int fee) {
        return api("/h5/signin/charge?date=" + enc(date) + "&fee=" + fee);
    }

    /** The page making a VIP sign in a missed day (status: the check-in status it gets). */
    public static String getVipChargeRetroactiveUrl(String date, String giftName, String status) {
        return api("/h5/signin/vip?date=" + enc(date) + "&gift=" + enc(giftName) + "&status=" + enc(status));
    }

    // ---------------------------------------------------------------- books

    public static String getBookInfoUrl(String bookId) {
        return api("/api/book/info?bookid=" + enc(bookId));
    }

    public static String getPluginInfoUrl(String bookId) {
        return api("/api/plugin?bookid=" + enc(bookId));
    }

    /** The chapters of a book that show ads. */
    public static String getReadNeedShowAdUrl(String bookId) {
        return api("/api/book/ad?bookid=" + enc(bookId));
    }

    public static String getBookHasPayed(String bookId) {
        return api("/api/book/purchased?bookid=" + enc(bookId));
    }

    /** The chapter list; ntime is the update time the app has (empty: none). */
    public static String getVolumeUrl(String bookId, String ntime) {
        // A null ntime is sent as an empty value, the same as empty.
        return api("/api/book/volumes?bookid=" + enc(bookId) + "&ntime=" + enc(ntime));
    }

    /** One page (from 1) of size chapters of the chapter list. */
    public static String getVolumeUrl(String bookId, String ntime, int page, int size) {
        // page counts from 1; page and size go in unencoded as numbers.
        return api("/api/book/volumes?bookid=" + enc(bookId) + "&ntime=" + enc(ntime) + "&page=" + page + "&size=" + size);
    }

    /** The paid chapters from index start to end: the URL and the form data to post to it. */
    public static Pair<String, String> getChargeVolumeListUrl(String bookId, int start, int end) {
        // The book id goes in the posted form, not the URL. The form is already encoded, so the
        // caller posts it unchanged.
        return new Pair<String, String>(api("/api/book/charge"), "bookid=" + enc(bookId) + "&start=" + start + "&end=" + end);
    }

    public static String getChapterUrl(String bookId, String chapterId) {
        return api("/api/book/chapter?bookid=" + enc(bookId) + "&chapterid=" + enc(chapterId));
    }

    /** query true asks the auto-buy option of a book, else sets it to on. */
    public static String getAutobuyOptUrl(boolean query, String bookId, boolean on) {
        // on is read only when query is false: (false, "b1", true) gives "…bookid=b1&on=1".
        return api("/api/book/autobuy?bookid=" + enc(bookId) + (query ? "" : "&on=" + (on ? 1 : 0)));
    }

    public static String getRankInfoUrl(String rankId) {
        return api("/api/rank/books?id=" + enc(rankId));
    }

    public static String getMiguBalanceUrl() {
        return api("/api/migu/balance");
    }

    /** Buys a chapter with the user's vouchers (orderId may be null: a new order). */
    public static String getMiguBuyChapterUrl(String orderId, String bookId, String chapterId) {
        // A null orderId is sent as an empty orderid=.
        return api("/api/migu/buy?orderid=" + enc(orderId) + "&bookid=" + enc(bookId) + "&chapterid=" + enc(chapterId));
    }

    public static String getSyncBooksUrl() {
        return api("/api/shelf/sync");
    }

    // ---------------------------------------------------------------- check-in and gifts

    public static String getSignInUrl() {
        return api("/api/signin");
    }

    /** Signs in on date; type 1 normal, 2 VIP make-up, 3 paid make-up. */
    public static String getSignInResultUrl(String date, int type) {
        return api("/api/signin/do?date=" + enc(date) + "&type=" + type);
    }

    /** Reserves a gift bag for tomorrow's check-in. */
    public static String getReservationUrl(int giftBagId) {
        return api("/api/signin/reserve?giftid=" + giftBagId);
    }

    /** Orders a WeChat payment of fee to sign in the missed date. */
    public static String getWxChargeRetroactiveUrl(int fee, String date) {
        return api("/api/signin/wxcharge?fee=" + fee + "&date=" + enc(date));
    }

    /** Whether date is signed in (after a make-up). */
    public static String getIsVipRetroactiveUrl(String date) {
        return api("/api/signin/status?date=" + enc(date));
    }

    /** Reads the check-in reminder setting, or sets it when type is not null (1 on, 0 off). */
    public static String getSettingSignInRemindUrl(Integer type) {
        // null gives the URL without a query (a read); 1 gives "?type=1".
        return api("/api/signin/remind" + (type == null ? "" : "?type=" + type));
    }

    public static String getRegistGiftUrl() {
        return api("/api/gift/novice");
    }

    public static String getAwardRegistGiftUrl(String giftId) {
        return api("/api/gift/award?giftid=" + enc(giftId));
    }

    // ---------------------------------------------------------------- user

    public static String getUserInfoUrl() {
        return api("/api/user/info");
    }

    public static String getOtherUserInfoUrl(String userId) {
        return api("/api/user/info?userid=" + enc(userId));
    }

    public static String getUploadUserHeadPicUrl() {
        return api("/api/user/headpic");
    }

    /** The user's reading summary. */
    public static String getUserYueliUrl() {
        return api("/api/user/summary");
    }

    public static String getAddUserScoreByFavBookUrl(String bookId) {
        return api("/api/score/fav?bookid=" + enc(bookId));
    }

    public static String getAddUserScoreByShareBookUrl(String bookId) {
        return api("/api/score/share?bookid=" + enc(bookId));
    }

    public static String getCreateNewNote(String bookId) {
        return api("/api/note/create?bookid=" + enc(bookId));
    }

    public static String getUpdateNote(String noteId) {
        return api("/api/note/update?noteid=" + enc(noteId));
    }

    public static String getDeleteNote(String noteId) {
        return api("/api/note/delete?noteid=" + enc(noteId));
    }

    public static String getExitAlertUrl() {
        return api("/api/exit/alert");
    }

    public static String getFeedBackImageAndTextUrl(String content, String email) {
        // Content and email travel in the query string, encoded like every other value.
        return api("/api/feedback?content=" + enc(content) + "&email=" + enc(email));
    }

    // ---------------------------------------------------------------- reports and promotions

    public static String getReportUserShareBookUrl(String bookId) {
        return api("/api/report/share?bookid=" + enc(bookId));
    }

    public static String getReportUserShareNoteUrl(String bookId) {
        return api("/api/report/note?bookid=" + enc(bookId));
    }

    public static String getReportUserReadOverOneBookUrl(String bookId) {
        return api("/api/report/readover?bookid=" + enc(bookId));
    }

    /** The promotion items of an ad slot type. */
    public static String getGeneralizeUrl(int adType) {
        return api("/api/generalize?type=" + adType);
    }

    /** Reports a promotion item's show, exposure or click (action). */
    public static String getGeneralizeReportUrl(String action, int adType, String id) {
        return api("/api/generalize/report?action=" + enc(action) + "&type=" + adType + "&id=" + enc(id));
    }
}
