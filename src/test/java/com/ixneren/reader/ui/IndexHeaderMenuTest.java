/*
 * Exercises the home screen's shelf header, its sliding side menu and its title bar on a fixed
 * 360×640 dp hdpi screen. Most tests run against the BookServerRule server; one runs against a
 * second local HttpServer. Each test opens home through IndexShelfTest.home, waits with
 * Host.waitFor for asynchronous loads before asserting, and checks started screens through
 * IndexShelfTest.started. After each test, IndexShelfTest's teardown runs on a fresh instance.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.IndexShelfTest.home;
import static com.ixneren.reader.ui.IndexShelfTest.shelve;
import static com.ixneren.reader.ui.IndexShelfTest.started;
import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.generalize.beans.RankBookInfo;
import com.ixneren.reader.ui.dialog.ReceiveSuccessDialog;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.ui.widget.IndexHeaderView;
import com.ixneren.readerapi.beans.IBookbase;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The shelf's header (check-in, novice gift, cover slots, notices), the side menu and the title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class IndexHeaderMenuTest {
    @Rule
    public BookServerRule rule = new BookServerRule();

    @After
    public void tearDown() {
        new IndexShelfTest().tearDown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the side menu's task list with this name. */
    static View row(ListView tasks, String name) {
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row on every call, so the returned view
            // is not the one shown in the list, and each call re-reads the adapter's current data.
            View row = tasks.getAdapter().getView(i, null, tasks);
            if (name.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                // Stores the row's position in a tag under R.id.txt_desc, so a caller can click by
                // position, as the 至尊VIP click does.
                row.setTag(R.id.txt_desc, i);
                return row;
            }
        }
        return null;
    }

    @Test
    public void headerShowsCheckInNoviceGiftCoverSlotsAndNotices() throws Exception {
        IndexActivity a = home();
        // The reward message arrives asynchronously, so waiting for its prefix shows the check-in
        // data has loaded.
        assertTrue(waitFor(() -> text(a, R.id.index_tv_reward_msg).startsWith("今日签到可得")));
        assertEquals("立即签到", text(a, R.id.index_tv_today_signin_status));
        a.findViewById(R.id.index_sign_in_rlyt).performClick();
        assertTrue(started().startsWith(SignInActivity.class.getName()));

        View hot = a.findViewById(R.id.index_header_iv1);
        // The first cover slot is expected to hold an AdBean, whose link URL must appear in the
        // started screen.
        assertTrue(waitFor(() -> hot.isShown() && hot.getTag() instanceof AdBean));
        hot.performClick();
        assertTrue(started().contains(((AdBean) hot.getTag()).getLinkUrl()));
        assertEquals("做任务赚书币", ((TextView) a.findViewById(R.id.index_relyt_3).findViewById(R.id.tv_bookshelf_default)).getText().toString());
        a.findViewById(R.id.index_relyt_3).performClick();
        assertTrue(started().startsWith(TaskWelfareActivity.class.getName()));

        View notice = a.findViewById(R.id.index_header_notice);
        assertTrue(waitFor(() -> notice.isShown() && notice.getTag() != null));
        Object first = notice.getTag();
        // Advancing the clock by 3.5 s is expected to rotate the notice, so its tag becomes a
        // different object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNotSame(first, notice.getTag());

        View gift = a.findViewById(R.id.index_header_count_down_time_view);
        assertTrue(gift.isShown());
        gift.performClick();
        // The gift dialog is found by its class name used as the fragment tag.
        assertTrue(waitFor(() -> a.getFragmentManager().findFragmentByTag(ReceiveSuccessDialog.class.getName()) != null));
    }

    @Test
    public void aCoverSlotWhoseBookIsOnTheShelfOffersARankBookNotOnIt() throws Exception {
        // Shelving book 20001 first makes the cover slot offer a RankBookInfo with a different
        // book id.
        shelve(IBookbase.BookType.Type_IxneRen, "20001", "雾中灯塔", 0);
        IndexActivity a = home();
        View hot = a.findViewById(R.id.index_header_iv1);
        assertTrue(waitFor(() -> hot.getTag() instanceof RankBookInfo));
        String bookId = ((RankBookInfo) hot.getTag()).getBookId();
        assertFalse("20001".equals(bookId));
        hot.performClick();
        assertTrue(started().contains("bookid=" + bookId));
    }

    @Test
    public void sideMenuShowsAccountBalancesTasksWithRedDotsHelpAndSettings() throws Exception {
        IndexActivity a = home();
        a.findViewById(R.id.common_title_left).performClick();
        assertTrue(a.getSlidingMenu().isMenuShowing());
        assertEquals("游客", text(a, R.id.txt_user_name));
        assertTrue(waitFor(() -> "0铜币 / 0代金券".equals(text(a, R.id.txt_user_mony))));
        ListView tasks = (ListView) a.findViewById(R.id.slide_ad_list_content);
        // row is called again inside the condition because each call builds a fresh row from the
        // adapter's latest data.
        assertTrue(waitFor(() -> row(tasks, "每日签到") != null
                && row(tasks, "每日签到").findViewById(R.id.iv_tip).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, row(tasks, "至尊VIP").findViewById(R.id.iv_tip).getVisibility());
        // The position stored by row is used for both position and id of the click.
        int vip = (Integer) row(tasks, "至尊VIP").getTag(R.id.txt_desc);
        tasks.performItemClick(null, vip, vip);
        assertTrue(started().contains("/h5/vip"));

        assertEquals("帮助与反馈", text(a, R.id.tv_help));
        a.findViewById(R.id.rl_help).performClick();
        assertTrue(started().contains("/h5/help"));
        a.findViewById(R.id.rl_setting).performClick();
        assertTrue(started().startsWith(SettingsActivity.class.getName()));
    }

    @Test
    public void withTheServerDownTheMenuFallsBackToItsBundledList() throws Exception {
        // With no server the menu still lists 每日签到, while the sign-in header is hidden.
        rule.server.stop();
        IndexActivity a = home();
        ListView tasks = (ListView) a.findViewById(R.id.slide_ad_list_content);
        assertTrue(waitFor(() -> tasks.getAdapter().getCount() > 0));
        assertNotNull(row(tasks, "每日签到"));
        assertEquals(View.GONE, a.findViewById(R.id.index_sign_in_rlyt).getVisibility());
    }

    @Test
    public void titleBarSearchesShowsTheTaskDotAndTurnsTheDayBack() throws Exception {
        // Setting EYESHIELD before NIGHT makes it the style the day button is expected to return
        // to.
        ReadSettings.setReadStyle(ReadStyle.EYESHIELD);
        ReadSettings.setReadStyle(ReadStyle.NIGHT);
        IndexActivity a = home();
        assertTrue(waitFor(() -> a.findViewById(R.id.common_title_red_dot).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.common_title_action).performClick();
        assertTrue(started().startsWith(SearchActivity.class.getName()));

        View day = a.findViewById(R.id.index_light_btn);
        assertEquals(View.VISIBLE, day.getVisibility());
        day.performClick();
        assertEquals(View.GONE, day.getVisibility());
        assertEquals(ReadStyle.EYESHIELD, ReadSettings.getReadStyle());
    }

    @Test
    public void aTaskCenterAnswerWithoutBottomListOrBalanceKeepsTheMenu() throws Exception {
        // the task centre has no bottom list, the balance no body; the red dots come last
        String center = "{\"left\":[{\"name\":\"任务福利\",\"url\":\"/h5/task\",\"showRedDot\":\"0\"}],"
                + "\"states\":[{\"name\":\"帮助与反馈\",\"location\":\"bottom\",\"state\":\"1\"},"
                + "{\"name\":\"任务福利\",\"location\":\"left\",\"state\":\"1\"}]}";
        // Port 0 lets the system pick a free port on the loopback address, so the test does not
        // clash with the BookServerRule server.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/api/task/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Requests ending in /reddot wait 500 ms before answering, which delays that answer
            // behind the others.
            if (path.endsWith("/reddot")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Requests ending in /coins get a null data body; every other path gets the center
            // JSON. Each reply carries error_code "0".
            byte[] body = ("{\"error_code\":\"0\",\"data\":" + (path.endsWith("/coins") ? "null" : center) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            // Points the app's requests at this server before home is built.
            CommonParams.setServerUrl("http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort());
            IndexActivity a = home();
            ListView tasks = (ListView) a.findViewById(R.id.slide_ad_list_content);
            // The single task row is expected to show its dot; the help row and the balance are
            // expected to be hidden.
            assertTrue(waitFor(() -> tasks.getAdapter().getCount() == 1
                    && row(tasks, "任务福利").findViewById(R.id.iv_tip).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, a.findViewById(R.id.rl_help).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.txt_user_mony).getVisibility());
        } finally {
            // Stops at once, with no wait for open exchanges.
            other.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aHeaderAttachedAgainDrawsNoRecycledCover() throws Exception {
        // NATIVE graphics mode gives real bitmaps, so isRecycled and drawing behave as on a
        // device.
        IndexActivity a = home();
        ImageView hot = (ImageView) a.findViewById(R.id.index_header_iv1);
        View header = (View) hot.getParent();
        // Walks up the parents from the cover image to the header view that owns it.
        while (!(header instanceof IndexHeaderView)) {
            header = (View) header.getParent();
        }
        IndexHeaderView shown = (IndexHeaderView) header;
        // Waits until the header's private hotBitmap field is set, so the cover has been loaded
        // before the detach.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(shown, "hotBitmap") != null));
        ViewGroup parent = (ViewGroup) header.getParent();
        parent.removeView(header);
        // Removing and adding the header detaches and reattaches it, the case where a recycled
        // cover could be drawn.
        parent.addView(header);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((BitmapDrawable) hot.getDrawable()).getBitmap().isRecycled());
        // Drawing onto a real ARGB_8888 canvas fails if any drawn bitmap is recycled; the header
        // needs a nonzero size for createBitmap, which the fixed screen qualifiers provide.
        header.draw(new Canvas(Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
