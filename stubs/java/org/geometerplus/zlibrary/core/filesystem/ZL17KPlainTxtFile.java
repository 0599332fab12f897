// Stand-in for the reading engine's online-chapter file: the downloaded text of one chapter of an
// online book, kept as books/<bookId>/<chapterId>.txt (UTF-8) in the engine's folder.
package org.geometerplus.zlibrary.core.filesystem;

import org.geometerplus.zlibrary.core.library.ZLibrary;

import java.io.File;

public class ZL17KPlainTxtFile extends ZLFile {
    public ZL17KPlainTxtFile(String bookId, String bookName, String chapterId, String chapterName) {
        super(bookId, bookName, chapterId, chapterName);
    }

    @Override
    public File getPhysicalFile() {
        ZLibrary lib = ZLibrary.Instance();
        return lib == null ? null : new File(lib.getBooksDir(), getBookId() + "/" + getChapterId() + ".txt");
    }

    @Override
    public String getBookKey() {
        return "online:" + getBookId();
    }
}
