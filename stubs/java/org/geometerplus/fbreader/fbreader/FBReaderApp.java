// Stand-in for the reading engine's reader application: opens a book file (the chapter list is loaded
// off the main thread, then the chapter is shown at its position), turns pages, keeps the text options,
// stores the reading position and adds bookmarks.
package org.geometerplus.fbreader.fbreader;

import android.text.TextUtils;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

import java.io.FileNotFoundException;

public final class FBReaderApp extends ZLApplication {
    public volatile BookModel Model;
    public final FBView BookTextView = new FBView(this);
    public final ZLOption<String> TextSearchPatternOption = new ZLOption<>("TextSearchPattern", "");
    /** The text size in dp; after a change, getViewWidget().reset() lays the chapter out again. */
    public final ZLOption<Integer> FontSizeOption = new ZLOption<>("FontSize", 20);
    private final ColorProfile myColorProfile = new ColorProfile();

    public FBReaderApp(ZLAndroidActivity activity) {
        super(activity);
        addAction("nextPage", new TurnAction(true));
        addAction("previousPage", new TurnAction(false));
        addAction("volumeKeyScrollForward", new TurnAction(true));
        addAction("volumeKeyScrollBackward", new TurnAction(false));
    }

    @Override
    public FBView getCurrentView() {
        return BookTextView;
    }

    public ZLTextView getTextView() {
        return BookTextView;
    }

    public BookReader getBookReader() {
        BookModel model = Model;
        return model == null ? null : model.Book.getReader();
    }

    public ColorProfile getColorProfile() {
        return myColorProfile;
    }

    /** True when the file belongs to the book already open. */
    public boolean isOpen(ZLFile file) {
        BookModel model = Model;
        return model != null && model.Book.File.getBookKey().equals(file.getBookKey());
    }

    /**
     * Opens the book of this file: at the file's start position, else at the stored position when it is
     * in the asked chapter (or no chapter is asked), else at the asked chapter's start.
     */
    public void openBook(ZLFile file) {
        closeBook();
        final ReadBook book = ReadBook.open(file);
        final BookModel model = new BookModel(book);
        Model = model;
        BookTextView.setModel(null, file.getChapterId());
        BookTextView.destroyTips();
        try {
            book.initReader(this);
        } catch (Exception e) {
            BookTextView.initErrorInfo("书籍打开失败");
            return;
        }
        model.loadBookmarks(null);
        ZLTextPosition stored = book.getStoredPosition();
        String id = file.getChapterId();
        final ZLTextPosition position = file.getStartPosition() != null ? file.getStartPosition()
                : stored != null && (TextUtils.isEmpty(id) || id.equals(stored.getTag())) ? stored : null;
        final String chapterId = TextUtils.isEmpty(id) && position != null ? position.getTag() : id;
        final BasicChapterReader reader = book.getReader();
        getViewWidget().repaintForcely();
        new Thread(() -> {
            Chapter chapter = null;
            String error = "章节文件不存在";
            try {
                reader.load();
                chapter = reader.loadChapterById(chapterId);
            } catch (Exception e) {
                error = e instanceof FileNotFoundException ? "书籍文件不存在" : e.getMessage() != null ? e.getMessage() : "书籍打开失败";
            }
            final Chapter found = chapter;
            final String message = error;
            getAppContext().runOnUiThread(() -> {
                if (Model != model) {
                    return;
                }
                if (found != null) {
                    reader.gotoChapter(found, position);
                } else {
                    BookTextView.initErrorInfo(message);
                }
            });
        }).start();
    }

    /** Stores the position and stops the open book's reader. */
    public void closeBook() {
        BookModel model = Model;
        if (model != null) {
            storePosition();
            BasicChapterReader reader = model.Book.getReader();
            if (reader != null) {
                reader.destory();
            }
        }
    }

    /** Puts a chapter's file and text on show (null text: its tips page stays). */
    public void showModel(ZLFile file, ZLTextModel model) {
        BookModel book = Model;
        if (book == null) {
            return;
        }
        if (file.getShelfBook() == null) {
            file.setShelfBook(book.Book.File.getShelfBook());
        }
        book.Book.File = file;
        if (file.getChapterName() != null) {
            book.Book.setTitle(file.getChapterName());
        }
        BookTextView.setModel(model, file.getChapterId());
    }

    public void storePosition() {
        BookModel model = Model;
        if (model != null && BookTextView.hasPage()) {
            SQLiteBooksDatabase.Instance().storePosition(model.Book.getId(), BookTextView.getStartPosition());
        }
    }

    /** A bookmark at the start of the page, tagged with the chapter on show. */
    public Bookmark addBookmark() {
        BookModel model = Model;
        return model == null ? null : addBookmark(BookTextView.getModelId(), model.Book.getTitle());
    }

    public Bookmark addBookmark(String chapterId, String chapterName) {
        BookModel model = Model;
        if (model == null || !BookTextView.hasPage()) {
            return null;
        }
        return SQLiteBooksDatabase.Instance().saveBookmark(model.Book.getId(), chapterId, chapterName,
                BookTextView.getPageText(60), BookTextView.getStartPosition());
    }

    /** Brings the book's page back to the front: popups and the selection go, the page is painted. */
    public void showBookTextView() {
        hideActivePopup();
        BookTextView.clearSelection();
        getViewWidget().repaintForcely();
    }

    private final class TurnAction extends ZLAction {
        private final boolean myForward;

        TurnAction(boolean forward) {
            myForward = forward;
        }

        @Override
        protected void run(Object... params) {
            getViewWidget().turnPage(myForward);
        }
    }
}
