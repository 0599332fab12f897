package com.ixneren.reader.ui.util;

import com.cysanor.common.network.ErrorMsgException;
import com.ixneren.reader.ui.MyReadSummaryActivity.ReadSummary;
import com.ixneren.readerapi.network.ReaderApi;

/** How often the user has done something (read a chapter or a book, wrote a note, shared), from the server. */
public class AppCountManager {

    private static final AppCountManager INSTANCE = new AppCountManager();

    public static AppCountManager getInstance() {
        return INSTANCE;
    }

    /** type: readChapter, readBook, note or share; 0 for other types or when the server can't say. Not on the UI thread. */
    public int getCount(String type) {
        try {
            // Each call asks the server for the whole summary again.
            ReadSummary summary = ReaderApi.getUserReadSummary();
            switch (type) {
                case "readChapter":
                    return summary.readChapterCount;
                case "readBook":
                    return summary.readBookCount;
                case "note":
                    return summary.noteCount;
                case "share":
                    return summary.shareCount;
                default:
                    return 0;
            }
        } catch (ErrorMsgException e) {
            // A server error gives 0, the same as an unknown type, so callers cannot tell the two
            // apart.
            return 0;
        }
    }
}
