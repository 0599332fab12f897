// Stand-in for the reading engine's book database (android.database.sqlite): one record per book with
// its last reading position, and the bookmarks. Values always go in as parameters.
package org.geometerplus.android.fbreader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

public final class SQLiteBooksDatabase extends SQLiteOpenHelper {
    private static SQLiteBooksDatabase ourInstance;
    private static Context ourContext;

    /** The database of the running application, or null while the engine is not set up. */
    public static synchronized SQLiteBooksDatabase Instance() {
        if (ZLibrary.Instance() != null && ourContext != ZLibrary.Instance().getContext()) {
            if (ourInstance != null) ourInstance.close();
            ourContext = ZLibrary.Instance().getContext();
            ourInstance = new SQLiteBooksDatabase(ourContext);
        }
        return ourInstance;
    }

    private SQLiteBooksDatabase(Context context) {
        super(context, "books.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE books(id INTEGER PRIMARY KEY AUTOINCREMENT, book_key TEXT UNIQUE NOT NULL,"
                + " tag TEXT, para INTEGER, elem INTEGER, chr INTEGER)");
        db.execSQL("CREATE TABLE bookmarks(id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
                + " tag TEXT, title TEXT, text TEXT, time INTEGER, para INTEGER, elem INTEGER, chr INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The id of the book record with this key, or -1; with create set, a missing record is made. */
    public synchronized long findBook(String key, boolean create) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id FROM books WHERE book_key = ?", new String[]{key})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        if (!create) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("book_key", key);
        return getWritableDatabase().insert("books", null, v);
    }

    public ZLTextPosition loadPosition(long bookId) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT para, elem, chr, tag FROM books WHERE id = ? AND para IS NOT NULL",
                new String[]{String.valueOf(bookId)})) {
            return c.moveToFirst() ? new ZLTextFixedPosition(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3)) : null;
        }
    }

    public void storePosition(long bookId, ZLTextPosition p) {
        ContentValues v = position(p);
        v.put("tag", p.getTag());
        getWritableDatabase().update("books", v, "id = ?", new String[]{String.valueOf(bookId)});
    }

    public Bookmark saveBookmark(long bookId, String tag, String title, String text, ZLTextPosition p) {
        long time = System.currentTimeMillis();
        ContentValues v = position(p);
        v.put("book_id", bookId);
        v.put("tag", tag);
        v.put("title", title);
        v.put("text", text);
        v.put("time", time);
        long id = getWritableDatabase().insert("bookmarks", null, v);
        return new Bookmark(id, tag, title, text, time, p.getParagraphIndex(), p.getElementIndex(), p.getCharIndex());
    }

    public List<Bookmark> loadBookmarks(long bookId, boolean newestFirst) {
        List<Bookmark> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, tag, title, text, time, para, elem, chr FROM bookmarks"
                + " WHERE book_id = ? ORDER BY time " + (newestFirst ? "DESC" : "ASC"), new String[]{String.valueOf(bookId)})) {
            while (c.moveToNext()) {
                list.add(new Bookmark(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getInt(5), c.getInt(6), c.getInt(7)));
            }
        }
        return list;
    }

    public void deleteBookmark(Bookmark bookmark) {
        getWritableDatabase().delete("bookmarks", "id = ?", new String[]{String.valueOf(bookmark.getId())});
    }

    private static ContentValues position(ZLTextPosition p) {
        ContentValues v = new ContentValues();
        v.put("para", p.getParagraphIndex());
        v.put("elem", p.getElementIndex());
        v.put("chr", p.getCharIndex());
        return v;
    }
}
