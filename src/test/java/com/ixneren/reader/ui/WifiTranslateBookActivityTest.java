package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cysanor.common.AppPaths;
import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WifiTranslateBookActivityTest {

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void servesTheUploadPageAndPutsAnUploadedTxtOnTheShelf() throws Exception {
        ActivityController<WifiTranslateBookActivity> controller =
                Robolectric.buildActivity(WifiTranslateBookActivity.class).setup();
        View address = controller.get().findViewById(R.id.txt_host_addr);
        for (int i = 0; i < 100 && address.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, address.getVisibility());

        String page = read(new URL("http://localhost:8668/").openStream());
        assertTrue(page.contains("multipart/form-data"));

        String boundary = "----wifiTest";
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8668/").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = post.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"三体.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n第一章 科学边界\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();

        File saved = new File(AppPaths.rootPath + "/wifi/uploaded/三体.txt");
        assertTrue(saved.exists());
        ShelfItemBook book = BookShelfManager.getInstance().findBook(saved.getAbsolutePath());
        assertNotNull(book);
        assertEquals("三体", book.getName());
        assertEquals(IBookbase.BookType.Type_Txt, book.getBookType());
        controller.pause();
    }
}
