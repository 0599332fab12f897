/*
 * Robolectric tests drive the home screen's shelf the way a user would. Each test first puts books
 * on the shelf through the shelf manager with shelve, then builds the screen with home, which
 * waits until the grid has laid out at least four children. The helpers find tiles by name, tap
 * them through the grid's item click, replay a long press and finger moves as touch events for
 * drags, and read dialogs by their class-name tag and started screens from the application shadow.
 * The built controller is kept in the static home field so that tearDown, which the other test
 * class also calls, can close it and release the shelf and database before the next test.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBookShelfGridView;
import com.ixneren.net.ChapterCache;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.DeleteBookDialog;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.PrefsHelper;
import com.ixneren.reader.ui.util.ShelfStatHelper;
import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItem;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The home screen's shelf: grid and update check, opening books, select mode, drag and groups, adding books. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class IndexShelfTest {
    /**
     * Milliseconds in one day, used to set a book's ntime a whole number of days back from a fixed
     * base time.
     */
    static final long DAY = 86400000L;

    /**
     * Supplies the server that rule.server refers to; stopping it is how tests make the server
     * unreachable.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();
    /**
     * Static so the other test class can build or read the same controller and reuse this
     * tearDown; null when no screen was built.
     */
    static ActivityController<IndexActivity> home;

    /** The app's end: the home screen closes (the app lets go of its parts) and the process's database goes. */
    @After
    public void tearDown() {
        // The controller is walked through pause, stop and destroy in lifecycle order, and the
        // field is cleared so a later test that never builds a screen does not close this one
        // twice.
        if (home != null) {
            home.pause().stop().destroy();
            home = null;
        }
        // clearSelection is called statically, so the selection is not tied to the destroyed
        // activity; clearing it keeps one test's select mode out of the next.
        BookshelfManager.clearSelection();
        // Tests below call release before getShelfItems to read back what was kept, so here it
        // ends this test's use of the shelf singleton.
        BookShelfManager.getInstance().release();
        // Releases the ORMLite helper so the next test opens the database afresh.
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
    }


    /**
     * Adds a book straight to the shelf manager without going through the screen. ntime is stored
     * as its decimal string, so 0 becomes "0". The returned book lets tests pass it on to
     * createGroup.
     */
    static ShelfItemBook shelve(IBookbase.BookType type, String id, String name, long ntime) {
        ShelfItemBook book = new ShelfItemBook(type);
        book.setBookId(id);
        book.setName(name);
        book.setNtime(String.valueOf(ntime));
        BookShelfManager.getInstance().addBook(book, true);
        return book;
    }

    /** The home screen as on any start after the first: the shelf tab. */
    static IndexActivity home() throws InterruptedException {
        // A launch time of 1 marks this as a later start; the first-start test in the other class
        // builds the activity without it and lands on the boutique tab.
        PrefsHelper.getInstance().setLaunchTime(1);
        home = Robolectric.buildActivity(IndexActivity.class).setup();
        // setup alone does not wait for the grid to fill. The wait needs more than three children
        // and a fourth child with a width, the child that the add-book test taps as getChildAt(3).
        waitFor(() -> grid(home.get()).getChildCount() > 3 && grid(home.get()).getChildAt(3).getWidth() > 0);
        return home.get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The pull-to-refresh wrapper holds the real grid, and getRefreshableView unwraps it.
     */
    static BookshelfGridView grid(Activity a) {
        return (BookshelfGridView) ((PullToRefreshBookShelfGridView) a.findViewById(R.id.bookshelf_pull_gridview))
                .getRefreshableView();
    }

    /**
     * Only children that are attached now are searched, so a tile that is gone or not yet laid out
     * reads as null; tests wait on that to see a removal. Children of other view classes are
     * skipped.
     */
    static BookshelfItemView tile(BookshelfGridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (v instanceof BookshelfItemView && name.equals(((BookshelfItemView) v).getShelfItem().getName())) {
                return (BookshelfItemView) v;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first view of the type, the view itself included, or
     * null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Goes through performItemClick with the tile's adapter position, then idles the main looper
     * so posted work, such as showing a dialog or starting a screen, has run before the test
     * checks.
     */
    static void tap(BookshelfGridView grid, View tile) {
        grid.performItemClick(tile, grid.getPositionForView(tile), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one event at fx of at's width and half its height. Subtracting root's window location
     * gives root's own coordinates, which dispatchTouchEvent expects. For example, root at (0,100)
     * and at at (40,300), 80 wide and 120 high, with fx 0.5: x = 40 + 40 = 80 and y = 300 - 100 +
     * 60 = 260.
     */
    static void touch(View root, int action, View at, float fx) {
        int[] r = new int[2], v = new int[2];
        root.getLocationInWindow(r);
        at.getLocationInWindow(v);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v[0] - r[0] + at.getWidth() * fx,
                v[1] - r[1] + at.getHeight() / 2f, 0));
    }

    /** A long press on the tile, the finger moved to target (fx of its width) and lifted: a drag. */
    static void drag(IndexActivity a, BookshelfGridView grid, View tile, View target, float fx) {
        // The down event goes first so the grid knows where the finger is when the long click
        // starts.
        View root = a.findViewById(R.id.index_main_layout);
        touch(root, MotionEvent.ACTION_DOWN, tile, 0.5f);
        AdapterView.OnItemLongClickListener l = grid.getOnItemLongClickListener();
        // The long click is invoked on the grid's listener directly rather than by holding a timed
        // press.
        l.onItemLongClick(grid, tile, grid.getPositionForView(tile), 0);
        // The 100 ms idle lets the drag begin before the finger moves. The move is sent twice and
        // followed by a 300 ms idle so the hover over target can settle before the lift. With
        // target set to the tile itself and fx 0.5 the finger never leaves the tile, which the
        // tests use to enter select mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(root, MotionEvent.ACTION_MOVE, target, fx);
        touch(root, MotionEvent.ACTION_MOVE, target, fx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(root, MotionEvent.ACTION_UP, target, fx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Dialogs are found by their class name used as the fragment tag. The cast is unchecked, and
     * null comes back when no such dialog is shown.
     */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity a, Class<T> type) {
        return (T) a.getFragmentManager().findFragmentByTag(type.getName());
    }

    /** The screen started last (its class name), with the values it was given. */
    static String started() throws InterruptedException {
        // Waits for a start to be recorded, then takes it off the queue, so each call sees the
        // next start. The result is the class name followed by each extra's value, or empty when
        // nothing started.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        StringBuilder s = new StringBuilder(next == null ? "" : next.getComponent().getClassName());
        // Values follow the bundle's key set order, which is not fixed, so tests check only the
        // class-name prefix.
        for (String key : next == null || next.getExtras() == null ? new java.util.HashSet<String>() : next.getExtras().keySet()) {
            s.append(' ').append(next.getExtras().get(key));
        }
        return s.toString();
    }

    @Test
    public void gridShowsBooksAndPullToRefreshBadgesNewChapters() throws Exception {
        // The book's ntime is two days before the base time; the badge text checked below comes
        // from a refresh against the rule's server.
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 1717200000000L - 2 * DAY);
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        assertNotNull(tile(grid, "青云问道"));
        // Before any refresh the count badge is hidden.
        assertEquals(View.GONE, tile(grid, "青云问道").findViewById(R.id.wgt_bookshelf_item_num_view).getVisibility());

        ((PullToRefreshBookShelfGridView) a.findViewById(R.id.bookshelf_pull_gridview)).setRefreshing();
        // setRefreshing starts the update check, and the toast marks it finished. The badge may
        // still be updating after the toast, hence the second wait.
        assertTrue(waitFor(() -> "书架更新完成".equals(ShadowToast.getTextOfLatestToast())));
        TextView badge = (TextView) tile(grid, "青云问道").findViewById(R.id.wgt_bookshelf_item_num_view);
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("更新2章", badge.getText().toString());
    }

    @Test
    public void pullToRefreshEndsWhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before the screen starts, so the refresh fails; the spinner must
        // still stop, and no badge may show.
        rule.server.stop();
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 1717200000000L - 2 * DAY);
        IndexActivity a = home();
        PullToRefreshBookShelfGridView pull = (PullToRefreshBookShelfGridView) a.findViewById(R.id.bookshelf_pull_gridview);
        pull.setRefreshing();
        assertTrue(waitFor(() -> !pull.isRefreshing()));
        assertFalse(tile(grid(a), "青云问道").findViewById(R.id.wgt_bookshelf_item_num_view).isShown());
    }

    @Test
    public void headerSpansTheGridAboveTheBooksAndKeepsTickingThroughShelfReloads() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0);
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        // The header row is the parent of the sign-in layout. Both must span the grid's full
        // width, and the first tile must start below the header.
        View header = (View) a.findViewById(R.id.index_sign_in_rlyt).getParent();
        assertEquals(grid.getWidth(), header.getWidth());
        assertEquals(grid.getWidth(), a.findViewById(R.id.index_sign_in_rlyt).getWidth());
        assertTrue(tile(grid, "青云问道").getTop() >= header.getHeight());
        View notice = a.findViewById(R.id.index_header_notice);
        // The notice keeps its current item in its tag, so a non-null tag means it has content to
        // show.
        assertTrue(waitFor(() -> notice.isShown() && notice.getTag() != null));

        // Adding a book reloads the shelf. After a further 3.5 s the tag must be a different
        // object, which shows the reload did not stop the notice from moving on.
        shelve(IBookbase.BookType.Type_IxneRen, "10002", "长安夜雨", 0);
        assertTrue(waitFor(() -> tile(grid, "长安夜雨") != null));
        Object shown = notice.getTag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNotSame(shown, notice.getTag());
    }

    @Test
    public void tappingABookOpensItInTheReader() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0);
        IndexActivity a = home();
        tap(grid(a), tile(grid(a), "青云问道"));
        // Only the class-name prefix is checked, since the extras follow it.
        assertTrue(started().startsWith(ReadActivity.class.getName()));
    }

    @Test
    public void expiringCopyrightAsksFirstAndContinuingStopsAsking() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10006", "江南书院", 0);
        // sync runs before the screen starts, so the book's shelf status is in place when it is
        // tapped; for this book the tap asks first.
        ShelfStatHelper.sync();
        IndexActivity a = home();
        tap(grid(a), tile(grid(a), "江南书院"));
        com.cysanor.common.dialog.ConfirmDialog confirm = dialog(a, com.cysanor.common.dialog.ConfirmDialog.class);
        assertTrue(((TextView) confirm.getView().findViewById(R.id.common_confirm_message)).getText().toString().contains("2024-12-31"));
        // The reader must not start until the question is answered.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // The left button continues. Afterwards getBookInfoMesg for the book is null, so the
        // question is not asked again.
        confirm.getView().findViewById(R.id.common_confirm_left).performClick();
        assertTrue(started().startsWith(ReadActivity.class.getName()));
        assertNull(BookShelfManager.getInstance().getBookInfoMesg("10006"));
    }

    @Test
    public void txtBookWhoseFileIsGoneIsOfferedForRemovalWithTheOtherLostOnes() throws Exception {
        // Three text books: gone and lost point at files that do not exist, and kept points at one
        // created here.
        File dir = app().getFilesDir();
        File kept = new File(dir, "kept.txt");
        kept.createNewFile();
        shelve(IBookbase.BookType.Type_Txt, new File(dir, "gone.txt").getPath(), "gone", 0);
        shelve(IBookbase.BookType.Type_Txt, new File(dir, "lost.txt").getPath(), "lost", 0);
        shelve(IBookbase.BookType.Type_Txt, kept.getPath(), "kept", 0);
        IndexActivity a = home();
        // Tapping a missing file opens the removal dialog instead of the reader. Confirming it
        // removes every book whose file is missing, not only the tapped one, so just kept is left.
        tap(grid(a), tile(grid(a), "gone"));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        DialogFragment remove = dialog(a, com.ixneren.reader.ui.dialog.UnusedBookDeleteDialog.class);
        // The delete-cache box is ticked before OK.
        remove.getView().findViewById(R.id.rv3_cb_delete_cache).performClick();
        remove.getView().findViewById(R.id.rv3_ok).performClick();
        assertTrue(waitFor(() -> tile(grid(a), "lost") == null && tile(grid(a), "gone") == null));
        assertNotNull(tile(grid(a), "kept"));
        assertEquals(1, BookShelfManager.getInstance().getShelfBooks().size());
    }

    @Test
    public void selectModeShowsDetailsDownloadsAndDeletesWithCache() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0);
        shelve(IBookbase.BookType.Type_IxneRen, "10002", "长安夜雨", 0);
        // A chapter file for book 10001 is created so the test can show that deleting with cache
        // removes it.
        File cache = ChapterCache.getChapterFile("10001", "1");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        View book = tile(grid, "青云问道");
        // Dragging a tile onto itself enters select mode with that book checked and the left title
        // button offering select all.
        drag(a, grid, book, book, 0.5f);
        TextView left = (TextView) a.findViewById(R.id.common_title_left_text);
        assertEquals("全选", left.getText().toString());
        assertTrue(((android.widget.CheckBox) tile(grid, "青云问道").findViewById(R.id.wgt_bookshelf_item_checkbox)).isChecked());
        TextView delete = (TextView) a.findViewById(R.id.index_select_opt_delete_btn);
        assertEquals("删除(1)", delete.getText().toString());

        a.findViewById(R.id.index_select_opt_detail_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookDetailDialog detail = dialog(a, BookDetailDialog.class);
        // One book is selected, so the details count reads 1/1.
        assertEquals("1/1", ((TextView) detail.getView().findViewById(R.id.book_detail_count_tv)).getText().toString());
        detail.dismiss();

        a.findViewById(R.id.index_select_opt_download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog's right button starts the download service.
        dialog(a, com.cysanor.common.dialog.ConfirmDialog.class).getView().findViewById(R.id.common_confirm_right).performClick();
        // Other services may have been started as well, so those without a book id extra are
        // skipped until the download for 10001 turns up.
        Intent download = shadowOf(app()).getNextStartedService();
        while (download != null && download.getStringExtra(com.ixneren.content.ChapterDownloadManager.EXTRA_BOOK_ID) == null) {
            download = shadowOf(app()).getNextStartedService();
        }
        assertEquals("10001", download.getStringExtra(com.ixneren.content.ChapterDownloadManager.EXTRA_BOOK_ID));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its command is run by hand.
        Robolectric.buildService(com.ixneren.content.ChapterDownloadManager.class, download).create().startCommand(0, 1);
        assertTrue(waitFor(() -> "《青云问道》下载完成".equals(ShadowToast.getTextOfLatestToast())));

        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeleteBookDialog confirm = dialog(a, DeleteBookDialog.class);
        // With delete cache ticked, deleting removes the tile and the chapter file, leaves the
        // other book, and ends select mode with its menu hidden.
        confirm.getView().findViewById(R.id.rv3_cb_delete_cache).performClick();
        confirm.getView().findViewById(R.id.rv3_ok).performClick();
        assertTrue(waitFor(() -> tile(grid, "青云问道") == null));
        assertFalse(cache.exists());
        assertNotNull(tile(grid, "长安夜雨"));
        assertFalse(BookshelfManager.isSelectMode());
        assertEquals(View.GONE, a.findViewById(R.id.index_select_opt_menu_widget).getVisibility());
    }

    @Test
    public void draggingReordersOrGroupsBooksAndTheShelfKeepsIt() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10003", "星海归途", 0);
        shelve(IBookbase.BookType.Type_IxneRen, "10002", "长安夜雨", 0);
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0);
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        // fx 0.9 drops near the right edge of the 长安夜雨 tile, which reorders instead of grouping:
        // 青云问道 ends up right after it.
        drag(a, grid, tile(grid, "青云问道"), tile(grid, "长安夜雨"), 0.9f);
        // release before getShelfItems makes the list reflect what the drag stored rather than the
        // screen's current state.
        BookShelfManager.getInstance().release();
        List<ShelfItem> items = BookShelfManager.getInstance().getShelfItems();
        assertEquals("长安夜雨", items.get(0).getName());
        assertEquals("青云问道", items.get(1).getName());

        // fx 0.5 drops on the middle of the tile, which merges 星海归途 and 长安夜雨 into one group at the
        // front, with 青云问道 next.
        drag(a, grid, tile(grid, "星海归途"), tile(grid, "长安夜雨"), 0.5f);
        BookShelfManager.getInstance().release();
        items = BookShelfManager.getInstance().getShelfItems();
        assertTrue(items.get(0) instanceof ShelfGroup);
        assertEquals(2, ((ShelfGroup) items.get(0)).getData().size());
        assertEquals("青云问道", items.get(1).getName());
    }

    @Test
    public void groupPanelSelectsAllRenamesByItsRulesAndClosesOnATapOutside() throws Exception {
        BookShelfManager shelf = BookShelfManager.getInstance();
        // A group of one book, then a group of two. They show as 分组1 and 分组2 in creation order, so
        // 分组2 is the one holding two books.
        shelf.createGroup(shelve(IBookbase.BookType.Type_IxneRen, "10003", "星海归途", 0));
        shelf.createGroup(shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0),
                shelve(IBookbase.BookType.Type_IxneRen, "10002", "长安夜雨", 0));
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        // Select mode is entered first, so the group panel opened next offers a select-all
        // control.
        drag(a, grid, tile(grid, "分组1"), tile(grid, "分组1"), 0.5f);
        tap(grid, tile(grid, "分组2"));
        ShelfGroupLayout panel = (ShelfGroupLayout) a.findViewById(R.id.index_group_layout);
        assertTrue(panel.isShowing());
        TextView select = (TextView) panel.findViewById(R.id.wgt_group_select_view);
        // Select all checks both books in the group and turns the label into the cancel text.
        select.performClick();
        assertEquals("取消", select.getText().toString());
        assertEquals(2, BookshelfManager.getSelectedCount());

        EditText name = (EditText) panel.findViewById(R.id.wgt_group_name_view);
        // A blank name and then the name of the other group are each refused with a toast; a new
        // name is accepted.
        name.requestFocus();
        View ok = panel.findViewById(R.id.wgt_group_ok_view);
        name.setText(" ");
        ok.performClick();
        assertEquals("分组名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("分组1");
        ok.performClick();
        assertEquals("分组名已存在", ShadowToast.getTextOfLatestToast());
        name.setText("武侠");
        ok.performClick();
        // A click on the panel itself, outside its content, closes it.
        panel.performClick();
        assertFalse(panel.isShowing());
        shelf.release();
        // Read back after release, the renamed group sits at index 1.
        assertEquals("武侠", shelf.getShelfItems().get(1).getName());
    }

    @Test
    public void addTileLeadsToTheStoreWifiTransferAndImportingALocalBook() throws Exception {
        // An empty .txt under Downloads/novels gives the importer exactly one file to list.
        File txt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "novels/斗破苍穹.txt");
        txt.getParentFile().mkdirs();
        new FileOutputStream(txt).close();
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        // Child 3 is the add tile, tapped once for each of three choices. The store choice
        // switches to the boutique tab, so the shelf tab is clicked back before the next round.
        for (int choice : new int[]{R.id.rv3_txt_goto_book_store, R.id.rv3_txt_wifi, R.id.rv3_txt_import_local_book}) {
            tap(grid, grid.getChildAt(3));
            dialog(a, com.ixneren.reader.ui.dialog.AddBookDialog.class).getView().findViewById(choice).performClick();
            if (choice == R.id.rv3_txt_goto_book_store) {
                assertTrue(a.findViewById(R.id.index_tab_jingpin).isSelected());
                a.findViewById(R.id.index_tab_bookshelf).performClick();
            } else if (choice == R.id.rv3_txt_wifi) {
                // started also takes this start off the queue, so the next one read is the
                // importer's.
                assertTrue(started().startsWith(WifiTranslateBookActivity.class.getName()));
            }
        }
        // The import choice comes last, and its start is read directly.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImportLocalBookActivity.class.getName(), pick.getComponent().getClassName());
        // The import screen is built from that same intent and lists the file found on storage.
        ImportLocalBookActivity importer = Robolectric.buildActivity(ImportLocalBookActivity.class, pick).setup().get();
        ListView list = find(importer.getWindow().getDecorView(), ListView.class);
        assertTrue(waitFor(() -> list.getCount() == 1));
        // The import button is reached as the third child of the list's parent; the tile then
        // appears under the file name without its extension.
        list.setItemChecked(0, true);
        ((ViewGroup) list.getParent()).getChildAt(2).performClick();
        assertTrue(waitFor(() -> tile(grid, "斗破苍穹") != null));
    }

    @Test
    public void aGroupTappedAgainRightAfterThePanelClosesStaysOpen() throws Exception {
        BookShelfManager.getInstance().createGroup(shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0),
                shelve(IBookbase.BookType.Type_IxneRen, "10002", "长安夜雨", 0));
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        // The panel is opened, given 400 ms, closed, and the group tapped again at once. After 600
        // ms it must still show the same group, so work left over from the close does not hide the
        // panel that was just reopened.
        tap(grid, tile(grid, "分组1"));
        ShelfGroupLayout panel = (ShelfGroupLayout) a.findViewById(R.id.index_group_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        panel.performClick();
        tap(grid, tile(grid, "分组1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(panel.isShowing());
        assertEquals("分组1", panel.getShelfGroup().getName());
    }

    @Test
    public void anotherTabEndsSelectModeSoTheShelfComesBackPlain() throws Exception {
        shelve(IBookbase.BookType.Type_IxneRen, "10001", "青云问道", 0);
        IndexActivity a = home();
        BookshelfGridView grid = grid(a);
        drag(a, grid, tile(grid, "青云问道"), tile(grid, "青云问道"), 0.5f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.index_select_opt_menu_widget).getVisibility());
        // Going to another tab and back must end select mode: the option menu, title and
        // checkboxes are all hidden again.
        a.findViewById(R.id.index_tab_jingpin).performClick();
        a.findViewById(R.id.index_tab_bookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BookshelfManager.isSelectMode());
        assertEquals(View.GONE, a.findViewById(R.id.index_select_opt_menu_widget).getVisibility());
        assertFalse(a.findViewById(R.id.common_title_text).isShown());
        assertFalse(tile(grid, "青云问道").findViewById(R.id.wgt_bookshelf_item_checkbox).isShown());
    }

    @Test
    public void theOfferToRemoveALostBookStillRemovesItAfterTheScreenIsRebuilt() throws Exception {
        shelve(IBookbase.BookType.Type_Txt, new File(app().getFilesDir(), "gone.txt").getPath(), "gone", 0);
        IndexActivity a = home();
        tap(grid(a), tile(grid(a), "gone"));
        assertNotNull(dialog(a, com.ixneren.reader.ui.dialog.UnusedBookDeleteDialog.class));
        // recreate destroys and rebuilds the activity. The dialog restored into the new activity
        // must still remove the book when OK is pressed.
        home.recreate();
        DialogFragment remove = dialog(home.get(), com.ixneren.reader.ui.dialog.UnusedBookDeleteDialog.class);
        remove.getView().findViewById(R.id.rv3_ok).performClick();
        assertTrue(waitFor(() -> BookShelfManager.getInstance().getShelfBooks().isEmpty()));
    }
}
