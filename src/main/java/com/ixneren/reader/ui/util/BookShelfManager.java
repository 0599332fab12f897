package com.ixneren.reader.ui.util;

import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.net.ChapterCache;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ShelfAddItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.SyncBook;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.tortevio.txtmfdzs.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bookshelf: its books and groups and their order, kept in the app's database (books
 * t_shelf_books with their group id and place, groups t_shelf_groups, copyright notices
 * t_book_info_mesg) and held in memory once loaded. Safe to use from any thread. Changes are
 * announced through MessageCenter: 4197 a book added (obj the book, arg1 1 when the adder tells
 * the user itself), 4199 books deleted, 4217 the shelf changed otherwise.
 */
public class BookShelfManager {
    private static final int MSG_ADDED = 4197;
    private static final int MSG_DELETED = 4199;
    private static final int MSG_RELOAD = 4217;
    private static BookShelfManager instance;

    /**
     * Every shelf book, in a group or not; a group holds the same objects again in its data. Group
     * id -1 marks a book lying on the shelf itself.
     */
    private final List<ShelfItemBook> books = new ArrayList<>();
    private final List<ShelfGroup> groups = new ArrayList<>();
    private final Map<String, BookInfoMesg> infoMesgs = new HashMap<>();
    private final Map<String, SyncBook> updateTips = new HashMap<>();
    /**
     * One cell for all calls, always put last by getShelfItems.
     */
    private final ShelfAddItem addItem = new ShelfAddItem();
    private DataHelper helper;
    private boolean loaded;

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    /** Orders books by last read time, newest first. */
    public class BookDateComparator implements Comparator<ShelfItemBook> {
        @Override
        public int compare(ShelfItemBook a, ShelfItemBook b) {
            return Long.compare(b.getDate(), a.getDate());
        }
    }

    /**
     * Opened on first use; release hands it back and the next use opens it again.
     */
    private DataHelper helper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(CommonApp.getApp(), DataHelper.class);
        }
        return helper;
    }

    private static void post(int what, Object obj, int arg1) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        MessageCenter.sendMessage(msg);
    }

    /** Reads the shelf from the database unless it is already held; tells the shelf (4217) when it did. */
    public synchronized void loadShelf() {
        if (!loaded) {
            ensureLoaded();
            // 4217 goes out only when this call did the reading.
            post(MSG_RELOAD, null, 0);
        }
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        books.clear();
        groups.clear();
        infoMesgs.clear();
        try {
            books.addAll(helper().getShelfBookDao().queryForAll());
            groups.addAll(helper().getShelfGroupDao().queryForAll());
            for (BookInfoMesg m : helper().getBookInfoMesgDao().queryForAll()) {
                infoMesgs.put(m.bookId, m);
            }
        } catch (SQLException e) {
            // A failed query keeps what was read so far, and the shelf is still marked loaded
            // below; it is read again only after release.
            e.printStackTrace();
        }
        // Sorted before grouping so each group receives its books in their stored order.
        Collections.sort(books, new Comparator<ShelfItemBook>() {
            @Override
            public int compare(ShelfItemBook a, ShelfItemBook b) {
                return a.getSort() - b.getSort();
            }
        });
        for (ShelfItemBook book : books) {
            ShelfGroup group = findGroup(book.getGroupId());
            if (group != null) {
                group.addData(book);
            } else {
                // A book whose group is gone is shown on the shelf; this changes memory only until
                // the book is saved.
                book.setGroupId(-1);
            }
        }
        loaded = true;
    }

    private ShelfGroup findGroup(long id) {
        for (ShelfGroup group : groups) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    /** The shelf's cells in order: books outside groups and groups, then the "add" cell. */
    public synchronized List<ShelfItem> getShelfItems() {
        ensureLoaded();
        List<ShelfItem> items = new ArrayList<>();
        // Keyed by identity, so each cell keeps its own place whatever equals says about two
        // cells.
        final Map<ShelfItem, Integer> sorts = new IdentityHashMap<>();
        for (ShelfItemBook book : books) {
            if (book.getGroupId() < 0) {
                items.add(book);
                sorts.put(book, book.getSort());
            }
        }
        for (ShelfGroup group : groups) {
            items.add(group);
            sorts.put(group, group.getSort());
        }
        Collections.sort(items, new Comparator<ShelfItem>() {
            @Override
            public int compare(ShelfItem a, ShelfItem b) {
                return sorts.get(a) - sorts.get(b);
            }
        });
        // Added after sorting, so the add cell is last whatever the places are.
        items.add(addItem);
        return items;
    }

    /** All books on the shelf, in groups or not. */
    public synchronized List<ShelfItemBook> getShelfBooks() {
        ensureLoaded();
        // A new list, but the same book objects the shelf holds.
        return new ArrayList<>(books);
    }

    /** Stores the order of the shelf's cells (and of the books inside each group) as given. */
    public synchronized void saveShelfItems(List<ShelfItem> items) {
        ensureLoaded();
        int sort = 0;
        // Places are numbered 0, 1, 2 in the given order. Every book given leaves any group; a
        // book or group not on the shelf is skipped and takes no number.
        for (ShelfItem item : new ArrayList<>(items)) {
            if (item instanceof ShelfItemBook) {
                // The shelf's own object is changed and saved, not the caller's.
                ShelfItemBook book = findBook(((ShelfItemBook) item).getBookId());
                if (book != null) {
                    book.setGroupId(-1);
                    book.setSort(sort++);
                    save(book);
                }
            } else if (item instanceof ShelfGroup && groups.contains(item)) {
                ShelfGroup group = (ShelfGroup) item;
                group.setSort(sort++);
                saveGroup(group);
                saveGroupBooks(group);
            }
        }
    }

    /**
     * Books in a group are numbered 0, 1, 2 on their own, apart from the shelf's places, and take
     * the group's id.
     */
    private void saveGroupBooks(ShelfGroup group) {
        int sort = 0;
        for (ShelfItemBook book : group.getData()) {
            book.setGroupId(group.getId());
            book.setSort(sort++);
            save(book);
        }
    }

    private void save(ShelfItemBook book) {
        try {
            helper().getShelfBookDao().createOrUpdate(book);
        } catch (SQLException e) {
            // A failed write is only printed; the change in memory stays.
            e.printStackTrace();
        }
    }

    public synchronized void saveGroup(ShelfGroup group) {
        try {
            helper().getShelfGroupDao().createOrUpdate(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The group's books are not touched here.
     */
    private void deleteGroup(ShelfGroup group) {
        groups.remove(group);
        try {
            helper().getShelfGroupDao().deleteById(group.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized ShelfItemBook findBook(String bookId) {
        ensureLoaded();
        for (ShelfItemBook book : books) {
            // Ids match ignoring case.
            if (book.getBookId().equalsIgnoreCase(bookId == null ? "" : bookId)) {
                return book;
            }
        }
        return null;
    }

    public synchronized boolean isOnShelf(ShelfItemBook book) {
        return book != null && findBook(book.getBookId()) != null;
    }

    public boolean addBook(ShelfItemBook book) {
        return addBook(book, false);
    }

    /**
     * Puts the book first on the shelf unless it is there already (then false). quiet: the caller
     * tells the user itself (4197 goes out with arg1 1).
     */
    public synchronized boolean addBook(ShelfItemBook book, boolean quiet) {
        if (book == null || TextUtils.isEmpty(book.getBookId()) || isOnShelf(book)) {
            return false;
        }
        // Starts at 0, so the new book's place is below every cell and below 0: places 0 to 5 give
        // -1, then -2 for the next book. Books inside groups are not cells here and do not count.
        int first = 0;
        for (ShelfItem item : getShelfItems()) {
            if (item instanceof ShelfItemBook) {
                first = Math.min(first, ((ShelfItemBook) item).getSort());
            } else if (item instanceof ShelfGroup) {
                first = Math.min(first, ((ShelfGroup) item).getSort());
            }
        }
        book.setGroupId(-1);
        book.setSort(first - 1);
        // Added to the book list only, in no group.
        books.add(book);
        save(book);
        post(MSG_ADDED, book, quiet ? 1 : 0);
        return true;
    }

    /** Adds the book, or when it is on the shelf takes its name, cover, author and read time over. */
    public synchronized void addOrUpdateBook(ShelfItemBook book) {
        // Null when addBook put the book on just now or the book is null; else the shelf's own
        // copy.
        ShelfItemBook old = addBook(book) || book == null ? null : findBook(book.getBookId());
        if (old != null) {
            if (!TextUtils.isEmpty(book.getName())) {
                old.setName(book.getName());
            }
            if (!TextUtils.isEmpty(book.getFullCover())) {
                old.setCover(book.getFullCover());
            }
            if (!TextUtils.isEmpty(book.getAuthorId())) {
                old.setAuthorId(book.getAuthorId());
                old.setAuthorName(book.getAuthorName());
            }
            // The read time is taken over always, even when the fields above are kept.
            old.setLastReadDate(book.getDate());
            save(old);
            post(MSG_RELOAD, null, 0);
        }
    }

    /** Stores what the given copy of a shelf book holds now (reading state, flags, info). */
    public synchronized void updateBook(ShelfItemBook book) {
        ShelfItemBook old = book == null ? null : findBook(book.getBookId());
        if (old == null) {
            return;
        }
        // Given the shelf's own object, only saving is left to do.
        if (old != book) {
            old.setName(book.getName());
            old.setCover(book.getFullCover());
            old.setAuthorId(book.getAuthorId());
            old.setAuthorName(book.getAuthorName());
            old.setReadPercent(book.getReadPercent());
            old.setNewChapterCount(book.getNewChapterCount());
            old.setLastReadDate(book.getDate());
            old.setAutoBuyNextFlag(book.getAutoBuyNextFlag());
            old.setBaoyueFlag(book.isBaoYueBook());
            old.setNtime(book.getNtime());
            old.setLastUpdateChapterId(book.getLastUpdateChapterId());
        }
        save(old);
        post(MSG_RELOAD, null, 0);
    }

    /** Names the book and its author once its download is asked for. */
    public synchronized void saveDownloadInfo(String bookId, String bookName, String author) {
        ShelfItemBook book = findBook(bookId);
        if (book != null) {
            if (!TextUtils.isEmpty(bookName)) {
                book.setName(bookName);
            }
            if (!TextUtils.isEmpty(author)) {
                book.setAuthorName(author);
            }
            save(book);
            post(MSG_RELOAD, null, 0);
        }
    }

    /** The book is being opened: it was read now and its news has been seen. */
    public synchronized void onBookOpened(ShelfItemBook book) {
        // No message goes out.
        ShelfItemBook old = findBook(book.getBookId());
        if (old != null) {
            old.setLastReadDate(System.currentTimeMillis());
            old.setNewChapterCount(0);
            updateTips.remove(old.getBookId());
            save(old);
        }
    }

    /**
     * Deletes the books (from their groups too; a group left empty goes) in the background, with
     * their downloaded chapters and covers when withCache, then sends 4199.
     */
    public void deleteBooks(List<ShelfItemBook> list, final boolean withCache) {
        // A copy, so the caller may change its list meanwhile. 4199 goes out from the worker
        // thread once all are deleted.
        final List<ShelfItemBook> doomed = new ArrayList<>(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(doomed, withCache);
                post(MSG_DELETED, null, 0);
            }
        }).start();
    }

    /**
     * Holds the shelf's lock, so other calls wait until every book is gone.
     */
    private synchronized void delete(List<ShelfItemBook> doomed, boolean withCache) {
        ensureLoaded();
        for (ShelfItemBook item : doomed) {
            ShelfItemBook book = findBook(item.getBookId());
            if (book == null) {
                continue;
            }
            books.remove(book);
            ShelfGroup group = findGroup(book.getGroupId());
            if (group != null) {
                group.removeBook(book);
                if (group.isEmptyGroup()) {
                    deleteGroup(group);
                }
            }
            infoMesgs.remove(book.getBookId());
            updateTips.remove(book.getBookId());
            try {
                helper().getShelfBookDao().deleteById(book.getBookId());
                helper().getBookInfoMesgDao().deleteById(book.getBookId());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Only books other than Txt and Epub have their chapter directory deleted.
            if (withCache && book.getBookType() != ShelfItemBook.BookType.Type_Txt
                    && book.getBookType() != ShelfItemBook.BookType.Type_Epub) {
                BitmapFileSaver.delete(ChapterCache.getBookDir(book.getBookId()).getPath());
            }
        }
    }

    /** A new group with a name of its own, holding the given books. */
    public synchronized ShelfGroup createGroup(ShelfItemBook... members) {
        ensureLoaded();
        // One past the largest id, at least 1: groups 1 and 4 give 5, no groups give 1.
        long id = 1;
        for (ShelfGroup group : groups) {
            id = Math.max(id, group.getId() + 1);
        }
        ShelfGroup group = new ShelfGroup();
        group.setId(id);
        String base = CommonApp.getApp().getString(R.string.b_group_default);
        // Numbers start at the group count plus one and climb past names in use: two groups with
        // base+3 taken give base+4.
        int n = groups.size() + 1;
        while (containsGroupName(base + n)) {
            n++;
        }
        group.setName(base + n);
        // Books are taken as passed, without looking up the shelf's own objects, and are not taken
        // out of a group they are in.
        for (ShelfItemBook book : members) {
            group.addData(book);
        }
        groups.add(group);
        saveGroup(group);
        saveGroupBooks(group);
        return group;
    }

    public synchronized boolean containsGroupName(String name) {
        ensureLoaded();
        for (ShelfGroup group : groups) {
            if (TextUtils.equals(group.getName(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the book from group from (id -1: the shelf itself) into group to, first in it unless
     * it is there already. notify: tell the shelf (4217).
     */
    public synchronized void moveBook(ShelfItemBook book, ShelfGroup from, ShelfGroup to, boolean notify) {
        ensureLoaded();
        // An unknown book or target group leaves everything as it is.
        ShelfItemBook own = findBook(book.getBookId());
        ShelfGroup target = findGroup(to.getId());
        if (own == null || target == null) {
            return;
        }
        ShelfGroup source = findGroup(from.getId());
        // Nothing is taken out when from is no held group or is the target itself. The source's
        // other books keep their stored places.
        if (source != null && source != target) {
            source.removeBook(own);
            if (source.isEmptyGroup()) {
                deleteGroup(source);
            }
        }
        if (!target.getData().contains(own)) {
            // Put first; saveGroupBooks below numbers the whole target again and gives the book
            // the group's id.
            target.addData(own, 0);
        }
        saveGroupBooks(target);
        if (notify) {
            post(MSG_RELOAD, null, 0);
        }
    }

    public synchronized void moveBooks(List<ShelfItemBook> list, ShelfGroup from, ShelfGroup to, boolean notify) {
        for (ShelfItemBook book : list) {
            // No notice per book: at most one 4217 for the whole list.
            moveBook(book, from, to, false);
        }
        if (notify) {
            post(MSG_RELOAD, null, 0);
        }
    }

    /** Takes the book out of the group onto the shelf; a group left empty goes. */
    public synchronized void moveOutOfGroup(ShelfItemBook book, ShelfGroup group) {
        ensureLoaded();
        ShelfItemBook own = findBook(book.getBookId());
        ShelfGroup source = findGroup(group.getId());
        if (own == null) {
            return;
        }
        // The book keeps the place it had inside the group, now read as a shelf place.
        own.setGroupId(-1);
        save(own);
        if (source != null) {
            source.removeBook(own);
            if (source.isEmptyGroup()) {
                deleteGroup(source);
            } else {
                // The books left are numbered 0, 1, 2 again.
                saveGroupBooks(source);
            }
        }
    }

    /** The copyright notice still to be shown for the book, or null. */
    public synchronized BookInfoMesg getBookInfoMesg(String bookId) {
        ensureLoaded();
        BookInfoMesg m = infoMesgs.get(bookId);
        return m == null || m.isIgnoreExpire() || TextUtils.isEmpty(m.copyRightTime) ? null : m;
    }

    public synchronized void updateBookInfoMesg(BookInfoMesg m) {
        // Replaces any notice held for the same book id.
        infoMesgs.put(m.bookId, m);
        try {
            helper().getBookInfoMesgDao().createOrUpdate(m);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Non-null while the book was changed on the server without new chapters (the "!" badge). */
    public synchronized Object getUpdateTip(String bookId) {
        // Tips live in memory only: not stored, not read on load, and gone after release.
        return updateTips.get(bookId);
    }

    /**
     * Takes over what the server's shelf sync reported: update time, new chapters, last chapter
     * and copyright end. Returns the shelf books that got new chapters.
     */
    public synchronized List<ShelfItemBook> applySync(List<SyncBook> news) {
        List<ShelfItemBook> updated = new ArrayList<>();
        // A book listed twice in one sync is taken once, from its first entry.
        Set<String> seen = new HashSet<>();
        for (SyncBook sb : news) {
            ShelfItemBook book = findBook(sb.bookId);
            if (book == null || !seen.add(book.getBookId())) {
                continue;
            }
            book.setNtime(sb.ntime);
            book.setLastUpdateChapterId(sb.lastChapterId);
            if (sb.newChapterCnt > 0) {
                // Counts add up over syncs until the book is opened: 3 then 2 make 5.
                book.setNewChapterCount(book.getNewChapterCount() + sb.newChapterCnt);
                updateTips.remove(book.getBookId());
                updated.add(book);
            } else {
                // The sync entry itself is the tip.
                updateTips.put(book.getBookId(), sb);
            }
            save(book);
            if (!TextUtils.isEmpty(sb.copyRightTime)) {
                BookInfoMesg m = infoMesgs.get(book.getBookId());
                if (m == null) {
                    m = new BookInfoMesg();
                    m.bookId = book.getBookId();
                }
                if (!sb.copyRightTime.equals(m.copyRightTime)) {
                    m.copyRightTime = sb.copyRightTime;
                    m.setIgnoreExpire(false);
                }
                updateBookInfoMesg(m);
            }
        }
        return updated;
    }

    /** Lets go of the shelf held in memory and of the database; the next use reads it again. */
    public synchronized void release() {
        books.clear();
        groups.clear();
        infoMesgs.clear();
        updateTips.clear();
        loaded = false;
        if (helper != null) {
            // Matches the getHelper made in helper().
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
