// Stand-in for the reading engine's book view: the text view of the open book, with the reader's
// colours, wallpaper and font size, the tips page of a locked or missing chapter, the error page, the
// bookmark ribbon and the underlined reading notes.
package org.geometerplus.fbreader.fbreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.util.ZLAndroidColorUtil;

import java.util.ArrayList;
import java.util.List;

public final class FBView extends ZLTextView {
    private final FBReaderApp myReader;
    private final Paint myRibbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean myForceHideBookMark;
    private String myTipsChapterId, myWallpaperPath;
    private Bitmap myWallpaper;

    FBView(FBReaderApp reader) {
        myReader = reader;
        myRibbonPaint.setColor(0xFFE5533D);
    }

    @Override
    protected int getTextColor() {
        return ZLAndroidColorUtil.rgb(myReader.getColorProfile().RegularTextOption.getValue());
    }

    @Override
    protected int getBackgroundColor() {
        return ZLAndroidColorUtil.rgb(myReader.getColorProfile().BackgroundOption.getValue());
    }

    @Override
    protected Bitmap getWallpaper() {
        String path = myReader.getColorProfile().WallpaperOption.getValue();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.equals(myWallpaperPath)) {
            myWallpaperPath = path;
            myWallpaper = BitmapFactory.decodeFile(path);
        }
        return myWallpaper;
    }

    @Override
    protected int getFontSizeDp() {
        return myReader.FontSizeOption.getValue();
    }

    @Override
    protected String getTitle() {
        BookModel model = myReader.Model;
        return model == null ? null : model.Book.getTitle();
    }

    @Override
    protected void onChapterEdge(boolean forward) {
        BookReader r = myReader.getBookReader();
        // Until the chapter list has placed the reader there is nowhere to go.
        if (!(r instanceof BasicChapterReader) || ((BasicChapterReader) r).getReadingChapter() == null) {
            return;
        }
        BasicChapterReader reader = (BasicChapterReader) r;
        if (forward) {
            if (reader.hasNextChapter()) {
                reader.gotoNextChapter();
            } else {
                reader.doLastChapter();
            }
        } else if (reader.getPreviousChapter() != null) {
            reader.gotoPreChapter(false);
        } else {
            reader.doFirstChapter();
        }
    }

    /** A position in another chapter (its tag names the chapter) opens that chapter there. */
    @Override
    public void gotoPosition(ZLTextPosition position) {
        BookReader r = myReader.getBookReader();
        Chapter chapter = position == null || position.getTag() == null || position.getTag().equals(getModelId())
                || !(r instanceof BasicChapterReader) ? null : ((BasicChapterReader) r).loadChapterById(position.getTag());
        if (chapter != null) {
            ((BasicChapterReader) r).gotoChapter(chapter, position);
        } else {
            super.gotoPosition(position);
        }
    }

    @Override
    public List<Bookmark> getBookmarksInCurPage() {
        List<Bookmark> list = new ArrayList<>();
        BookModel model = myReader.Model;
        if (model != null && hasPage()) {
            ZLTextPosition start = getStartPosition(), end = getEndPosition();
            for (Bookmark b : model.getAllBookmarks()) {
                if (TextUtils.equals(getModelId(), b.getTag()) && b.compareTo(start) >= 0 && (end == null || b.compareTo(end) < 0)) {
                    list.add(b);
                }
            }
        }
        return list;
    }

    @Override
    protected void paintMarks(Canvas canvas) {
        BookModel model = myReader.Model;
        if (model == null) {
            return;
        }
        for (BookReadNote note : model.getAllNotes()) {
            ZLTextPosition p = note.getMarkPosition();
            if (p != null && note.bookContent != null && TextUtils.equals(getModelId(), note.chapterId)) {
                int from = p.getCharIndex();
                mark(canvas, p.getParagraphIndex(), from, from + note.bookContent.length(), 0xFFE5533D, true);
            }
        }
        if (!myForceHideBookMark && !getBookmarksInCurPage().isEmpty()) {
            float d = myDensity, right = canvas.getWidth() - 24 * d;
            Path ribbon = new Path();
            ribbon.moveTo(right - 16 * d, 0);
            ribbon.lineTo(right, 0);
            ribbon.lineTo(right, 28 * d);
            ribbon.lineTo(right - 8 * d, 22 * d);
            ribbon.lineTo(right - 16 * d, 28 * d);
            ribbon.close();
            canvas.drawPath(ribbon, myRibbonPaint);
        }
    }

    /** True while the tips page of this chapter is shown in place of its text. */
    public boolean needPainTips(Chapter chapter) {
        return hasTips() && chapter != null && TextUtils.equals(chapter.getId(), myTipsChapterId);
    }

    /** Shows the tips page of a chapter that is locked (show) or could not be fetched. */
    public void initChapterTips(String bookId, Chapter chapter, boolean show) {
        myTipsChapterId = chapter.getId();
        setTips(chapter.getName(), show ? "本章为付费章节，购买后即可继续阅读" : "本章内容获取失败，请检查网络后重试");
        myReader.getViewWidget().repaintForcely();
    }

    public void initErrorInfo(String message) {
        myTipsChapterId = null;
        setTips(null, message);
        myReader.getViewWidget().repaintForcely();
    }

    public void toastFirstPage() {
        Toast.makeText(myReader.getAppContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
    }

    /** The table-of-contents node of the chapter being read, under a root holding all chapters. */
    public TOCTree getReadingTOCTree() {
        BookReader r = myReader.getBookReader();
        if (!(r instanceof BasicChapterReader)) {
            return null;
        }
        BasicChapterReader reader = (BasicChapterReader) r;
        TOCTree root = new TOCTree(null, getTitle(), null), current = null;
        for (Chapter chapter : reader.getChapters()) {
            TOCTree node = new TOCTree(root, chapter.getName(), chapter.getId());
            if (chapter.equals(reader.getReadingChapter())) {
                current = node;
            }
        }
        return current;
    }

    /** Hides the bookmark ribbon, e.g. while the page is pulled down. */
    public void setForceHideBookMark(boolean hide) {
        myForceHideBookMark = hide;
    }

    public void doAddNewNote(BookReadNote note) {
        doUpdateNewNote(note);
    }

    public void doUpdateNewNote(BookReadNote note) {
        removeNote(note);
        myReader.Model.getAllNotes().add(note);
        myReader.getViewWidget().repaintForcely();
    }

    public void doDeleteNewNote(BookReadNote note) {
        removeNote(note);
        myReader.getViewWidget().repaintForcely();
    }

    private void removeNote(BookReadNote note) {
        List<BookReadNote> notes = myReader.Model.getAllNotes();
        for (BookReadNote n : notes) {
            if (n == note || TextUtils.equals(n.note_Id, note.note_Id)) {
                notes.remove(n);
            }
        }
    }
}
