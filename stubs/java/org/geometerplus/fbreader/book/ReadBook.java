// Stand-in for the reading engine's book: the book record (id, stored position), the file of the
// chapter on show, the title drawn over the page and the chapter reader that feeds the text view.
package org.geometerplus.fbreader.book;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZL17KPlainTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public abstract class ReadBook {
    private final long myId;
    public ZLFile File;
    private String myTitle;
    private BasicChapterReader myReader;

    protected ReadBook(long id, ZLFile file) {
        myId = id;
        File = file;
        myTitle = file.getChapterName() != null ? file.getChapterName() : file.getBookName();
    }

    /** The record of the book this file belongs to, or null when the book was never opened. */
    public static ReadBook getByFile(ZLFile file) {
        SQLiteBooksDatabase db = SQLiteBooksDatabase.Instance();
        long id = db == null ? -1 : db.findBook(file.getBookKey(), false);
        return id < 0 ? null : create(id, file);
    }

    /** The book for this file, its record made if needed: online chapters or a local book. */
    public static ReadBook open(ZLFile file) {
        return create(SQLiteBooksDatabase.Instance().findBook(file.getBookKey(), true), file);
    }

    private static ReadBook create(long id, ZLFile file) {
        return file instanceof ZL17KPlainTxtFile ? new M17kPlainTxtBook(id, file) : new MTxtBook(id, file);
    }

    /** Makes the chapter reader; the book's model must already be set on the app. */
    public void initReader(FBReaderApp app) throws Exception {
        myReader = createReader(app);
    }

    protected abstract BasicChapterReader createReader(FBReaderApp app) throws Exception;

    public long getId() {
        return myId;
    }

    public ZLTextPosition getStoredPosition() {
        return SQLiteBooksDatabase.Instance().loadPosition(myId);
    }

    @SuppressWarnings("unchecked")
    public <R extends BasicChapterReader> R getReader() {
        return (R) myReader;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }
}
