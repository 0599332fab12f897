// Stand-in for the reading engine's local book: a TXT file on the device, split into chapters.
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.TxtChapterReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class MTxtBook extends ReadBook {
    MTxtBook(long id, ZLFile file) {
        super(id, file);
    }

    @Override
    protected BasicChapterReader createReader(FBReaderApp app) {
        return new TxtChapterReader(app, File);
    }
}
