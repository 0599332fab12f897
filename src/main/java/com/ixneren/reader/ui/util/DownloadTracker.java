/*
 * Keeps a book id to name map of downloads started here, and drives everything else through
 * Intents to the ChapterDownloadManager service. download puts the book on the shelf if needed,
 * records its name, starts the service and sends 4100. While any screen is registered, a
 * main-thread ticker polls each recorded book's state every second. It drops books whose download
 * has gone and sends 4101 if any remain. Screens must call register and unregister in pairs,
 * because the ticker keeps going only while the set of screens is not empty.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.CommonApp;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts, pauses and resumes book downloads (ChapterDownloadManager) and, while a screen is
 * registered, reports their progress for the shelf badges: 4100 when one starts, 4101 each second
 * while any runs. ChapterDownloadManager itself sends 4102 when a book is done.
 */
public class DownloadTracker {
    /** queryState: no download of the book, it is running, it is paused. */
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;

    private static final DownloadTracker INSTANCE = new DownloadTracker();
    /**
     * Book ids of downloads this tracker started, mapped to their names. The ticker polls these
     * ids and resumeDownload takes names from it; it is concurrent so the ticker can drop entries
     * while other threads add them.
     */
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Set<Activity> screens = new HashSet<>();
    /**
     * Created on the first register, on the main looper, so the ticker always runs on the main
     * thread.
     */
    private Handler handler;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            boolean running = false;
            // Removing keys while iterating is allowed here because a ConcurrentHashMap key set
            // iterator does not throw on concurrent change.
            for (String bookId : names.keySet()) {
                if (getState(bookId) == null) {
                    names.remove(bookId);
                } else {
                    running = true;
                }
            }
            if (running) {
                MessageCenter.sendMessage(Message.obtain(null, 4101));
            }
            // Reschedules itself only while a screen is registered; the last unregister also
            // cancels the pending run.
            if (!screens.isEmpty()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        screens.add(activity);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Cancelling first keeps a second registered screen from starting a second ticker, which
        // would double the rate of 4101.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }

    public synchronized void unregister(Activity activity) {
        screens.remove(activity);
        if (screens.isEmpty() && handler != null) {
            handler.removeCallbacks(ticker);
        }
    }

    private Context context() {
        return CommonApp.getApp();
    }

    /** Downloads the whole book (put on the shelf first when it is not there). */
    public void download(String bookId, String bookName, String cover, String author) {
        // Added quietly (arg1 1), so the shelf does not announce the book on its own.
        if (BookShelfManager.getInstance().findBook(bookId) == null) {
            ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
            book.setBookId(bookId);
            book.setName(bookName);
            book.setCover(cover);
            book.setAuthorName(author);
            BookShelfManager.getInstance().addBook(book, true);
        }
        // A null name is stored as "", since a ConcurrentHashMap takes no null values.
        names.put(bookId, bookName == null ? "" : bookName);
        Intent intent = new Intent(context(), ChapterDownloadManager.class);
        intent.putExtra(ChapterDownloadManager.EXTRA_BOOK_ID, bookId);
        intent.putExtra(ChapterDownloadManager.EXTRA_BOOK_NAME, bookName);
        context().startService(intent);
        MessageCenter.sendMessage(Message.obtain(null, 4100));
    }

    public void pauseDownload(String bookId) {
        Intent intent = new Intent(context(), ChapterDownloadManager.class);
        intent.putExtra(ChapterDownloadManager.EXTRA_BOOK_ID, bookId);
        intent.putExtra(ChapterDownloadManager.EXTRA_PAUSE, true);
        context().startService(intent);
    }

    public void resumeDownload(String bookId) {
        ShelfItemBook book = BookShelfManager.getInstance().findBook(bookId);
        String name = names.get(bookId);
        // Name comes from this tracker first, then from the shelf, else "". A book no longer on
        // the shelf is added again with no cover or author.
        download(bookId, name != null ? name : book != null ? book.getName() : "", null, null);
    }

    /** STATE_NONE, STATE_RUNNING or STATE_PAUSED. */
    public int queryState(String bookId) {
        DownloadState state = getState(bookId);
        // No state means no download; otherwise the paused flag picks paused or running.
        return state == null ? STATE_NONE : state.isPaused() ? STATE_PAUSED : STATE_RUNNING;
    }

    /** How far the book's download has got, or null when it is not being downloaded. */
    public DownloadState getState(String bookId) {
        return ChapterDownloadManager.getState(bookId);
    }
}
