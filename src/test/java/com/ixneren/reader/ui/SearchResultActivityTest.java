/*
 * Tests the search result screen: a hit, the filter popup, a no-hit list of suggested books loaded
 * page by page, a failed search with retry, and the first-time guide popup. open() builds the
 * activity from SearchResultActivity.newIntent, gives it window focus and finds the inner
 * RecyclerView. count() reads that list's adapter, and tests wait on it because results arrive
 * after the request. The app's server address lives in CommonParams; restartServer() and answer()
 * point it elsewhere, and a test points it back to the rule's server before retrying.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.SearchActivityTest.next;
import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import bookserver.BookServer;

/** Search results against the book server stand-in: a hit, a filter, a no-hit, a failure. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchResultActivity activity;
    private RecyclerView rows;

    private void open(String keywords) {
        activity = Robolectric.buildActivity(SearchResultActivity.class, SearchResultActivity.newIntent(app, keywords))
                .setup().windowFocusChanged(true).get();
        rows = rows(activity.findViewById(R.id.rv_search_result));
    }

    /** The rows of an EasyRecyclerView. */
    public static RecyclerView rows(View list) {
        // Returns the first direct child that is a RecyclerView; the view passed in must contain
        // one.
        for (int i = 0; ; i++) {
            if (((ViewGroup) list).getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) ((ViewGroup) list).getChildAt(i);
            }
        }
    }

    private int count() {
        // -1 means no adapter has been set yet, which is told apart from an empty list's 0.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    private String text(int row, int id) {
        // The row is a position among the children laid out on screen, not an adapter position.
        return text(rows.getChildAt(row).findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void scrollToEnd() {
        // Scrolling up first makes the long scroll down a real move even when the list already
        // sits at its end, so reaching the end is reported again and the next page is asked for;
        // the 50 ms idle lets that request start.
        rows.scrollBy(0, -300);
        rows.scrollBy(0, 10000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private void restartServer() {
        // Starts a fresh server, keeps it on the rule and points the app at its URL.
        rule.server = BookServer.start();
        CommonParams.setServerUrl(rule.server.url());
    }

    /** Points the app at a server that answers the path with this data (and nothing else). */
    public static HttpServer answer(String path, String data) throws Exception {
        // Port 0 lets the system pick a free loopback port.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext(path, ex -> {
            // The data is put into the reply unchanged, so "null" gives
            // {"error_code":"0","data":null}; paths with no context get HttpServer's 404.
            byte[] body = ("{\"error_code\":\"0\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        CommonParams.setServerUrl("http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort());
        return other;
    }

    @Test
    public void aHitListsTheBookAndOpensItsDetailPage() throws Exception {
        open("长安");
        assertTrue(waitFor(() -> count() == 1));
        assertEquals("长安夜雨", text(0, R.id.tv_title));
        assertEquals("苏晚舟", text(0, R.id.tv_author));
        // Once results are in, the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        rows.getChildAt(0).performClick();
        // Tapping the row opens the detail page for book 10002.
        assertTrue(next().getStringExtra("start_url").contains("bookid=10002&pft=1011"));
    }

    @Test
    public void aFilterSearchesAgainAndIsRefusedAfterANoHit() throws Exception {
        open("长安");
        assertTrue(waitFor(() -> count() == 1));
        View filterButton = activity.findViewById(R.id.common_title_right);
        filterButton.performClick();
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) filter.getContentView();
        assertTrue(waitFor(() -> items.getChildCount() == 3));
        assertEquals("书籍名", text(items.getChildAt(1).findViewById(R.id.tv_title)));
        // The current data list is kept so the wait below ends only when a new search has replaced
        // it.
        List<?> hit = ((BaseEasyAdapter<?>) rows.getAdapter()).getData();
        items.getChildAt(1).performClick();
        assertTrue(waitFor(() -> ((BaseEasyAdapter<?>) rows.getAdapter()).getData() != hit));
        assertEquals(1, count());
        // Filtering by book title still finds the one hit, and the popup closes.
        assertFalse(filter.isShowing());

        filterButton.performClick();
        // Reopened, the popup shows the chosen item in the selected colour.
        assertTrue(waitFor(() -> ((TextView) items.getChildAt(1).findViewById(R.id.tv_title)).getCurrentTextColor()
                == app.getResources().getColor(R.color.search_filter_selected_text_color)));
        items.getChildAt(2).performClick();
        // No author is called 长安: the suggested books replace the hit.
        assertTrue(waitFor(() -> count() == 5));
        filterButton.performClick();
        // After a no-hit the filter is refused with a toast and the popup stays closed.
        assertEquals("搜索无结果,不能进行筛选喔", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isShowing());
    }

    @Test
    public void aNoHitShowsTheHeaderOverSuggestedBooksPageByPage() throws Exception {
        open("无此书");
        // Six rows: the no-hit header first, then the suggested books.
        assertTrue(waitFor(() -> count() == 6));
        assertEquals(app.getString(R.string.search_no_exact_result), text(rows.getChildAt(0)));
        assertEquals("青云问道", text(1, R.id.tv_title));
        scrollToEnd();
        // Reaching the end loads the next page, so the list grows to 8.
        assertTrue(waitFor(() -> count() == 8));
        scrollToEnd();
        scrollToEnd();
        // Further scrolls find no more pages, and the last child shows the no-more text.
        assertEquals(app.getString(R.string.easy_list_no_more),
                text(rows.getChildAt(rows.getChildCount() - 1)));
        // The child above that footer is the last book, 10006.
        rows.getChildAt(rows.getChildCount() - 2).performClick();
        assertTrue(next().getStringExtra("start_url").contains("bookid=10006&"));
    }

    @Test
    public void aFailedSearchShowsRetry() throws Exception {
        rule.server.stop();
        open("长安");
        View failure = activity.findViewById(R.id.rl_loading_failure);
        // With the server down the failure view shows and the latest dialog is closed.
        assertTrue(waitFor(failure::isShown));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        restartServer();
        // After the restart, the retry button loads the hit.
        activity.findViewById(R.id.tv_reset_loading).performClick();
        assertTrue(waitFor(() -> count() == 1));
        assertFalse(failure.isShown());
    }

    @Test
    public void aPageThatComesEmptyOrFailsCanBeAskedForAgain() throws Exception {
        open("无此书");
        assertTrue(waitFor(() -> count() == 6));
        // The next page is answered with null data, so the list stays at 6 rows.
        HttpServer other = answer("/api/search", "null");
        scrollToEnd();
        assertTrue(waitFor(() -> count() == 6));
        other.stop(0);
        // With that server stopped the next page fails and the failure view shows.
        scrollToEnd();
        View failure = activity.findViewById(R.id.rl_loading_failure);
        assertTrue(waitFor(failure::isShown));
        // Back on the rule's server, retry loads the page and the list reaches 8.
        CommonParams.setServerUrl(rule.server.url());
        activity.findViewById(R.id.tv_reset_loading).performClick();
        assertTrue(waitFor(() -> count() == 8));
        assertFalse(failure.isShown());
    }

    @Test
    public void theGuideShowsOnTheFirstResultScreenOnly() {
        open("长安");
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        // The guide shows on the first result screen, and a tap on it closes it.
        assertTrue(guide.isShowing());
        guide.getContentView().performClick();
        assertFalse(guide.isShowing());
        open("星海");
        // A second result screen shows no new popup: the latest one is still the first guide.
        assertEquals(guide, shadowOf(app).getLatestPopupWindow());
    }
}
