// Stand-in for the reading engine's chapter reader: keeps a book's chapter list and the chapter being
// read, opens a chapter's text file in the text view at a position, and moves to the next or previous
// chapter. Subclasses load the chapter list and say where a chapter's file is.
package org.geometerplus.fbreader.formats;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicChapterReader extends BookReader {
    protected final List<Chapter> myChapters = new ArrayList<>();
    protected final String myBookId, myBookName;
    protected final BookModel myBookModel;
    private Chapter myReadingChapter;
    private String myLastPageChapterId;
    private boolean myDestroyed;

    protected BasicChapterReader(FBReaderApp app, ZLFile file) {
        super(app);
        myBookId = file.getBookId();
        myBookName = file.getBookName();
        myBookModel = app.Model;
    }

    /** Fills myChapters; runs off the main thread. */
    public abstract void load() throws Exception;

    protected abstract ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName);

    /** The chapter with this id, or the first one for an empty id. */
    public Chapter loadChapterById(String id) {
        synchronized (myChapters) {
            return TextUtils.isEmpty(id) ? (myChapters.isEmpty() ? null : myChapters.get(0)) : findChapter(id);
        }
    }

    public void doFirstChapter() {
        myApplication.BookTextView.toastFirstPage();
    }

    public void doLastChapter() {
        Toast.makeText(myApplication.getAppContext(), "已经是最后一章了", Toast.LENGTH_SHORT).show();
    }

    /** Called once a chapter's text is on show. */
    public void readChapterSuccess(Chapter chapter) {
    }

    /** Stops the reader: chapters that arrive later are no longer shown. */
    public void destory() {
        myDestroyed = true;
    }

    public void gotoNextChapter() {
        Chapter next = getNextChapter();
        if (next == null) {
            doLastChapter();
        } else {
            gotoChapter(next, null);
        }
    }

    public void gotoNextChapter(boolean showLoading) {
        gotoNextChapter();
    }

    /** Opens the previous chapter, at its first page or else at its last. */
    public void gotoPreChapter(boolean toFirstPage) {
        Chapter prev = getPreviousChapter();
        if (prev == null) {
            doFirstChapter();
            return;
        }
        myLastPageChapterId = toFirstPage ? null : prev.getId();
        gotoChapter(prev, null);
    }

    public void gotoPreChapter(boolean toFirstPage, boolean showLoading) {
        gotoPreChapter(toFirstPage);
    }

    public void gotoChapter(Chapter chapter, ZLTextPosition position) {
        gotoChapter(createZLFile(myBookId, myBookName, chapter.getId(), chapter.getName()), position);
    }

    /**
     * Reads the chapter's text file and shows it: at the given position, else at the file's start
     * position, else at its start (or its last page when coming back from the next chapter).
     */
    public void gotoChapter(ZLFile file, ZLTextPosition position) {
        if (myDestroyed || file == null) {
            return;
        }
        FBView view = myApplication.BookTextView;
        Chapter chapter = gotoChapterById(file.getChapterId());
        ZLTextModel model = getModelByFile(file);
        if (model == null) {
            myAnimationManager.setModel(file, null);
            view.initErrorInfo("章节文件不存在");
            return;
        }
        boolean toLastPage = file.getChapterId() != null && file.getChapterId().equals(myLastPageChapterId);
        myLastPageChapterId = null;
        view.destroyTips();
        myAnimationManager.setModel(file, model);
        if (toLastPage) {
            view.gotoLastPage();
        } else {
            view.gotoPosition(position != null ? position : file.getStartPosition());
        }
        myApplication.getViewWidget().repaintForcely();
        myApplication.storePosition();
        view.onChapterShifted();
        readChapterSuccess(chapter);
    }

    /** The chapter's text as a model, or null when its file is not stored. */
    public ZLTextModel getModelByFile(ZLFile file) {
        String text = file.readText();
        return text == null ? null : new ZLTextModel(file.getChapterId(), text);
    }

    public Chapter getReadingChapter() {
        return myReadingChapter;
    }

    /** Makes the chapter with this id the one being read; null (and no change) when it is not listed. */
    public Chapter gotoChapterById(String id) {
        Chapter chapter;
        synchronized (myChapters) {
            chapter = findChapter(id);
        }
        if (chapter != null) {
            myReadingChapter = chapter;
        }
        return chapter;
    }

    public List<Chapter> getChapters() {
        synchronized (myChapters) {
            return new ArrayList<>(myChapters);
        }
    }

    public String getBookId() {
        return myBookId;
    }

    public Chapter getNextChapter() {
        return neighbour(1);
    }

    public Chapter getPreviousChapter() {
        return neighbour(-1);
    }

    public boolean hasNextChapter() {
        return getNextChapter() != null;
    }

    private Chapter neighbour(int step) {
        synchronized (myChapters) {
            int i = myReadingChapter == null ? -1 : myChapters.indexOf(myReadingChapter);
            return i < 0 || i + step < 0 || i + step >= myChapters.size() ? null : myChapters.get(i + step);
        }
    }

    private Chapter findChapter(String id) {
        for (Chapter c : myChapters) {
            if (c.getId() != null && c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }
}
