package com.ixneren.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.ImportLocalBookActivity;
import com.ixneren.reader.ui.WifiTranslateBookActivity;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddBookDialogTest {

    @After
    public void tearDown() {
        BookShelfManager.getInstance().release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importLocalBookPutsTheTickedFileOnTheShelf() throws Exception {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File txt = new File(download, "novels/斗破苍穹.txt");
        txt.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(txt);
        out.write("第一章".getBytes("UTF-8"));
        out.close();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddBookDialog.newInstance(null).show(host);
        idle();
        AddBookDialog dialog = (AddBookDialog) host.getFragmentManager().findFragmentByTag(AddBookDialog.class.getName());
        dialog.getView().findViewById(R.id.rv3_txt_import_local_book).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImportLocalBookActivity.class.getName(), started.getComponent().getClassName());

        ImportLocalBookActivity screen = Robolectric.buildActivity(ImportLocalBookActivity.class, started).setup().get();
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(20);
            idle();
            list = findList(screen.getWindow().getDecorView());
        }
        assertEquals(1, list.getCount());
        list.setItemChecked(0, true);
        android.view.ViewGroup root = (android.view.ViewGroup) list.getParent();
        root.getChildAt(root.getChildCount() - 1).performClick();

        ShelfItemBook book = BookShelfManager.getInstance().findBook(txt.getAbsolutePath());
        assertNotNull(book);
        assertEquals("斗破苍穹", book.getName());
        assertEquals(IBookbase.BookType.Type_Txt, book.getBookType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storeAndWifiChoicesLeadToTheirPlaces() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] store = {false};
        AddBookDialog.newInstance(new AddBookDialog.OnGotoBookStoreListener() {
            @Override
            public void onGotoBookStore() {
                store[0] = true;
            }
        }).show(host);
        idle();
        AddBookDialog dialog = (AddBookDialog) host.getFragmentManager().findFragmentByTag(AddBookDialog.class.getName());
        dialog.getView().findViewById(R.id.rv3_txt_goto_book_store).performClick();
        assertTrue(store[0]);

        AddBookDialog.newInstance(null).show(host);
        idle();
        dialog = (AddBookDialog) host.getFragmentManager().findFragmentByTag(AddBookDialog.class.getName());
        dialog.getView().findViewById(R.id.rv3_txt_wifi).performClick();
        assertEquals(WifiTranslateBookActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
