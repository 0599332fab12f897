/*
 * Checks the Wi-Fi transfer screen by talking to its HTTP server on localhost port 8668, as a
 * browser would. open waits until the host address view is visible, which the tests take as the
 * sign that the server is listening. upload posts a hand-built multipart body with a single file
 * part. onShelf then looks the file up on the shelf by the absolute path an upload is expected to
 * be saved under.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.cysanor.common.AppPaths;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Wi-Fi transfer: the page is served on port 8668 while the screen is resumed; uploads go onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class WifiTranslateBookActivityTest {
    @Rule
    public BookServerRule rule = new BookServerRule();
    private static final String HOST = "http://localhost:8668/";

    private ActivityController<WifiTranslateBookActivity> open() throws Exception {
        ActivityController<WifiTranslateBookActivity> controller = Robolectric.buildActivity(WifiTranslateBookActivity.class).setup();
        View address = controller.get().findViewById(R.id.txt_host_addr);
        waitFor(() -> address.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, address.getVisibility());
        return controller;
    }

    private static void upload(String name, String body) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(HOST).openConnection();
        post.setDoOutput(true);
        // The boundary named here must match the --b0 delimiters written in the body.
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = post.getOutputStream()) {
            // One part: delimiter, headers, a blank line, the content, then the closing --b0--
            // line; the filename sets the saved file's name and so its shelf entry.
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n" + body + "\r\n--b0--\r\n").getBytes("UTF-8"));
        }
        // Reading the status and closing the response finish the exchange, so the upload is
        // handled before onShelf looks for it.
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();
    }

    private static ShelfItemBook onShelf(String name) {
        // Uploads are expected under the wifi/uploaded folder of the app's root path, looked up by
        // absolute path.
        return BookShelfManager.getInstance().findBook(new File(AppPaths.rootPath + "/wifi/uploaded/" + name).getAbsolutePath());
    }

    @Test
    public void servesTheUploadPageAndPutsAnUploadedTxtOnTheShelf() throws Exception {
        ActivityController<WifiTranslateBookActivity> controller = open();
        try (InputStream page = new URL(HOST).openStream()) {
            // The \A delimiter makes Scanner return the whole page as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("multipart/form-data"));
        }
        upload("三体.txt", "第一章 科学边界");
        ShelfItemBook book = onShelf("三体.txt");
        // The shelf name drops the extension, and the type follows it.
        assertEquals("三体", book.getName());
        assertEquals(IBookbase.BookType.Type_Txt, book.getBookType());
        controller.pause();
    }

    @Test
    public void epubGoesOnTheShelfAndThePausedScreenServesNothing() throws Exception {
        ActivityController<WifiTranslateBookActivity> controller = open();
        upload("Walden.EPUB", "PK");
        // The two-byte body is enough for the upload to be listed as an EPUB; the upper-case
        // extension is still recognised.
        ShelfItemBook book = onShelf("Walden.EPUB");
        assertEquals("Walden", book.getName());
        assertEquals(IBookbase.BookType.Type_Epub, book.getBookType());
        controller.pause();
        // Once paused, the server must refuse connections; reaching fail means it still answered.
        try {
            new URL(HOST).openStream().close();
            fail("still serving");
        } catch (IOException expected) {
        }
    }
}
