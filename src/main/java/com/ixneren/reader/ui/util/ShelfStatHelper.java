package com.ixneren.reader.ui.util;

import android.os.Message;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SyncBook;
import com.ixneren.readerapi.network.ReaderApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's update check: asks the server (shelf sync) what is new for the shelf's own-server
 * books and hands the answer to the shelf. A check ends with 4202 when books got new chapters,
 * 4203 when none did, 4204 when it failed.
 */
public class ShelfStatHelper {
    private static boolean initialized;

    /** The first shelf load of the run checks once, after delaySeconds. */
    public static synchronized void init(int delaySeconds) {
        // Only the first call in the process schedules a check; later calls do nothing, whatever
        // delay they pass.
        if (!initialized) {
            initialized = true;
            refresh(delaySeconds);
        }
    }

    /** Checks now, or after delaySeconds, in the background. */
    public static void refresh(final int delaySeconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A delay of 0 checks at once. An interrupt ends the check without any
                    // message.
                    Thread.sleep(delaySeconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                List<ShelfItemBook> updated = sync();
                // For example, null gives 4204, an empty list gives 4203, and one updated book
                // gives 4202.
                MessageCenter.sendMessage(Message.obtain(null, updated == null ? 4204 : updated.isEmpty() ? 4203 : 4202));
            }
        }).start();
    }

    /** Syncs the shelf with the server; the books that got new chapters, or null when it failed. */
    public static synchronized List<ShelfItemBook> sync() {
        // Only own-server books are sent; other books are never synced.
        List<ShelfItemBook> own = new ArrayList<>();
        for (ShelfItemBook book : BookShelfManager.getInstance().getShelfBooks()) {
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                own.add(book);
            }
        }
        if (own.isEmpty()) {
            // With no own-server books, the empty list makes the check end with 4203, not 4204.
            return own;
        }
        try {
            List<SyncBook> news = ReaderApi.syncBooks(own);
            // A null answer from the server counts as a failure (4204).
            return news == null ? null : BookShelfManager.getInstance().applySync(news);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
