// Stand-in for the reading engine's local-TXT file: one chapter of a local book, whose id is the book
// file's path. The book is split into chapter files under books/txt/<hash of the path>/.
package org.geometerplus.zlibrary.core.filesystem;

import org.geometerplus.zlibrary.core.library.ZLibrary;

import java.io.File;

public class ZLTxtFile extends ZLFile {
    public ZLTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
        super(bookId, bookName, chapterId, chapterName);
    }

    /** Where the chapters of the local book at this path are kept, or null while the engine is not set up. */
    public static File getCacheDir(String path) {
        ZLibrary lib = ZLibrary.Instance();
        return lib == null ? null : new File(lib.getBooksDir(), "txt/" + Integer.toHexString(path.hashCode()));
    }

    @Override
    public File getPhysicalFile() {
        File dir = getCacheDir(getBookId());
        return dir == null ? null : new File(dir, getChapterId() + ".txt");
    }

    @Override
    public String getBookKey() {
        return "local:" + getBookId();
    }
}
