/*
 * Runs the splash screen through its start paths, with the BookServerRule server behind it. A
 * first launch shelves bundled books and shows a promotion before the guide. A later launch
 * reaches home even with the server stopped. Missing storage ends in a dialog and a close.
 * ACTION_VIEW intents for a local .txt file, a download link and an H5 link each shelve a book.
 * Waits go through Host.waitFor and Host.started, which step the main looper's clock while
 * background work finishes.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Host.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.PrefsHelper;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.manager.ReaderCacheManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The splash: the first start, the later ones, and the links and files it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<FlashActivity> start(Intent intent) {
        return Robolectric.buildActivity(FlashActivity.class, intent).setup();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * The class is set explicitly so the link reaches FlashActivity directly and not through
     * intent resolution.
     */
    private Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, FlashActivity.class);
    }

    /**
     * Reads the book id the reader was started with from the StartReadDataKey extra.
     */
    private static String bookOpened(Intent read) {
        return ((IxnerenBookReadStartData) read.getSerializableExtra("StartReadDataKey")).getShelfBook().getBookId();
    }

    @Test
    public void firstStartShelvesBundledBooksShowsPromotionThenGuide() throws Exception {
        FlashActivity splash = start(launcher()).get();
        ViewGroup promotion = splash.findViewById(R.id.flash_ad_layout_view);

        // The promotion view getting children shows the promotion was shown; the guide start and
        // the shelved books are then checked after it.
        assertTrue(waitFor(() -> promotion.getChildCount() > 0));
        assertNotNull(started(FirstGuideActivity.class));
        assertTrue(splash.isFinishing());
        assertNotNull(BookShelfManager.getInstance().findBook("10001"));
        assertNotNull(BookShelfManager.getInstance().findBook("10002"));
        assertTrue(new File(ChapterCache.getBookDir("10001"), ChapterCache.VOLUME_FILE).isFile());
    }

    @Test
    public void laterStartWithServerDownStillOpensHome() throws Exception {
        // Storing verCode1 before launch makes this run the later start path, not the first-start
        // path of the previous test.
        PrefsHelper.getInstance().putString("verCode1", "1");
        rule.server.stop();

        FlashActivity splash = start(launcher()).get();

        assertNotNull(started(IndexActivity.class));
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.flash_ad_layout_view)).getChildCount());
    }

    @Test
    public void withoutStorageTellsTheUserAndCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FlashActivity splash = start(launcher()).get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txt_sdcard_no_use), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Advances the clock by 6 s so that any delayed close after the dialog has run. The
        // app-level check then shows no screen was started at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localTxtFileIsShelvedAndOpened() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "春江.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write("春江潮水连海平");
        }
        // The book id is the file path, and the shelf name is the file name without ".txt".
        start(view(Uri.fromFile(file).toString()));

        Intent read = started(ReadActivity.class);
        assertEquals(file.getPath(), bookOpened(read));
        assertEquals(IBookbase.BookType.Type_Txt, BookShelfManager.getInstance().findBook(file.getPath()).getBookType());
        assertEquals("春江", BookShelfManager.getInstance().findBook(file.getPath()).getName());
    }

    @Test
    public void downloadLinkShelvesBookAndDownloadsItsFirstChapters() throws Exception {
        ChapterDownloadManager service = Robolectric.setupService(ChapterDownloadManager.class);
        // Robolectric does not bind real services, so the shadow hands the set-up service's binder
        // to any bindService call for ChapterDownloadManager.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
                service.onBind(null));
        start(view("androidchineseall://download?bookid=10003&downloadchapterCount=2&bookName=星海归途"));

        // Waits for chapter 2 and for the download state to clear. With downloadchapterCount=2,
        // chapters 1 and 2 are expected in the cache and chapter 3 is not.
        assertTrue(waitFor(() -> ChapterCache.hasChapter("10003", "2") && ChapterDownloadManager.getState("10003") == null));
        assertTrue(ChapterCache.hasChapter("10003", "1"));
        assertFalse(ChapterCache.hasChapter("10003", "3"));
        assertEquals("星海归途", BookShelfManager.getInstance().findBook("10003").getName());
    }

    @Test
    public void h5LinkKeepsTheLoginTokenAndOpensTheBook() throws Exception {
        // The session is given null avatar info first. The link carries token t-1, and after the
        // cache refresh the session is expected to become logged in within the wait.
        AppSession.getInstance().saveAvatarInfo(null);
        start(view("androidchineseallh5://h5?bookid=10002&bookname=长安夜雨&token=t-1"));

        assertEquals("10002", bookOpened(started(ReadActivity.class)));
        assertEquals("长安夜雨", BookShelfManager.getInstance().findBook("10002").getName());
        ReaderCacheManager.getInstance().refresh();
        assertTrue(waitFor(() -> AppSession.getInstance().isLoggedIn()));
    }
}
