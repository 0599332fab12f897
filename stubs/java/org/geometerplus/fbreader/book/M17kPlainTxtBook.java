// Stand-in for the reading engine's online book: its chapters come one by one from the book server
// through the app's online-novel reader (formats.m17k.MTxtNovelReader).
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class M17kPlainTxtBook extends ReadBook {
    M17kPlainTxtBook(long id, ZLFile file) {
        super(id, file);
    }

    @Override
    protected BasicChapterReader createReader(FBReaderApp app) throws Exception {
        // The online reader is the app's own class beside the engine; it is found by name so that the
        // engine builds without it.
        return (BasicChapterReader) Class.forName("org.geometerplus.fbreader.formats.m17k.MTxtNovelReader")
                .getConstructor(FBReaderApp.class, ZLFile.class).newInstance(app, File);
    }
}
