/*
 * Tests the chapter list screen for a book. show builds the activity and waits until the list
 * fills or the empty view shows the load-fail text, so a single helper covers both success and
 * failure. With BookServerRule serving chapters, tapping a row opens the reader at that chapter
 * and closes the list. A local .txt file is split into chapters without the server, and stopping
 * the server leaves an empty list with the failure text.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookCategoryActivityTest {
    @Rule
    public BookServerRule rule = new BookServerRule();

    @After
    public void close() {
        closeAll();
    }

    /**
     * Returns on either outcome; Host.waitFor gives up after 500 steps of 100 ms of looper time,
     * and the caller's assertions then report what went wrong.
     */
    static BookCategoryActivity show(ShelfItemBook book) throws InterruptedException {
        BookCategoryActivity a = build(BookCategoryActivity.class,
                BookCategoryActivity.newIntent(RuntimeEnvironment.getApplication(), book, null)).get();
        ListView list = (ListView) a.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter().getCount() > 0 || ((TextView) a.findViewById(R.id.txt_empty_view)).getText().toString().equals(a.getString(R.string.txt_load_fail)));
        return a;
    }

    @Test
    public void tappingAChapterOpensTheReaderThereAndCloses() throws Exception {
        BookCategoryActivity a = show(book("10002", BookType.Type_IxneRen));
        ListView list = (ListView) a.findViewById(R.id.content_view);
        assertEquals(4, list.getAdapter().getCount());
        // Position 1 is the second row, so the reader is expected to start at chapter id "2".
        shadowOf(list).performItemClick(1);
        Intent read = started(a);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("2", ((IxnerenBookReadStartData) read.getSerializableExtra("StartReadDataKey")).getChapterId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsTheChaptersOfALocalTxt() throws Exception {
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "灯塔.txt");
        try (FileOutputStream o = new FileOutputStream(txt)) {
            // The expected count of 3 matches the three heading lines 序章, 第一章 灯 and 第二章 塔; the
            // body lines between them add no entries.
            o.write("序章\n海。\n第一章 灯\n光。\n第二章 塔\n石。\n".getBytes("UTF-8"));
        }
        BookCategoryActivity a = show(book(txt.getPath(), BookType.Type_Txt));
        ListView list = (ListView) a.findViewById(R.id.content_view);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void withTheServerDownTheListSaysItFailed() throws Exception {
        // Stopped before show, so the first request already fails and show's wait ends on the
        // load-fail text.
        rule.server.stop();
        BookCategoryActivity a = show(book("10004", BookType.Type_IxneRen));
        assertEquals(0, ((ListView) a.findViewById(R.id.content_view)).getAdapter().getCount());
        assertEquals(a.getString(R.string.txt_load_fail), ((TextView) a.findViewById(R.id.txt_empty_view)).getText().toString());
    }
}
