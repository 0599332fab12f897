/*
 * Opens IndexActivity's rank tab against the rule's server and reads the rendered rank pages
 * through their views. Each page in the pager is recognised by the text of the first row in its
 * left sub-rank list. count turns that page's book list into an adapter size, or -1 while anything
 * is missing, so waitFor can poll until the asynchronous loads land. The tests cover paging by
 * scrolling, switching sub-ranks and titles, retry after a failed load, empty or absent rank data,
 * and rebuilding the fragment's view. Some tests swap the server, either for one built with answer
 * or for a fresh BookServer after the rule's server is stopped.
 */
package com.ixneren.reader.ui.fragment;

import static com.ixneren.reader.ui.SearchActivityTest.next;
import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.SearchResultActivityTest.answer;
import static com.ixneren.reader.ui.SearchResultActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.ixneren.reader.ui.IndexActivity;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import bookserver.BookServer;

/** The rank tab as the home opens it, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * Set by openRankTab and used by close to take the activity through pause, stop and destroy.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity home;
    /**
     * Extra server started by answer in some tests; it is null otherwise and is stopped after each
     * test.
     */
    private HttpServer other;

    /** The home is closed, so it no longer gets the app's messages. */
    @After
    public void close() {
        // Destroying the home here also lets the loop in anEmptyOrMissingRankListShowsNoPage start
        // a fresh activity on each pass.
        controller.pause().stop().destroy();
        if (other != null) {
            other.stop(0);
        }
    }

    private void openRankTab() {
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        home = controller.get();
        // Clicking the rank tab opens the rank fragment, which is found later under the tag
        // "RANK".
        home.findViewById(R.id.index_tab_paihang).performClick();
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    /** The list (left sub-ranks, or right books) of the rank page whose first sub-rank is given. */
    private RecyclerView list(String firstSubRank, boolean books) {
        ViewGroup pager = (ViewGroup) view(R.id.vp_content);
        // A page whose left list has no rows yet cannot match, so null comes back until the
        // sub-ranks are drawn.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView left = (RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_left_title);
            if (left.getChildCount() > 0 && text(left.getChildAt(0)).equals(firstSubRank)) {
                return books ? rows(pager.getChildAt(i).findViewById(R.id.rv_right_content)) : left;
            }
        }
        return null;
    }

    private int count(String firstSubRank) {
        RecyclerView books = view(R.id.vp_content) == null ? null : list(firstSubRank, true);
        // Returns -1 while the pager, the matching page or its adapter is absent, so a condition
        // such as count(...) == 5 simply stays false instead of throwing.
        return books == null || books.getAdapter() == null ? -1 : books.getAdapter().getItemCount();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void scrollToEnd(String firstSubRank) {
        // Scrolling up 300 px first means the long scroll down always moves the list, even when it
        // already rests at the bottom. The 50 ms idle then lets the scroll callbacks run on the
        // main looper.
        list(firstSubRank, true).scrollBy(0, -300);
        list(firstSubRank, true).scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void eachRankIsListedPageByPageAndOpensABook() throws Exception {
        openRankTab();
        // The first page of the first sub-rank holds 5 books; scrolling to the end adds a second
        // page, for 7.
        assertTrue(waitFor(() -> count("总人气") == 5));
        RecyclerView strip = (RecyclerView) view(R.id.rv_horizontal_title);
        // The strip holds three rank titles, and the first is drawn in the selected colour.
        assertEquals(3, strip.getChildCount());
        TextView first = (TextView) strip.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("人气榜", text(first));
        assertEquals(home.getResources().getColor(R.color.rank_horizontal_title_selected_color), first.getCurrentTextColor());
        RecyclerView books = list("总人气", true);
        assertEquals("青云问道", text(books.getChildAt(0).findViewById(R.id.tv_title)));
        assertEquals("98620", text(books.getChildAt(0).findViewById(R.id.tv_hot_num)));
        scrollToEnd("总人气");
        assertTrue(waitFor(() -> count("总人气") == 7));

        // A sub-rank lists its own books from page 1.
        list("总人气", false).getChildAt(1).performClick();
        assertTrue(waitFor(() -> count("总人气") == 2));
        assertEquals("龙城旧事", text(books.getChildAt(1).findViewById(R.id.tv_title)));
        books.getChildAt(1).performClick();
        // Clicking a book starts a page whose start_url carries the book id and the pft value.
        assertTrue(next().getStringExtra("start_url").contains("bookid=10005&pft=1889"));

        // A title moves the pager; past the first rank the home's menu may not slide.
        strip.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) view(R.id.vp_content)).getCurrentItem());
        // Selecting the third title moves the pager to item 2, and RankFragment then reports
        // sliding as not allowed.
        assertFalse(((RankFragment) home.getSupportFragmentManager().findFragmentByTag("RANK")).isSlidingAllowed());
        assertTrue(waitFor(() -> count("最近更新") == 5));
    }

    @Test
    public void aFailedLoadShowsRetry() throws Exception {
        // With the server stopped before the tab opens, the failure view shows and the title strip
        // stays hidden.
        rule.server.stop();
        openRankTab();
        assertTrue(waitFor(() -> view(R.id.rl_loading_failure) != null && view(R.id.rl_loading_failure).isShown()));
        assertFalse(view(R.id.rv_horizontal_title).isShown());
        // A new server is started and the app is pointed at its URL, so the retry click can load
        // the three titles.
        rule.server = BookServer.start();
        CommonParams.setServerUrl(rule.server.url());
        view(R.id.tv_reset_loading).performClick();
        assertTrue(waitFor(() -> ((ViewGroup) view(R.id.rv_horizontal_title)).getChildCount() == 3));
        assertFalse(view(R.id.rl_loading_failure).isShown());
    }

    @Test
    public void aPageThatFailsOrComesEmptyCanBeLoadedLater() throws Exception {
        openRankTab();
        assertTrue(waitFor(() -> count("总人气") == 5));
        // First the content path answers with null data, then other is stopped so the request
        // fails; in both cases the count stays at 5. Once the app points back at the rule's
        // server, a further scroll still loads the second page.
        other = answer("/api/rank/content", "null");
        scrollToEnd("总人气");
        assertTrue(waitFor(() -> count("总人气") == 5));
        other.stop(0);
        scrollToEnd("总人气");
        assertTrue(waitFor(() -> count("总人气") == 5));
        CommonParams.setServerUrl(rule.server.url());
        scrollToEnd("总人气");
        assertTrue(waitFor(() -> count("总人气") == 7));
    }

    @Test
    public void anEmptyOrMissingRankListShowsNoPage() throws Exception {
        // Two bodies are tried, an empty data array and no data field at all; both must give an
        // empty pager and no titles.
        for (String data : new String[] {"{\"data\":[]}", "{}"}) {
            if (controller != null) {
                close();
            }
            other = answer("/api/rank/titles", data);
            openRankTab();
            assertTrue(waitFor(() -> view(R.id.vp_content).isShown()));
            assertEquals(0, ((ViewPager) view(R.id.vp_content)).getAdapter().getCount());
            assertEquals(0, ((ViewGroup) view(R.id.rv_horizontal_title)).getChildCount());
        }
    }

    @Test
    public void theRankTabShowsItsPagesAgainWhenItsViewIsMadeAnew() throws Exception {
        openRankTab();
        assertTrue(waitFor(() -> count("总人气") == 5));
        android.support.v4.app.FragmentManager fm = home.getSupportFragmentManager();
        RankFragment rank = (RankFragment) fm.findFragmentByTag("RANK");
        // Detaching and attaching with commitNow destroys and recreates the fragment's view
        // synchronously. The new view must show the same pages and titles again.
        fm.beginTransaction().detach(rank).commitNow();
        fm.beginTransaction().attach(rank).commitNow();
        assertTrue(waitFor(() -> count("总人气") == 5));
        assertEquals(3, ((ViewGroup) view(R.id.rv_horizontal_title)).getChildCount());
    }

    @Test
    public void aTappedSubRankIsHighlighted() throws Exception {
        openRankTab();
        assertTrue(waitFor(() -> count("总人气") == 5));
        RecyclerView left = list("总人气", false);
        left.getChildAt(1).performClick();
        assertTrue(waitFor(() -> count("总人气") == 2));
        int selected = home.getResources().getColor(R.color.rank_horizontal_title_selected_color);
        assertEquals(selected, ((TextView) left.getChildAt(1).findViewById(R.id.tv_left_name)).getCurrentTextColor());
        // Only the tapped row takes the selected colour; the first row no longer has it.
        assertFalse(selected == ((TextView) left.getChildAt(0).findViewById(R.id.tv_left_name)).getCurrentTextColor());
    }
}
