package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.MessageCenter;

import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.entity.TaskRedDot;
import com.ixneren.readerapi.network.RedDotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's side of the shelf: which books are selected (select mode lasts while any
 * is), which item is being dragged, opening a book, and the task red dots of the title bar.
 */
public class BookshelfManager {
    /**
     * One selection is shared by all shelf screens and guarded by the class lock. It keeps
     * selection order and never holds null or duplicates.
     */
    private static final List<ShelfItemBook> SELECTED = new ArrayList<>();
    private static final String FREE_TAB_SEEN = "free_tab_seen";
    private static ShelfItem draggingItem;

    private Activity activity;
    private BookShelfManager shelf;
    /** Message 4223 says the free tab was opened: its "new" dot has been seen. */
    private final Handler freeTabWatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4223) {
                // The value "1" is stored under the same key that shouldShowFreeTip reads.
                ConfigPrefs.getInstance().putString(FREE_TAB_SEEN, "1");
            }
        }
    };

    public BookshelfManager(Activity activity, BookShelfManager shelf) {
        this.activity = activity;
        this.shelf = shelf;
        // The watcher is registered per instance; release() must be called to unregister it.
        MessageCenter.register(freeTabWatcher);
    }

    /** Opens the book in the reader; it counts as read now and its news as seen. */
    public void openBook(ShelfItemBook book) {
        if (activity == null || book == null) {
            return;
        }
        // The shelf records the opening before the reader starts.
        shelf.onBookOpened(book);
        ReadNavigator.getInstance().startRead(activity, book, null, null);
    }

    public void release() {
        MessageCenter.unregister(freeTabWatcher);
        // After release, openBook returns early because activity is null.
        activity = null;
        shelf = null;
    }

    public static synchronized List<ShelfItemBook> getSelectedBooks() {
        return new ArrayList<>(SELECTED);
    }

    /** The index-th selected book, or null. */
    public static synchronized ShelfItemBook getSelectedBook(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < SELECTED.size() ? SELECTED.get(index) : null;
    }

    public static synchronized int getSelectedCount() {
        return SELECTED.size();
    }

    public static synchronized int getSelectedCount(ShelfGroup group) {
        int n = 0;
        // group.getData() must not be null. Matching uses equals, as in the other selection
        // checks.
        for (ShelfItemBook book : group.getData()) {
            if (SELECTED.contains(book)) {
                n++;
            }
        }
        return n;
    }

    public static synchronized boolean isSelected(ShelfItemBook book) {
        return SELECTED.contains(book);
    }

    public static synchronized void selectBook(ShelfItemBook book) {
        // Null and already selected books are ignored, so the count is the number of distinct
        // books.
        if (book != null && !SELECTED.contains(book)) {
            SELECTED.add(book);
        }
    }

    public static synchronized void unselectBook(ShelfItemBook book) {
        SELECTED.remove(book);
    }

    public static synchronized void clearSelection() {
        SELECTED.clear();
    }

    public static synchronized void clearSelection(List<ShelfItemBook> books) {
        SELECTED.removeAll(books);
    }

    public static synchronized void selectAll(List<ShelfItemBook> books) {
        for (ShelfItemBook book : books) {
            // selectBook takes the same class lock again, which Java allows.
            selectBook(book);
        }
    }

    /** Whether every one of the books is selected (true for none). */
    public static synchronized boolean isAllSelected(List<ShelfItemBook> books) {
        return SELECTED.containsAll(books);
    }

    public static synchronized boolean isSelectMode() {
        // Select mode is only a non-empty selection, so unselecting the last book ends it.
        return !SELECTED.isEmpty();
    }

    /** Whether a selected book can be downloaded (an own-server book not read by subscription). */
    public static synchronized boolean canDownloadSelected() {
        for (ShelfItemBook book : SELECTED) {
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen && !book.isBaoYueBook()) {
                return true;
            }
        }
        return false;
    }

    public static void setDraggingItem(ShelfItem item) {
        draggingItem = item;
    }

    public static ShelfItem getDraggingItem() {
        return draggingItem;
    }

    /** The callback gets the task centre's red dots once the server has sent them. */
    public static void requestTaskRedDot(RedDotManager.RedDotCallback callback) {
        // The callback is registered before the refresh so the reply cannot arrive before it is
        // there.
        RedDotManager.registerCallback(callback);
        RedDotManager.refreshRedDot();
    }

    /** Whether any task red dot is on. */
    public static boolean hasRedDot(List<TaskRedDot> states) {
        if (states != null) {
            for (TaskRedDot dot : states) {
                // Only state "1" counts; TextUtils.equals also accepts a null state.
                if (TextUtils.equals("1", dot.state)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The free tab shows its "new" dot until the user has opened it once. */
    public static boolean shouldShowFreeTip() {
        // A missing value means the tab has not been seen, so the dot shows.
        return !"1".equals(ConfigPrefs.getInstance().getString(FREE_TAB_SEEN));
    }
}
