package com.ixneren.readerapi.network;

import com.cysanor.common.CommonApp;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.network.NetErrorException;
import com.ixneren.net.ChapterCache;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;

import java.io.IOException;

/**
 * Fetches the chapters of one book from the server. A readable chapter's text is stored
 * (ChapterCache) where the reader loads it from.
 */
public class BookApiClient {

    private final String bookId;

    private BookApiClient(String bookId) {
        this.bookId = bookId;
    }

    /** bookId as the shelf knows it (a Migu book's with its MIGU_ prefix). */
    public static BookApiClient forBook(String bookId) {
        return new BookApiClient(bookId);
    }

    /**
     * The chapter, readable (data) or locked (text, url); null when the reply had none. Throws
     * NetErrorException when the server cannot be reached, ErrorMsgException with the server's
     * message when it refuses.
     */
    public ChapterContent fetchChapter(String chapterId) throws ErrorMsgException {
        String json;
        try {
            // The server is asked with the id paresBookId() gives, while the content and the cache
            // keep the shelf's bookId.
            json = HttpReporter.get(UrlManager.getChapterUrl(ShelfItemBook.paresBookId(bookId), chapterId));
        } catch (IOException e) {
            // Any IOException becomes the same localized network-error message; the cause is not
            // kept.
            throw new NetErrorException(CommonApp.getApp().getString(R.string.txt_net_error));
        }
        // A reply that is not JSON gives null here. A refusal by the server throws
        // ErrorMsgException.
        ChapterContent content = ResponseParser.parseChapterContent(json);
        if (content != null) {
            content.setBook(bookId);
            // A locked chapter has no data, so nothing is cached and the reader cannot open it
            // offline.
            if (content.getData() != null) {
                ChapterCache.saveChapter(bookId, chapterId, content.getData());
            }
        }
        return content;
    }
}
