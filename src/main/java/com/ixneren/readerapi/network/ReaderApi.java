/*
 * A static gateway to the reader backend. Each method builds a URL with UrlManager, sends it
 * through HttpReporter, and passes the response text to ResponseParser, which turns it into beans.
 * The methods report failure in different ways. Some swallow IOException and return null or a
 * default value. Some rethrow it as ErrorMsgException or NetErrorException with a localized
 * message taken from GlobalApp's string resources. Others let checked exceptions reach the caller
 * unchanged. Every method returns only after its response is in hand. Apart from logging, the only
 * side effect outside the network is the on-disk chapter-list cache, which is written after a
 * successful volume-list fetch.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.MyReadSummaryActivity.ReadSummary;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.AvatarInfo;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterAdInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.beans.SyncBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.google.gson.Gson;
import com.cysanor.common.GlobalConstants;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.utils.LogUtil;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReaderApi {

    private static final String TAG = ReaderApi.class.getSimpleName();

    //======================================book info=====================================================

    public static BookInfo getBookInfo(String bookId) throws ErrorMsgException {
        // A failed request (IOException) only prints a stack trace and returns null, so callers
        // must treat null as "no data". Parse failures that ResponseParser reports as
        // ErrorMsgException still propagate.
        String url = UrlManager.getBookInfoUrl(bookId);
        BookInfo bookInfo = null;
        try {
            String result = HttpReporter.get(url);
            bookInfo = ResponseParser.parseBookInfo(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bookInfo;
    }

    public static PluginInfo getPluginInfo(String bookId) throws IOException, ErrorMsgException {
        // A null or empty id returns null at once, with no request. Otherwise request failures
        // propagate as IOException, unlike getBookInfo, which swallows them.
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        String url = UrlManager.getPluginInfoUrl(bookId);
        String json = HttpReporter.get(url);
        return ResponseParser.parsePluginInfo(json);
    }

    public static ChapterAdInfo getChapterAdInfo(String bookId) throws ErrorMsgException, IOException {
        // There is no guard on bookId here, and network failures propagate to the caller as
        // IOException.
        String url = UrlManager.getReadNeedShowAdUrl(bookId);
        String response = HttpReporter.get(url);
        return ResponseParser.parseChapterAdInfo(response);
    }


    //========================================sign in====================================================

    public static SignInData getSignInData() throws IOException, NetErrorException {
        String url = UrlManager.getSignInUrl();
        String signInResult = HttpReporter.get(url);
        return ResponseParser.parseSignInData(signInResult);
    }

    /**
     * The raw response is returned unparsed for the caller to interpret. Both a null and an empty
     * body become null, so callers need only one check.
     */
    public static String getSignInResult(String date, int type) throws IOException, NetErrorException {
        String url = UrlManager.getSignInResultUrl(date, type);
        String ret = HttpReporter.get(url);

        return TextUtils.isEmpty(ret) ? null : ret;

    }

    /**
     * The same raw-string contract as getSignInResult applies here and in the next three methods:
     * the response text, or null when the body is empty.
     */
    public static String getReservationResult(int giftBagId) throws IOException, NetErrorException {
        String url = UrlManager.getReservationUrl(giftBagId);
        String ret = HttpReporter.get(url);
        return TextUtils.isEmpty(ret) ? null : ret;

    }

    public static String getWxChargeRetroactiveResult(int fee, String date) throws IOException, NetErrorException {
        String url = UrlManager.getWxChargeRetroactiveUrl(fee, date);
        String ret = HttpReporter.get(url);
        return TextUtils.isEmpty(ret) ? null : ret;
    }

    public static String getIsVipRetroactiveResult(String date) throws IOException, NetErrorException {
        String url = UrlManager.getIsVipRetroactiveUrl(date);
        String ret = HttpReporter.get(url);
        return TextUtils.isEmpty(ret) ? null : ret;
    }

    public static String getSettingSignInRemindResult(Integer signInRemind) throws IOException, NetErrorException {
        String url = UrlManager.getSettingSignInRemindUrl(signInRemind);
        String ret = HttpReporter.get(url);
        return TextUtils.isEmpty(ret) ? null : ret;
    }

    /**
     * Both the request error and the parser's NetErrorException propagate. The same holds for the
     * gift-award and rank lookups below.
     */
    public static NovicePackInfo getRegistGiftPack() throws IOException, NetErrorException {
        String url = UrlManager.getRegistGiftUrl();
        String result = HttpReporter.get(url);
        return ResponseParser.parseNovicePack(result);
    }

    public static AwardRegistGiftData getAwardRegistGift(String giftId) throws IOException, NetErrorException {
        String url = UrlManager.getAwardRegistGiftUrl(giftId);
        String result = HttpReporter.get(url);
        return ResponseParser.parseAwardRegistGift(result);
    }

    public static List<RankBookInfo> getRankBooks(String rankId) throws IOException, NetErrorException {
        String url = UrlManager.getRankInfoUrl(rankId);
        String result = HttpReporter.get(url);
        return ResponseParser.parseRankBooks(result);
    }

    //========================================get user info=====================================================

    public static AvatarInfo getUserInfo() throws ErrorMsgException {
        // Looks up the current user's profile. The overload below takes a user id, calls a
        // different URL and parser, and likewise returns null after an IOException.
        String url = UrlManager.getUserInfoUrl();
        AvatarInfo userInfo = null;
        try {
            String result = HttpReporter.get(url);
            userInfo = ResponseParser.parseUserInfo(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static AvatarInfo getUserInfo(String userId) throws ErrorMsgException {
        String url = UrlManager.getOtherUserInfoUrl(userId);
        AvatarInfo userInfo = null;
        try {
            String result = HttpReporter.get(url);
            userInfo = ResponseParser.parseOtherUserInfo(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static boolean uploadUserHeadPic(String attachmentContent) throws ErrorMsgException {
        String url = UrlManager.getUploadUserHeadPicUrl();
        // The extra form parameters are deliberately empty. The only payload is the attachment
        // under the key "attachment_content". A response that cannot be parsed as JSON is reported
        // with the server-error message.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> attachments = new HashMap<>();
        attachments.put("attachment_content", attachmentContent);
        String result = HttpReporter.postMultipart(url, params, attachments);
        try {
            return ResponseParser.parseUploadHeadPic(result);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_server_error));
        }
    }

    /**
     * 判断指定书籍是否已经购买
     * @param bookId 书籍id
     * @return true 已购买，false 未购买
     * @throws ErrorMsgException 出错，提示出错信息
     */
    public static boolean isBookPurchased(String bookId) throws ErrorMsgException {
        // Callers only ever see ErrorMsgException. A network failure maps to the net-error text,
        // and malformed JSON maps to the server-error text, so the UI can show the message
        // directly.
        String url = UrlManager.getBookHasPayed(bookId);
        try{
            String result = HttpReporter.get(url);
            return ResponseParser.parseBookPurchased(result);
        } catch (IOException e){
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_server_error));
        }
    }

    //========================================user score=====================================================

    public static void addUserScoreByFavBook(String bookId) {
        // Fire and forget. The response body is ignored, and every exception, runtime ones
        // included, is only logged, so the caller never learns whether the score was added.
        String url = UrlManager.getAddUserScoreByFavBookUrl(bookId);
        try {
            HttpReporter.get(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addUserScoreByShareBook(String bookId) {
        String url = UrlManager.getAddUserScoreByShareBookUrl(bookId);
        try {
            HttpReporter.get(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //========================================chapter-list=====================================================

    private static void saveVolumeListCache(String bookId, String json) {
        //本地保存一份
        String filePath = GlobalConstants.BOOK_CACHE_DIR + "/" + bookId + "/" + "dir.ski";
        // The JSON is written to a ".tmp" sibling and then moved onto dir.ski, so the cache file
        // is replaced only after the full text has been written. For example, bookId "123" writes
        // BOOK_CACHE_DIR/123/dir.ski.tmp and then moves it to BOOK_CACHE_DIR/123/dir.ski.
        String tempFilePath = filePath + ".tmp";//临时的目录列表文件数据
        BitmapFileSaver.writeString(tempFilePath, json);
        BitmapFileSaver.moveFile(tempFilePath, filePath);
    }

    public static VolumeListBean getVolumeList(String bookId, String ntime) throws NetErrorException {
        // Passing -1 for both page and size selects the unpaged URL, because the overload checks
        // size <= 0.
        return getVolumeList(bookId,ntime,-1,-1);
    }

    public static VolumeListBean getVolumeList(String bookId, String ntime, int page, int size) throws NetErrorException {
        String url;
        VolumeListBean volumeListBean = null;
        // Ids that ShelfItemBook classifies this way never hit the network. Their chapters come
        // from ChapterCache under the id returned by paresBookId and are wrapped into a single
        // Volume. A null or empty chapter list returns null, not an empty bean, which differs from
        // the network path.
        if (ShelfItemBook.isMiguBookId(bookId)) {
            List<Chapter> chapters = ChapterCache.getChapters(ShelfItemBook.paresBookId(bookId));
            if (chapters == null || chapters.isEmpty()) {
                return volumeListBean;
            }

            volumeListBean = new VolumeListBean();
            List<Volume> volumes = new ArrayList<Volume>();
            Volume volumeItem = new Volume();
            volumeItem.setChapters(chapters);
            volumes.add(volumeItem);

            volumeListBean.setVolumes(volumes);
            return volumeListBean;

        }else {
            // The size decides paging: any size <= 0 requests the full list and ignores page. For
            // example, page 3 with size 0 still builds the unpaged URL.
            if (size <= 0) {
                url = UrlManager.getVolumeUrl(bookId, ntime);
            } else {
                url = UrlManager.getVolumeUrl(bookId, ntime, page, size);
            }

            LogUtil.info(TAG, "volume  list  url = " + url);
            try {
                String volumeJsonStr = HttpReporter.get(url);
                LogUtil.info(TAG, "volumeJsonStr = " + volumeJsonStr);
                volumeListBean = ResponseParser.parseVolumeList(volumeJsonStr);
                // On the network path a null parse result becomes an empty bean. The cache is
                // rewritten only when at least one volume came back, so an empty response never
                // overwrites a previously saved directory.
                if (volumeListBean == null) {
                    volumeListBean = new VolumeListBean();
                }else {
                    if (!volumeListBean.getVolumes().isEmpty()) {
                        saveVolumeListCache(bookId, volumeJsonStr);
                    }
                }
            } catch (UnknownHostException e) {
                throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_server_no_use));
            } catch (IOException e) {
                throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_io_error));
            } catch (JSONException e) {
                e.printStackTrace();
                volumeListBean = new VolumeListBean();
            }
            return volumeListBean;
        }
    }

    /**
     * 获取付费目录.
     * @param bookId bookid
     * @param endChapterIndex end chapter index
     */
    public static ChargeVolumeBean getChargeVolumeList(String bookId, int startChapterIndex, int endChapterIndex) throws NetErrorException {
        // UrlManager returns a pair. The first element is the URL, and both elements are passed to
        // HttpReporter.request. Exceptions raised by parseChargeVolume are not caught here and
        // reach the caller as they are.
        Pair<String, String> chargeRequest= UrlManager.getChargeVolumeListUrl(bookId, startChapterIndex, endChapterIndex);
        String url = chargeRequest.first;
        LogUtil.info(TAG,"VolumeData ChargeList"+url);
        try {
            String volumeJsonStr = HttpReporter.request(chargeRequest.first, chargeRequest.second);
            LogUtil.info(TAG, "volumeChargeJsonStr = " + volumeJsonStr);
            return ResponseParser.parseChargeVolume(volumeJsonStr);
        } catch (UnknownHostException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_server_no_use));
        } catch (IOException e) {
            throw new NetErrorException(GlobalApp.getInstance().getString(R.string.txt_io_error));
        }
    }

    //===================================user read summary==========================================================
    public static ReadSummary getUserReadSummary() throws ErrorMsgException {
        // Same error mapping as the note calls below: IOException becomes the net-error message,
        // and JSONException becomes the data-format-error message.
        String url = UrlManager.getUserYueliUrl();

        LogUtil.info(TAG, "getUserReadSummary url: " + url);

        try {
            String result = HttpReporter.get(url);

            LogUtil.info(TAG, "getUserReadSummary json:" + result);

            return ResponseParser.parseReadSummary(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
    }

    //========================================== book note ================================================
    //create new note, success, return note_id, or throw out ErrorMsgException
    public static String createNote(BookReadNote note) throws ErrorMsgException {
        String url = UrlManager.getCreateNewNote(note.bookId);

        LogUtil.info(TAG, "createNewNote url: " + url);

        try {
            Map<String, String> params = new HashMap<>();
            // The whole note is serialized with Gson into a single form field, "note_content".
            // Every field of BookReadNote that Gson serializes is therefore sent, not only the
            // text.
            params.put("note_content", new Gson().toJson(note));

            // The last two flags match the ones updateNote uses and differ from syncBooks, which
            // passes false for both. Keep them consistent when changing post options.
            String result = HttpReporter.post(url, params, false, true);

            LogUtil.info(TAG, "createNewNote response:" + result);

            return ResponseParser.parseCreateNote(result);

        } catch (NetErrorException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
    }

    public static boolean updateNote(BookReadNote note) throws ErrorMsgException {
        // Updates are addressed by note.note_Id, while creation uses note.bookId, so a note must
        // already carry its server id before it can be updated.
        String url = UrlManager.getUpdateNote(note.note_Id);

        LogUtil.info(TAG, "updateNote url: " + url);

        try {
            Map<String, String> params = new HashMap<>();
            params.put("note_content", new Gson().toJson(note));

            String result = HttpReporter.post(url, params, false, true);

            return ResponseParser.parseUpdateNote(result);

        } catch (NetErrorException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }

    }

    public static boolean deleteNote(String noteId) throws ErrorMsgException {
        // Deletion is a plain GET on the delete URL. A successful request still returns whatever
        // boolean parseDeleteNote reads from the body.
        String url = UrlManager.getDeleteNote(noteId);

        LogUtil.info(TAG, "deleteNote url: " + url);

        try {
            String result = HttpReporter.get(url);

            LogUtil.info(TAG, "deleteNote json:" + result);

            return ResponseParser.parseDeleteNote(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_net_error));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException(GlobalApp.getInstance().getString(R.string.txt_data_format_error));
        }
    }

//=================================autobuy==========================================================


    /**
     * 查询是否自动购买
     *
     * @param bookId autobuy book id
     * @return autobuy option; 2 on error
     */
    public static int getAutobuyOption(String bookId) throws ErrorMsgException {
        // One URL builder serves both the query and the setter. Here the first flag is true and
        // the on-value false, whereas setAutobuyOption passes false and the requested state. Any
        // exception, including a parse failure, leaves the option at 2.
        String url = UrlManager.getAutobuyOptUrl(true, bookId, false);
        int option = 2;
        try {
            String result = HttpReporter.get(url);
            option = ResponseParser.parseAutobuyOption(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return option;
    }

    /**
     * 设置一本书是否自动购买
     *
     * @param bookId autobuy book id
     * @param on     set autobuy option
     * @return true, false
     */
    public static boolean setAutobuyOption(String bookId, boolean on) throws ErrorMsgException {

        String url = UrlManager.getAutobuyOptUrl(false, bookId, on);
        // The result defaults to false, and every exception is swallowed. A false result therefore
        // does not distinguish a network error from a server that refused the change.
        boolean result = false;
        try {
            String json = HttpReporter.get(url);
            result = ResponseParser.parseSetAutobuyResult(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //======================================sync books===============================================
    public static List<SyncBook> syncBooks(List<ShelfItemBook> books) throws ErrorMsgException {

        List<SyncBook> rtnList = null;
        // A null or empty shelf list returns null without sending a request.
        if (books != null && !books.isEmpty()) {

            Map<String, String> params = new HashMap<>();

            //[[book_id,ntime],[book_id,ntime],...]
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int i = 0;
            int size = books.size();
            for (ShelfItemBook book : books) {
                // Each book is written as [id,ntime], with "-1" standing in for a missing ntime,
                // and a comma follows every entry except the last (i < size-1). For example, book
                // A with ntime "100" and book B with no ntime give [[A,100],[B,-1]]. Ids and times
                // are written unquoted.
                sb.append("[").append(book.getBookId()).append(",").append(TextUtils.isEmpty(book.getNtime()) ? "-1" : book.getNtime()).append("]");
                if (i < size-1) sb.append(",");
                i++;
            }
            sb.append("]");

            params.put("ids", sb.toString());

            LogUtil.info(TAG, "syncBooks ids:" + sb.toString());

            // The post is made without catching anything, so a network failure leaves this method
            // as whatever exception post declares. The rtnList default of null is returned only on
            // the empty-input path.
            String result = HttpReporter.post(UrlManager.getSyncBooksUrl(), params, false, false);

            LogUtil.info(TAG, "syncBooks rsp:" + result);
            rtnList = ResponseParser.parseSyncBooks(result);
        }

        return rtnList;
    }
//=======================================exit alert==========================================================

    public static ExitAlertItem getExitAlert() throws IOException, ErrorMsgException {
        // No error mapping happens here: IOException and parser errors go straight to the caller.
        String url = UrlManager.getExitAlertUrl();
        String json = HttpReporter.get(url);
        return ResponseParser.parseExitAlert(json);
    }


    //============================feedback====================================================
    public static String submitFeedback(String content, String email, boolean isUpdated, String reason, List<String> files) throws NetErrorException {
        // The content and email are encoded into the URL itself, and the files, isUpdated and
        // reason go to uploadFiles. The server's response text is returned unparsed.
        String rsp = HttpReporter.uploadFiles(UrlManager.getFeedBackImageAndTextUrl(content, email), files, isUpdated, reason);
        return rsp;
    }

}
