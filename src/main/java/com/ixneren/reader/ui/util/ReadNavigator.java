/*
 * Opens a book for reading, and for two book types it first loads the requested chapter in the
 * background. The load reads local volumes, fetches them remotely if none are stored, resolves a
 * chapter, and then checks for a download or fetches the chapter over the network. The result
 * either opens the reader or passes the fetched content to showContent. One shared instance holds
 * the current task and a static listener list, and each new load cancels the previous one.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixneren.reader.ui.IntentNavigator;
import com.ixneren.reader.ui.PayWebActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.readerapi.beans.ChapterContent;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.network.BookApiClient;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class ReadNavigator {

    /**
     * Receives true just before the reader opens for a found chapter, and false for an invalid
     * book, a load error or a cancellation; the showContent path notifies no listener.
     */
    public interface ReadListener {
        void onReadFinished(boolean success);
    }

    /**
     * Runs with a single null parameter, which loadChapter ignores; the outcome depends only on
     * the fields set in the constructor.
     */
    private class LoadChapterTask extends AsyncTask<String, Void, ChapterContent> {

        /**
         * Set by loadChapter on a failure; if it is still empty when a null result arrives, the
         * string resource txt_load_fail is shown instead.
         */
        private String errorMessage = null;

        private Context context;

        private ShelfItemBook book;

        private Chapter chapter;

        private ReadListener listener;

        private boolean closeOthers;

        /**
         * True only when the chapter is already downloaded or the fetch returned content with
         * non-null data; deliverResult uses it to choose between opening the reader and
         * showContent.
         */
        private boolean chapterFound = false;

        LoadChapterTask(Context context, ShelfItemBook book, Chapter chapter,
                        boolean closeOthers, ReadListener listener) {
            this.context = context;
            this.book = book;
            this.chapter = chapter;
            this.listener = listener;
            this.closeOthers = closeOthers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (context instanceof LoadingActivity) {
                ((LoadingActivity) context).showLoading();
            }
        }

        @Override
        protected ChapterContent doInBackground(String... params) {
            return loadChapter(params);
        }

        @Override
        protected void onPostExecute(ChapterContent content) {
            deliverResult(content);
        }

        /**
         * Cancellation goes through the same delivery, so the loading indicator is dismissed and
         * the caller's listener hears false.
         */
        @Override
        protected void onCancelled(ChapterContent content) {
            deliverResult(content);
        }

        protected ChapterContent loadChapter(String... params) {
            ChapterContent text = null;
            chapterFound = false;
            List<Volume> volumes;

            // Local volumes come first; the remote list is fetched only when the local one is null
            // or empty.
            volumes = VolumeManager.get().loadLocalVolumes(book.getBookId()).getVolumes();
            if (!isCancelled()) {
                if (volumes == null || volumes.size() == 0) {
                    volumes = VolumeManager.get().fetchVolumes(context, book.getBookId(), null, 0, -1).getVolumes();
                }
            } else {
                // Cancellation is checked between stages, and a null return here ends in a failure
                // notification.
                return null;
            }

            if (!isCancelled()) {
                Chapter tempChapter = null;
                if (volumes != null && volumes.size() > 0) {
                    // A chapter id of "0" is handled like no chapter, so the reader resumes from
                    // the stored position.
                    if (chapter != null && !chapter.getId().equals("0")) {
                        for (Volume volume : volumes) {
                            // indexOf matches by Chapter.equals, and swapping in the list element
                            // gives later steps the stored chapter's fields, such as its name.
                            int index = volume.getChapters().indexOf(chapter);
                            if (index >= 0) {
                                tempChapter = volume.getChapters().get(index);
                                chapter = tempChapter;
                                break;
                            }
                        }
                        // not in the cached volumes: reload the volume list and search again
                        if (tempChapter == null) {
                            // If the chapter is still missing after this refetch, tempChapter
                            // stays null and the load fails with an error message.
                            volumes = VolumeManager.get()
                                    .fetchVolumes(context, book.getBookId(), null, 0, -1).getVolumes();
                            if (volumes != null) {
                                for (Volume volume : volumes) {
                                    int index = volume.getChapters().indexOf(chapter);
                                    if (index >= 0) {
                                        tempChapter = volume.getChapters().get(index);
                                        chapter = tempChapter;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // no specific chapter: resume from the stored position, else the first chapter
                        ZLTextPosition position = null;
                        // The stored position's tag becomes the chapter id, but the chapter field
                        // is left as it was, so openReader later uses the book intent.
                        ReadBook readBook = ReadBook.getByFile(new ZL17KPlainTxtFile(
                                book.getBookId(), book.getName(), null, null));
                        if (readBook != null) {
                            position = readBook.getStoredPosition();
                        }
                        if (position != null) {
                            tempChapter = new Chapter();
                            tempChapter.setId(position.getTag());
                        }
                        // Falls back to the first chapter of the first volume that has any
                        // chapters.
                        if (tempChapter == null) {
                            for (Volume volume : volumes) {
                                if (volume.getChapters().size() > 0) {
                                    tempChapter = volume.getChapters().get(0);
                                    break;
                                }
                            }
                        }
                    }
                }

                // This is also reached when both the local and the remote volume lists came back
                // empty.
                if (tempChapter == null) {
                    errorMessage = "加载失败！";
                } else {
                    // For a downloaded chapter, an empty ChapterContent only signals success;
                    // nothing is fetched.
                    if (Chapter.hasDownload(book.getBookId(), tempChapter.getId())) {
                        if (!isCancelled()) {
                            chapterFound = true;
                            text = new ChapterContent();
                        }
                    } else {
                        if (DensityUtil.isNetworkAvailable(context)) {
                            try {
                                // A non-null response with null data leaves chapterFound false, so
                                // deliverResult passes it to showContent instead of opening the
                                // reader.
                                text = BookApiClient.forBook(book.getBookId()).fetchChapter(tempChapter.getId());
                                if (text != null && text.getData() != null) {
                                    chapterFound = true;
                                }
                            } catch (ErrorMsgException e) {
                                errorMessage = e.getMessage();
                            }
                        } else {
                            errorMessage = "无法连接服务器,稍后重试!";
                        }
                    }
                }
            }

            return text;
        }

        /**
         * Called both after normal completion and after cancellation, so it dismisses the loading
         * indicator in either case.
         */
        protected void deliverResult(ChapterContent text) {
            super.onPostExecute(text);
            if (context instanceof LoadingActivity) {
                ((LoadingActivity) context).dismissLoading();
            }
            if (isCancelled()) {
                notifyListeners(listener, false);
            } else {
                if (text == null) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = context.getString(R.string.txt_load_fail);
                    }
                    ToastUtil.show(errorMessage);
                    notifyListeners(listener, false);
                } else if (chapterFound) {
                    notifyListeners(listener, true);
                    openReader(context, book, chapter, closeOthers);
                } else {
                    // Fills in a missing chapter name from the resolved chapter, or uses "" if
                    // there is no chapter.
                    if (TextUtils.isEmpty(text.getChapterName())) {
                        text.setChapterName(chapter == null ? "" : chapter.getName());
                    }
                    showContent(context, text);
                }
            }
            // Releases the context and listener so the finished task no longer refers to the
            // Activity.
            listener = null;
            context = null;
        }
    }

    private static ReadNavigator instance;
    private LoadChapterTask loadTask;
    /**
     * Static, but it is reset only in the private constructor, which getInstance runs once.
     */
    private static List<ReadListener> listeners;

    public static synchronized ReadNavigator getInstance() {
        if (instance == null) {
            instance = new ReadNavigator();
        }

        return instance;
    }

    private ReadNavigator() {
        listeners = new ArrayList<>();
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public void addListener(ReadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ReadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The caller's listener is skipped in the loop and called last, so it fires exactly once even
     * if it is registered; a null caller listener is skipped.
     */
    private void notifyListeners(ReadListener exceptlistener, boolean success) {
        for (ReadListener listener : listeners) {
            if (listener != exceptlistener)
                listener.onReadFinished(success);
        }
        if (exceptlistener != null) {
            exceptlistener.onReadFinished(success);
        }
    }

    public void startRead(Context context, ShelfItemBook book, Chapter chapter, ReadListener listener) {
        tryRead(context, book, chapter, false, listener);
    }

    public void tryRead(Context context, ShelfItemBook book, Chapter chapter, boolean closeOthers, ReadListener listener) {
        // A null book or an empty id fails at once, and nothing is started.
        if (book == null || TextUtils.isEmpty(book.getBookId())) {
            ToastUtil.show("无效的书籍信息!");
            notifyListeners(listener, false);
        } else {
            // Other book types open the reader directly, with no background load and no listener
            // notification.
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen || book.getBookType() == IBookbase.BookType.Type_Migu) {
                // Only one load runs at a time; the cancelled task reports false to its own
                // listener through onCancelled.
                cancelLoad();
                loadTask = new LoadChapterTask(context, book, chapter, closeOthers, listener);
                TaskExecutor.getInstance().execute(loadTask, (String) null);
                LogUtil.d("zhongp",  "tryRead: read.run");
            } else {
                openReader(context, book, chapter, closeOthers);
            }
        }
    }

    private void openReader(Context context, ShelfItemBook book, Chapter chapter, boolean closeOthers) {
        if (closeOthers) {
            // Only the first ReadActivity found is examined; it is finished unless it already
            // shows the same book.
            for (Activity activity : GlobalApp.getInstance().getActivities()) {
                if (activity instanceof ReadActivity) {
                    ShelfItemBook old = ((ReadActivity) activity).getCurrentShelfBook();
                    if (old == null || book == null || !old.equals(book)) {
                        activity.finish();
                    }
                    break;
                }
            }

            if (context instanceof PayWebActivity) {
                ((PayWebActivity) context).finish();
            }
        }
        if (chapter != null && !TextUtils.isEmpty(chapter.getId())) {
            // For the two loaded book types, id "0" opens the book intent so the reader picks its
            // own position, and other ids open that chapter.
            if ("0".equals(chapter.getId()) && (book.getBookType() == IBookbase.BookType.Type_IxneRen || book.getBookType() == IBookbase.BookType.Type_Migu)) {
                context.startActivity(ReadActivity.bookIntent(context, book));
            } else {
                context.startActivity(ReadActivity.chapterIntent(context, book, chapter));
            }
            // When the navigation starts from inside the reader, its volume drawer is closed after
            // the new activity is launched.
            if (context instanceof ReadActivity) {
                ((ReadActivity) context).closeVolumeDrawer();
            }
        } else {
            context.startActivity(ReadActivity.bookIntent(context, book));
        }
    }

    public void showContent(Context context, ChapterContent text) {
        // The context must be an Activity, and nothing is opened when that activity is already
        // finishing.
        if (!((Activity) context).isFinishing()) {
            IntentNavigator.openBookPayOrWeb(context, text, 4);
        }
    }

    /**
     * cancel(true) may interrupt the background work; delivery then goes through onCancelled, and
     * the field is cleared so a later cancel does nothing.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
