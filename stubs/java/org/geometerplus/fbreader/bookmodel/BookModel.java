// Stand-in for the reading engine's book model: the open book with its bookmarks and reading notes.
package org.geometerplus.fbreader.bookmodel;

import com.ixneren.readerapi.beans.BookReadNote;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BookModel {
    public final ReadBook Book;
    /** False while the chapter list is being loaded. */
    public boolean mLoaded;
    private final List<Bookmark> myBookmarks = new CopyOnWriteArrayList<>();
    private final List<BookReadNote> myNotes = new CopyOnWriteArrayList<>();

    public BookModel(ReadBook book) {
        Book = book;
    }

    public List<Bookmark> getAllBookmarks() {
        return myBookmarks;
    }

    public List<BookReadNote> getAllNotes() {
        return myNotes;
    }

    /** Reads the book's bookmarks from the database again, then runs onLoaded if given. */
    public void loadBookmarks(Runnable onLoaded) {
        List<Bookmark> list = SQLiteBooksDatabase.Instance().loadBookmarks(Book.getId(), false);
        myBookmarks.clear();
        myBookmarks.addAll(list);
        if (onLoaded != null) {
            onLoaded.run();
        }
    }
}
