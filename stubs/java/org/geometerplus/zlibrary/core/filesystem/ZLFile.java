// Stand-in for the reading engine's file: the text file of one chapter of a book, with the book and
// chapter names and ids, the shelf entry and the position the reader opens it at.
package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.beans.ShelfItemBook;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ZLFile {
    private String myBookId, myBookName, myChapterId, myChapterName;
    private ZLTextPosition myStartPosition;
    private ShelfItemBook myShelfBook;

    protected ZLFile(String bookId, String bookName, String chapterId, String chapterName) {
        myBookId = bookId;
        myBookName = bookName;
        myChapterId = chapterId;
        myChapterName = chapterName;
    }

    /** A local book file; it is read like a local TXT book. */
    public static ZLFile createFileByPath(String path) {
        return new ZLTxtFile(path, new File(path).getName(), null, null);
    }

    /** The file holding this chapter's text, or null while the engine is not set up. */
    public abstract File getPhysicalFile();

    /** Names the book (not the chapter) in the engine's book records. */
    public abstract String getBookKey();

    public boolean exists() {
        File f = getPhysicalFile();
        return f != null && f.isFile();
    }

    /** The chapter's text (UTF-8), or null when it is not stored. */
    public String readText() {
        File f = getPhysicalFile();
        if (f == null || !f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void setStartPositioin(ZLTextPosition position) {
        myStartPosition = position;
    }

    public ZLTextPosition getStartPosition() {
        return myStartPosition;
    }

    public ShelfItemBook getShelfBook() {
        return myShelfBook;
    }

    public void setShelfBook(ShelfItemBook book) {
        myShelfBook = book;
    }

    public String getBookId() {
        return myBookId;
    }

    public void setBookId(String id) {
        myBookId = id;
    }

    public String getBookName() {
        return myBookName;
    }

    public void setBookName(String name) {
        myBookName = name;
    }

    public String getChapterId() {
        return myChapterId;
    }

    public void setChapterId(String id) {
        myChapterId = id;
    }

    public String getChapterName() {
        return myChapterName;
    }

    public void setChapterName(String name) {
        myChapterName = name;
    }
}
