// Stand-in for the reading engine's bookmark: a stored position in a book with the chapter title, a
// snippet of the page text and the time it was made.
package org.geometerplus.fbreader.book;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.Date;

public final class Bookmark extends ZLTextPosition {
    private final long myId;
    private final String myBookTitle, myText;
    private final Date myTime;

    public Bookmark(long id, String tag, String bookTitle, String text, long time,
                    int paragraph, int element, int charIndex) {
        super(paragraph, element, charIndex, tag);
        myId = id;
        myBookTitle = bookTitle;
        myText = text;
        myTime = new Date(time);
    }

    public long getId() {
        return myId;
    }

    /** The title of the chapter the bookmark is in. */
    public String getBookTitle() {
        return myBookTitle;
    }

    public String getText() {
        return myText;
    }

    public Date getTime() {
        return myTime;
    }

    /** Removes the bookmark from storage and from the open book, and redraws the page. */
    public void delete() {
        SQLiteBooksDatabase.Instance().deleteBookmark(this);
        ZLApplication app = ZLApplication.Instance();
        if (app instanceof FBReaderApp && ((FBReaderApp) app).Model != null) {
            ((FBReaderApp) app).Model.getAllBookmarks().remove(this);
            app.getViewWidget().repaintForcely();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bookmark && ((Bookmark) o).myId == myId;
    }

    @Override
    public int hashCode() {
        return (int) myId;
    }
}
