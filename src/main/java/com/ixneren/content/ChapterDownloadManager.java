/*
 * Both entry points, the binder and onStartCommand, end in the synchronized enqueue. It records a
 * fresh DownloadState in the static map and posts a task to a single-thread executor, so books
 * download one at a time in request order. The static map lets other code read progress through
 * getState without binding. A counter of pending tasks, lowered in each task's finally block,
 * stops the service once the last task ends. Pausing only sets a flag that the worker loop checks
 * before each chapter.
 */
package com.ixneren.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.net.ChapterCache;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.network.BookApiClient;
import com.tortevio.txtmfdzs.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads books' chapters from the book server into their directories (see ChapterCache), one
 * book after another on a worker thread; chapters already stored are skipped, locked ones are
 * left out. Bound through IDownloadService, or started with an Intent holding EXTRA_BOOK_ID,
 * EXTRA_BOOK_NAME and EXTRA_COUNT; with EXTRA_PAUSE true the Intent pauses that book instead,
 * and starting it again resumes it. A finished book is announced through MessageCenter as 4102
 * {bookId, bookName}, a failed one as 4103 {bookId, message}.
 */
public class ChapterDownloadManager extends Service {

    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_PAUSE = "pause";

    /**
     * Static so getState works from any thread without a bound service; a paused book's entry
     * stays here until the book is started again.
     */
    private static final Map<String, DownloadState> STATES = new ConcurrentHashMap<String, DownloadState>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The number of tasks queued or running, changed only inside the synchronized enqueue and
     * finished. E.g. enqueuing two books makes it 2, and stopSelf runs when the second ends.
     */
    private int pending;

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void startDownload(String bookId, String bookName, int count) {
            // Runs on a binder thread, which is why enqueue is synchronized.
            enqueue(bookId, bookName, count);
        }
    };

    /** The download state of a book being downloaded or paused, else null. */
    public static DownloadState getState(String bookId) {
        return bookId == null ? null : STATES.get(bookId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String bookId = intent == null ? null : intent.getStringExtra(EXTRA_BOOK_ID);
        if (bookId != null) {
            // Pausing only flags the current state; the worker notices before its next chapter, so
            // the chapter being fetched still finishes.
            if (intent.getBooleanExtra(EXTRA_PAUSE, false)) {
                DownloadState state = STATES.get(bookId);
                if (state != null) {
                    state.setPaused(true);
                }
            } else {
                enqueue(bookId, intent.getStringExtra(EXTRA_BOOK_NAME), intent.getIntExtra(EXTRA_COUNT, 0));
            }
        }
        // If the process is killed the service is not recreated, and unfinished downloads are not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Flagging every state makes each task, running or still queued, return before its next
        // chapter; shutdown refuses new tasks without interrupting the current one.
        for (DownloadState state : STATES.values()) {
            state.setPaused(true);
        }
        executor.shutdown();
        super.onDestroy();
    }

    private synchronized void enqueue(final String bookId, final String bookName, final int count) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        DownloadState old = STATES.get(bookId);
        // A paused entry falls through and is replaced by a fresh state, so resuming restarts
        // progress at 0 while stored chapters are skipped. The old task still sees its own state
        // paused and returns.
        if (old != null && !old.isPaused()) {
            return; // already queued or running
        }
        final DownloadState state = new DownloadState();
        STATES.put(bookId, state);
        // Counted under the same lock as finished, so the count can't reach 0 and stop the service
        // while this task is still to run.
        pending++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(bookId, bookName, count, state);
                } finally {
                    // In finally so a failed, paused or throwing download still lowers the count.
                    finished();
                }
            }
        });
    }

    private synchronized void finished() {
        if (--pending == 0) {
            stopSelf();
        }
    }

    private void download(String bookId, String bookName, int count, DownloadState state) {
        List<Chapter> chapters = ChapterCache.fetchChapters(bookId);
        // Falls back to the cached chapter list when the server call returns null.
        if (chapters == null) {
            chapters = ChapterCache.getChapters(bookId);
        }
        boolean ok = chapters != null && !chapters.isEmpty();
        if (ok) {
            // e.g. count 50 with 200 chapters downloads the first 50; a count of 0, a negative
            // count or 200 and over takes all of them.
            if (count > 0 && count < chapters.size()) {
                chapters = chapters.subList(0, count);
            }
            state.setTotal(chapters.size());
            int done = 0;
            for (Chapter chapter : chapters) {
                if (state.isPaused()) {
                    return; // the state stays, so the progress still shows
                }
                // Stored chapters still count as done, so with 10 chapters of which 4 are stored,
                // progress still reaches 10.
                if (!ChapterCache.hasChapter(bookId, chapter.getId())) {
                    try {
                        ChapterContent content = BookApiClient.forBook(bookId).fetchChapter(chapter.getId());
                        // The content is only checked for null; a null reply or any exception ends
                        // the book as failed.
                        if (content == null) {
                            ok = false;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ok = false;
                        break;
                    }
                }
                state.setProgress(++done);
            }
        }
        // The two-argument remove drops the entry only if it still holds this task's state, so a
        // state put by a later enqueue stays.
        STATES.remove(bookId, state);
        Message msg = Message.obtain();
        msg.what = ok ? 4102 : 4103;
        String name = bookName == null ? "" : bookName;
        // The failure text formats the name into a string resource, and a null name becomes "". An
        // empty or missing chapter list also ends here as a failure.
        msg.obj = new String[]{bookId, ok ? name : getString(R.string.racore_download_fail, name)};
        MessageCenter.sendMessage(msg);
    }
}
