/*
 * Seeds the read-note table with three notes, two for book 10001 and one for 10002, then opens
 * MyReadNotesActivity for 10001. It checks that the list holds only that book's notes, ordered
 * newest by lastUpateDate first, and that the screen is titled with the book's name.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.db.DataHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReadNotesActivityTest {

    /**
     * Only id, book, note text and date vary between the seeded rows; the quoted book text is the
     * same for all.
     */
    private static BookReadNote note(String id, String bookId, String text, long date) {
        BookReadNote note = new BookReadNote();
        note.note_Id = id;
        note.bookId = bookId;
        note.noteContent = text;
        note.bookContent = "原文";
        note.lastUpateDate = date;
        return note;
    }

    @Test
    public void listsTheBooksNotesNewestFirst() throws Exception {
        // Uses the shared ORMLite helper so the rows land in the same database the activity reads
        // later.
        DataHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DataHelper.class);
        helper.getReadNoteDao().create(note("n1", "10001", "旧的笔记", 1000L));
        helper.getReadNoteDao().create(note("n2", "10001", "新的笔记", 2000L));
        helper.getReadNoteDao().create(note("n3", "10002", "别的书", 3000L));
        // Released before the activity starts, so the helper's reference count is back to where it
        // was.
        OpenHelperManager.releaseHelper();
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId("10001");
        book.setName("青云问道");

        MyReadNotesActivity activity = Robolectric.buildActivity(MyReadNotesActivity.class,
                MyReadNotesActivity.createIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_read_notes);
        // n3 belongs to book 10002, so only n1 and n2 count.
        assertEquals(2, list.getAdapter().getCount());
        // n2 has date 2000 against n1's 1000, so it comes first.
        assertEquals("新的笔记", ((BookReadNote) list.getAdapter().getItem(0)).noteContent);
        assertEquals("青云问道", activity.getTitle().toString());
    }
}
