/*
 * Exercises ReadActivity against the test book server. It covers opening server books, chapter
 * prefetch and download, page turns, unpaid and ad chapters, and the shelf prompt on leaving. It
 * also covers bookmarks made by pulling the page, the contents drawer, notes, and local epub and
 * txt books. Most steps go through the Reader helpers and Host.waitFor, since chapters load on the
 * app's task threads. Tests read state through singletons such as ChapterCache, BookShelfManager
 * and VolumeManager, and through private fields by reflection.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Reader.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.dialog.ConfirmDialog;
import com.cysanor.common.task.TaskExecutor;
import com.ixneren.generalize.views.ReadChapterInsetView;
import com.ixneren.generalize.views.ReadGeneralizeBannerView;
import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadNavigator;
import com.ixneren.reader.ui.widget.ReadGuidePopup;
import com.ixneren.reader.ui.widget.VolumeAndMarkView;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase.BookType;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * Gives the tests rule.server, which several of them stop to run with the server down.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();

    @After
    public void close() {
        // JUnit runs this after every test, passed or failed, so readers opened by one test do not
        // carry into the next.
        closeAll();
    }

    @Test
    public void opensAServerBookAtItsFirstChapterAndPrefetchesTheNextThree() throws Exception {
        open(book("10002", BookType.Type_IxneRen), null);
        assertEquals("1", chapterId());
        assertTrue(text().startsWith("长安的雨下到第三夜"));
        // Opening at chapter 1 should prefetch 2, 3 and 4. Only 4 is waited for; 2 and 3 are then
        // checked without waiting.
        assertTrue(waitFor(() -> ChapterCache.hasChapter("10002", "4")));
        assertTrue(ChapterCache.hasChapter("10002", "2") && ChapterCache.hasChapter("10002", "3"));
    }

    @Test
    public void twoPrefetchesQueuedOneAfterTheOtherEachFetchTheirOwnChapters() throws Exception {
        // Opening at chapter 4 leaves chapter 2 uncached, which the next line confirms before the
        // queue is set up.
        open(book("10006", BookType.Type_IxneRen), chapter("4"));
        assertFalse(ChapterCache.hasChapter("10006", "2"));
        List<Chapter> chapters = reader().getChapters();
        // the app's threads are busy meanwhile, so both prefetches wait in the queue
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            TaskExecutor.getInstance().execute(new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... none) {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the pool thread still sees the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            });
        }
        // Two successes in a row, each of which should queue a prefetch. The final wait expects
        // both chapters 2 and 3 fetched once the latch opens, so the second request must not
        // replace the first.
        reader().readChapterSuccess(chapters.get(0));
        reader().readChapterSuccess(chapters.get(2));
        // Releases all four blocking tasks at once.
        busy.countDown();
        assertTrue(waitFor(() -> ChapterCache.hasChapter("10006", "2") && ChapterCache.hasChapter("10006", "3")));
    }

    @Test
    public void aMissingChapterIsDownloadedBeforeItIsShownAndBackTurnsToThePreviousOne() throws Exception {
        open(book("10002", BookType.Type_IxneRen), null);
        waitFor(() -> ChapterCache.hasChapter("10002", "4"));
        // Removing chapter 2's file means the next turn has to download it before it can show it.
        assertTrue(ChapterCache.getChapterFile("10002", "2").delete());
        turn(true);
        // Waits for both the chapter id and a laid-out page before the text is read.
        assertTrue(waitFor(() -> "2".equals(chapterId()) && app().BookTextView.hasPage()));
        assertTrue(text().startsWith("桥下的妇人说"));
        assertTrue(ChapterCache.hasChapter("10002", "2"));
        // Turning back lands on chapter 1, which is still cached.
        turn(false);
        assertTrue(waitFor(() -> "1".equals(chapterId()) && text().startsWith("长安的雨")));
    }

    @Test
    public void theFirstPageSaysSoAndPastTheLastChapterComeRecommendations() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        turn(false);
        // On the first page of the first chapter, a backward turn only shows a toast.
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        // The first reader is finished before the same book is opened again.
        a.finish();
        ReadActivity b = open(book("10002", BookType.Type_IxneRen), chapter("4")).get();
        // Turning forward from chapter 4, the book's last, opens the recommendations page on the
        // web screen.
        turn(true);
        Intent next = started(b);
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The recommend URL sits somewhere in the extras, so the test searches the Bundle's text
        // form.
        assertTrue(next.getExtras().toString().contains("/h5/book/recommend?bookid=10002"));
    }

    @Test
    public void reopeningABookReturnsToWhereItWasLeft() throws Exception {
        ActivityController<ReadActivity> c = open(book("10002", BookType.Type_IxneRen), chapter("3"));
        // Taking the reader through pause, stop and destroy before reopening is what lets the
        // second open return to chapter 3.
        c.pause().stop().destroy();
        open(book("10002", BookType.Type_IxneRen), null);
        assertEquals("3", chapterId());
    }

    @Test
    public void withTheServerDownAMissingChapterShowsItsFailureTips() throws Exception {
        open(book("10002", BookType.Type_IxneRen), null);
        waitFor(() -> ChapterCache.hasChapter("10002", "4"));
        ChapterCache.getChapterFile("10002", "2").delete();
        // Stopped after the prefetch, and after chapter 2's file is removed, so only that chapter
        // cannot be fetched.
        rule.server.stop();
        turn(true);
        assertTrue(waitFor(() -> "2".equals(chapterId())));
        // The chapter shows its failure tips in place of a page.
        assertTrue(app().BookTextView.needPainTips(reader().getReadingChapter()));
        assertFalse(app().BookTextView.hasPage());
    }

    @Test
    public void withTheServerDownTheNavigatorOpensNoReader() throws Exception {
        rule.server.stop();
        ReadNavigator.getInstance().startRead(RuntimeEnvironment.getApplication(), book("10003", BookType.Type_IxneRen), null, null);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        // No reader is started when the book cannot be loaded.
        assertNull(started(null));
    }

    @Test
    public void aSecondReadRequestTellsTheFirstCallerItsLoadWasDropped() throws Exception {
        List<String> told = new ArrayList<>();
        ReadNavigator.getInstance().startRead(RuntimeEnvironment.getApplication(), book("10002", BookType.Type_IxneRen), null, ok -> told.add("first " + ok));
        // The second request comes before the first has loaded; the first caller must hear false
        // and the second true.
        ReadNavigator.getInstance().startRead(RuntimeEnvironment.getApplication(), book("10006", BookType.Type_IxneRen), null, ok -> told.add("second " + ok));
        assertTrue(waitFor(() -> told.size() == 2));
        assertTrue(told.toString(), told.contains("first false") && told.contains("second true"));
    }

    @Test
    public void anUnpaidChapterShowsItsTipsAndOpensThePayPage() throws Exception {
        // Turning forward from chapter 3 of book 10001 reaches chapter 4, the unpaid one.
        ReadActivity a = open(book("10001", BookType.Type_IxneRen), chapter("3")).get();
        turn(true);
        Intent pay = started(a);
        assertNotNull(pay);
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("4", chapterId());
        assertTrue(app().BookTextView.needPainTips(reader().getReadingChapter()));
        // The unpaid chapter is not written to the cache.
        assertFalse(ChapterCache.hasChapter("10001", "4"));
    }

    @Test
    public void anAdChapterBringsTheInsetBetweenChaptersAndTheBanner() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), chapter("2")).get();
        // insetAd is private and read by reflection; once it is set, the inset ad is ready for the
        // next turn.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(a, "insetAd") != null));
        turn(true);
        assertTrue(waitFor(() -> "3".equals(chapterId())));
        ViewGroup root = (ViewGroup) a.findViewById(R.id.root_view);
        // The inset is added as the root's last child, so it lies above the page.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ReadChapterInsetView);
        ViewGroup banners = (ViewGroup) a.findViewById(R.id.read_group_view);
        // Exactly one banner, and of the banner view type.
        assertTrue(banners.getChildCount() == 1 && banners.getChildAt(0) instanceof ReadGeneralizeBannerView);
    }

    @Test
    public void leavingABookNotOnTheShelfAsksToAddIt() throws Exception {
        ShelfItemBook book = book("10002", BookType.Type_IxneRen);
        ReadActivity a = open(book, null).get();
        a.onBackPressed();
        // Lets the prompt appear; the reader must still be open while it asks.
        idle(300);
        assertFalse(a.isFinishing());
        // The right confirm button both adds the book to the shelf and closes the reader.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_right).performClick();
        idle(300);
        assertTrue(BookShelfManager.getInstance().isOnShelf(book));
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingABookOnTheShelfClosesWithoutAsking() throws Exception {
        ShelfItemBook book = book("10003", BookType.Type_IxneRen);
        // With the book already on the shelf, back closes at once and no dialog is shown.
        BookShelfManager.getInstance().addBook(book);
        ReadActivity a = open(book, null).get();
        a.onBackPressed();
        idle(300);
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFirstBookShowsTheReadingGuideOnceAndATapClosesIt() throws Exception {
        ActivityController<ReadActivity> c = open(book("10002", BookType.Type_IxneRen), null);
        // The guide appears when the window gains focus, not at setup.
        c.windowFocusChanged(true);
        android.widget.PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof ReadGuidePopup && guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());
        // Losing and regaining focus must not make a new guide; the same popup stays the latest
        // one.
        c.windowFocusChanged(false).windowFocusChanged(true);
        assertSame(guide, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** Drags the page down by dy pixels and lets go, as a finger does. */
    static void pull(ReadActivity a, int dy) {
        // Events go to the decor view so the whole view tree handles them.
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The press starts at x 270, y 200, and the moves follow in 40-pixel steps. With dy 120,
        // for example, the moves land at 240, 280 and 320 and the release at 320. All events share
        // one timestamp.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 200, 0));
        for (int y = 240; y <= 200 + dy; y += 40) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 270, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 270, 200 + dy, 0));
        // Lets what the release set off run before the caller checks.
        idle(500);
    }

    @Test
    public void pullingThePageFarDownAddsABookmarkThereAndAgainRemovesIt() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        // A 120-pixel pull is too short to add a mark; 600 adds one, and a second 600 on the same
        // page removes it.
        pull(a, 120);
        assertTrue(app().Model.getAllBookmarks().isEmpty());
        pull(a, 600);
        assertEquals(1, app().getCurrentView().getBookmarksInCurPage().size());
        // The mark's tag is "1", the chapter the page belongs to.
        assertEquals("1", app().Model.getAllBookmarks().get(0).getTag());
        pull(a, 600);
        assertTrue(app().Model.getAllBookmarks().isEmpty());
    }

    /** The list views of the contents drawer: chapters, then bookmarks. */
    static List<ListView> drawerLists(ReadActivity a) throws Exception {
        // Opens the menu and taps its first item to bring up the drawer.
        a.toggleMenu();
        idle(300);
        ((ViewGroup) a.findViewById(R.id.menu_main_item_layout)).getChildAt(0).performClick();
        idle(500);
        List<ListView> lists = new ArrayList<>();
        collect(a.findViewById(R.id.lift_slide_view), lists);
        // The chapter list fills in later, so the wait is for it to have rows.
        waitFor(() -> lists.get(0).getAdapter().getCount() > 0);
        return lists;
    }

    /**
     * Walks depth first in child order and does not descend into a ListView once found.
     */
    static void collect(View v, List<ListView> out) {
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theContentsDrawerJumpsToAChapterAndToABookmark() throws Exception {
        ActivityController<ReadActivity> c = open(book("10002", BookType.Type_IxneRen), null);
        ReadActivity a = c.get();
        pull(a, 600);
        List<ListView> lists = drawerLists(a);
        // The book has four chapters.
        assertEquals(4, lists.get(0).getAdapter().getCount());
        // Row 2 is the third chapter. The tap starts an intent, which is handed back to the
        // running reader through newIntent.
        shadowOf(lists.get(0)).performItemClick(2);
        c.newIntent(started(a));
        assertTrue(waitFor(() -> "3".equals(chapterId()) && text().startsWith("师父早已告老")));
        lists = drawerLists(a);
        // Switches the drawer to its bookmark tab, found by its text.
        click(a.findViewById(R.id.lift_slide_view), a.getString(R.string.txt_mark));
        ListView marks = lists.get(1);
        assertTrue(waitFor(() -> marks.getAdapter().getCount() == 1));
        shadowOf(lists.get(1)).performItemClick(0);
        // The mark made on chapter 1's first page leads back there.
        c.newIntent(started(a));
        assertTrue(waitFor(() -> "1".equals(chapterId()) && text().startsWith("长安的雨")));
    }

    @Test
    public void aBookmarkDeletedFromTheContentsLeavesThePageSoTheNextPullAddsOne() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        pull(a, 600);
        List<ListView> lists = drawerLists(a);
        click(a.findViewById(R.id.lift_slide_view), a.getString(R.string.txt_mark));
        ListView marks = lists.get(1);
        assertTrue(waitFor(() -> marks.getAdapter().getCount() == 1));
        // The long click is called directly, with no row view; position 0 is the only mark.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        idle(300);
        // The left confirm button is the one that deletes.
        IndexShelfTest.dialog(a, ConfirmDialog.class).getView().findViewById(R.id.common_confirm_left).performClick();
        assertEquals(0, marks.getAdapter().getCount());
        // The deletion also clears the current page's marks; otherwise the next pull would remove
        // a mark rather than add one.
        assertTrue(app().getCurrentView().getBookmarksInCurPage().isEmpty());
        a.closeVolumeDrawer();
        idle(500);
        pull(a, 600);
        // The toast confirms an add, not a removal.
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app().Model.getAllBookmarks().size());
    }

    /**
     * No closeEntry: putNextEntry closes the previous entry, and the stream's close finishes the
     * last one.
     */
    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    @Test
    public void anEpubOpenedFromOutsideReadsItsSpineChapterByChapterAndAMarkLeadsBack() throws Exception {
        File epub = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "山居.epub");
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" "
                + "\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            entry(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists b before a, but the spine orders a then b; chapters must follow
            // the spine.
            entry(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                    + "<item id=\"b\" href=\"text/b.xhtml\"/><item id=\"a\" href=\"text/a.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
            // The first chapter takes its name from title. The second has an empty title and is
            // expected under its h2 text. The nbsp and amp entities must come out as a no-break
            // space and an ampersand, with tags dropped.
            entry(zip, "OEBPS/text/a.xhtml", head + "<head><title>第一章 入山</title></head><body><h1>入山</h1>"
                    + "<p>山路&nbsp;弯弯&amp;曲曲，</p>\n<p><b>云</b>深不知处。</p></body></html>");
            entry(zip, "OEBPS/text/b.xhtml", head + "<head><title></title></head><body><h2>下山</h2><p>雨停了。</p></body></html>");
        }
        // FlashActivity gets a VIEW intent on the file, as if from another app, and that starts
        // the reader.
        build(FlashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub)).setClass(RuntimeEnvironment.getApplication(), FlashActivity.class));
        ReadActivity a = build(ReadActivity.class, Host.started(ReadActivity.class)).get();
        assertTrue(waitFor(() -> app().BookTextView.hasPage()));
        assertEquals("第一章 入山", reader().getReadingChapter().getName());
        // The h1 text runs straight into the paragraphs with no separator.
        assertTrue(text().startsWith("入山山路\u00a0弯弯&曲曲，云深不知处。"));
        turn(true);
        assertTrue(waitFor(() -> text().contains("雨停了。")));
        assertEquals("下山", reader().getReadingChapter().getName());
        pull(a, 600);
        turn(false);
        // Spine chapters are numbered from 0, so the first is "0" and the second "1".
        assertTrue(waitFor(() -> "0".equals(chapterId())));
        List<ListView> lists = drawerLists(a);
        click(a.findViewById(R.id.lift_slide_view), a.getString(R.string.txt_mark));
        ListView marks = lists.get(1);
        assertTrue(waitFor(() -> marks.getAdapter().getCount() == 1));
        // The mark was made on the second chapter, so tapping it must return there.
        shadowOf(marks).performItemClick(0);
        assertTrue(waitFor(() -> "1".equals(chapterId()) && text().startsWith("下山")));
    }

    @Test
    public void readsALocalTxtBookChapterByChapter() throws Exception {
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "夜航.txt");
        try (FileOutputStream o = new FileOutputStream(txt)) {
            // Encoded in GB18030, not UTF-8; the two heading lines are expected as chapter names,
            // with the text under each as its content.
            o.write("第一章 起航\n船在夜里离开了港口。\n第二章 灯塔\n远处的灯塔亮了一整夜。\n".getBytes("GB18030"));
        }
        open(book(txt.getPath(), BookType.Type_Txt), null);
        assertTrue(text().startsWith("船在夜里离开了港口"));
        turn(true);
        assertTrue(waitFor(() -> text().startsWith("远处的灯塔")));
        assertEquals("第二章 灯塔", reader().getReadingChapter().getName());
    }

    @Test
    public void aLocalTxtThatVanishedShowsTheErrorPage() throws Exception {
        File gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.txt");
        ReadNavigator.getInstance().startRead(RuntimeEnvironment.getApplication(), book(gone.getPath(), BookType.Type_Txt), null, null);
        build(ReadActivity.class, started(null));
        // The file was never created; myTipsText is private and read by reflection.
        assertTrue(waitFor(() -> "书籍文件不存在".equals(ReflectionHelpers.getField(app().BookTextView, "myTipsText"))));
        assertFalse(app().BookTextView.hasPage());
    }

    /** Opens 长安夜雨, selects a sentence by a long press and opens the note editor with this text. */
    private android.app.Dialog noteEditor(String text) throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        View page = a.findViewById(R.id.main_view);
        long t = SystemClock.uptimeMillis();
        // Down, then 700 ms of idle, then up at the same spot at t + 700, as a long press on the
        // sentence there.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 80, 0));
        idle(700);
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 150, 80, 0));
        // Finds the note entry among the selection menu's views by its text.
        assertTrue(click(a.findViewById(R.id.root_view), "笔记"));
        idle(300);
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        ((TextView) editor.findViewById(R.id.txt_comment_edit)).setText(text);
        return editor;
    }

    @Test
    public void aNoteOnTheSelectedSentenceIsSavedOnTheServerAndMarkedOnThePage() throws Exception {
        android.app.Dialog editor = noteEditor("雨夜开篇");
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> !app().Model.getAllNotes().isEmpty()));
        BookReadNote note = app().Model.getAllNotes().get(0);
        assertTrue(note.bookContent.endsWith("。") && text().contains(note.bookContent));
        // An id not starting with "l" is what this test takes as the id given by the server.
        assertFalse(note.note_Id.startsWith("l"));
        // The note is also in the local database under the same id.
        assertEquals("雨夜开篇", GlobalApp.getInstance().getDataHelper().getReadNoteDao().queryForId(note.note_Id).noteContent);
    }

    @Test
    public void theContentsPanelSetUpAgainAfterItsReleaseHoldsOnePager() throws Exception {
        ReadActivity a = open(book("10002", BookType.Type_IxneRen), null).get();
        drawerLists(a);
        VolumeAndMarkView panel = (VolumeAndMarkView) a.findViewById(R.id.lift_slide_view);
        // Releasing and setting up again must not leave a second pager.
        panel.releaseViews();
        panel.setupViews(a);
        assertEquals(1, panel.getChildCount());
    }

    @Test
    public void aNoteIsStillSavedWhenItsEditorClosesBeforeTheSaveRuns() throws Exception {
        android.app.Dialog editor = noteEditor("雨夜开篇");
        List<Runnable> saves = new ArrayList<>();
        // Collects the save's runnable instead of running it, so the editor can close first.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        editor.findViewById(R.id.btn_save).performClick();
        // Restores the default executor so that later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        editor.findViewById(R.id.btn_cancel).performClick();
        idle(300);
        // The save runs only now, after the editor has been dismissed.
        saves.forEach(Runnable::run);
        assertTrue(waitFor(() -> !app().Model.getAllNotes().isEmpty()));
        BookReadNote note = app().Model.getAllNotes().get(0);
        assertEquals("雨夜开篇", GlobalApp.getInstance().getDataHelper().getReadNoteDao().queryForId(note.note_Id).noteContent);
    }

    @Test
    public void aReaderClosedWithoutBackStopsHearingOfTheContents() throws Exception {
        ActivityController<ReadActivity> c = open(book("10002", BookType.Type_IxneRen), null);
        // Both fields are private and read by reflection; the list is held directly, so later
        // removals show through it.
        Object listener = ReflectionHelpers.getField(c.get(), "shelfListener");
        List<?> listeners = ReflectionHelpers.getField(com.ixneren.reader.ui.util.VolumeManager.get(), "listeners");
        assertTrue(listeners.contains(listener));
        // Destroying the reader without a back press must still unregister its listener.
        c.pause().stop().destroy();
        assertFalse(listeners.contains(listener));
    }
}
