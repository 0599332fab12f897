package com.ixneren.net;

import com.cysanor.common.GlobalConstants;
import com.cysanor.common.network.HttpReporter;
import com.ixneren.readerapi.beans.BookInfo;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.BookApiClient;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.utils.BitmapFileSaver;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A book's chapters on disk, and the Migu shop. Each book has a directory under
 * GlobalConstants.BOOK_CACHE_DIR: {@code <bookId>/dir.ski} holds the volume list as the server
 * sent it, {@code <bookId>/<chapterId>.txt} the text of one chapter. The shop calls (book info,
 * voucher balance, buying a chapter) go to the book server with the book's Migu id.
 */
public class ChapterCache {

    public static final String VOLUME_FILE = "dir.ski";

    public static File getBookDir(String bookId) {
        return new File(GlobalConstants.BOOK_CACHE_DIR, bookId);
    }

    public static File getChapterFile(String bookId, String chapterId) {
        // The chapter id is used as the file name as is: chapter "1024" of book "b1" is
        // b1/1024.txt under the cache directory.
        return new File(getBookDir(bookId), chapterId + ".txt");
    }

    public static boolean hasChapter(String bookId, String chapterId) {
        // This only checks that a regular file exists; its contents are not checked, and a
        // directory of that name does not count.
        return getChapterFile(bookId, chapterId).isFile();
    }

    /** Stores a chapter's text; a reader never sees a half-written file. */
    public static boolean saveChapter(String bookId, String chapterId, String text) {
        return saveFile(getChapterFile(bookId, chapterId), text);
    }

    /** The book's chapters from dir.ski, or else from the server (then kept); null if neither has them. */
    public static List<Chapter> getChapters(String bookId) {
        // Only a cached list that fails to parse falls through to the server. A list that parses
        // as empty is returned as it is.
        String json = BitmapFileSaver.readString(new File(getBookDir(bookId), VOLUME_FILE).getPath());
        List<Chapter> chapters = json == null ? null : parseChapters(json);
        return chapters != null ? chapters : fetchChapters(bookId);
    }

    /** Fetches the book's chapter list from the server and keeps it in dir.ski; null on failure. */
    public static List<Chapter> fetchChapters(String bookId) {
        try {
            String json = HttpReporter.get(UrlManager.getVolumeUrl(bookId, ""));
            List<Chapter> chapters = parseChapters(json);
            // Only a non-empty list is written, so an empty or bad answer never replaces a good
            // dir.ski.
            if (chapters != null && !chapters.isEmpty()) {
                saveFile(new File(getBookDir(bookId), VOLUME_FILE), json);
            }
            // This can be an empty list rather than null when the server sends no chapters.
            return chapters;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<Chapter> parseChapters(String json) {
        try {
            VolumeListBean list = ResponseParser.parseVolumeList(json);
            if (list == null || list.getVolumes() == null) {
                return null;
            }
            // Volumes are flattened in server order; a volume whose chapters are null adds
            // nothing.
            List<Chapter> chapters = new ArrayList<Chapter>();
            for (Volume volume : list.getVolumes()) {
                if (volume.getChapters() != null) {
                    chapters.addAll(volume.getChapters());
                }
            }
            return chapters;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean saveFile(File file, String text) {
        String tmp = file.getPath() + ".tmp";
        return BitmapFileSaver.writeString(tmp, text) && BitmapFileSaver.moveFile(tmp, file.getPath());
    }

    // ---------------------------------------------------------------- Migu shop

    /** The web page where the user buys vouchers. */
    public static String getRechargeUrl() {
        return UrlManager.getMiguRechargeUrl();
    }

    /** The book's info, or null when it cannot be had. */
    public static BookInfo getBookInfo(String bookId) {
        try {
            // The shelf id is turned into the book server's id before the request.
            return ResponseParser.parseBookInfo(HttpReporter.get(UrlManager.getBookInfoUrl(ShelfItemBook.paresBookId(bookId))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The user's voucher balance; -1 when it cannot be had. */
    public static double getBalance() {
        try {
            JSONObject reply = new JSONObject(HttpReporter.get(UrlManager.getMiguBalanceUrl()));
            // Success is only error_code "0"; optString also turns a numeric 0 into "0". Any other
            // code, a missing data or balance field, or a network error gives -1.
            if ("0".equals(reply.optString("error_code"))) {
                return reply.getJSONObject("data").getDouble("balance");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Buys the chapter with the user's vouchers (orderId: the order the locked chapter named, or
     * null for a new one). The answer carries pay info when the chapter is bought; null on error.
     */
    public static ChapterContent buyChapter(String orderId, String bookId, String chapterId) {
        try {
            return ResponseParser.parseChapterContent(HttpReporter.get(
                    UrlManager.getMiguBuyChapterUrl(orderId, ShelfItemBook.paresBookId(bookId), chapterId)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Fetches the chapter from the server (which stores its text when it is readable); null on error. */
    public static ChapterContent loadChapter(String bookId, String chapterId) {
        try {
            return BookApiClient.forBook(bookId).fetchChapter(chapterId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Auto-buy for a locked chapter whose lock text is {@code text}: buys it and, once bought,
     * loads its text. Returns the loaded chapter, or the buy answer (no data) when it was not
     * bought, or null on error.
     */
    public static ChapterContent buildContent(String text, String bookId, String chapterId) {
        // A null orderId asks the server for a new order.
        ChapterContent bought = buyChapter(null, bookId, chapterId);
        // The chapter counts as bought only when the answer carries pay info. Otherwise that
        // answer is returned, so the caller can show why.
        if (bought == null || bought.getPayInfo() == null) {
            return bought;
        }
        // A second request is needed because the buy answer carries no chapter text.
        return loadChapter(bookId, chapterId);
    }
}
