package com.ixneren.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UnusedBookDeleteDialogTest {

    @After
    public void tearDown() {
        BookShelfManager.getInstance().release();
    }

    private static ShelfItemBook txt(String path) {
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Txt);
        book.setBookId(path);
        book.setName(new File(path).getName());
        BookShelfManager.getInstance().addBook(book, true);
        return book;
    }

    @Test
    public void removesTheBookAndWithTheBoxEveryTxtBookWhoseFileIsGone() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File kept = new File(dir, "kept.txt");
        kept.createNewFile();
        ShelfItemBook gone = txt(new File(dir, "gone.txt").getPath());
        txt(new File(dir, "lost.txt").getPath());
        txt(kept.getPath());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnusedBookDeleteDialog.newInstance(gone).show(host);
        shadowOf(Looper.getMainLooper()).idle();
        UnusedBookDeleteDialog dialog = (UnusedBookDeleteDialog) host.getFragmentManager()
                .findFragmentByTag(UnusedBookDeleteDialog.class.getName());
        dialog.getView().findViewById(R.id.rv3_cb_delete_cache).performClick();
        dialog.getView().findViewById(R.id.rv3_ok).performClick();

        for (int i = 0; i < 100 && BookShelfManager.getInstance().getShelfBooks().size() > 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, BookShelfManager.getInstance().getShelfBooks().size());
        assertNotNull(BookShelfManager.getInstance().findBook(kept.getPath()));
        assertNull(BookShelfManager.getInstance().findBook(gone.getBookId()));

        BookShelfManager.getInstance().release();
        assertEquals(1, BookShelfManager.getInstance().getShelfBooks().size());
    }
}
