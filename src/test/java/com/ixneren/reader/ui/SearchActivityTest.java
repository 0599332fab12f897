/*
 * Tests the search home screen: hot words and hot books from the server, the spinning change
 * button, the saved search history and what each tap opens. open() taps a view and reads the next
 * intent the application started, giving the keywords for a result screen or the start_url for a
 * web page, so every check compares strings. Each test calls controller.setup() itself, after any
 * server change such as stopping it.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.reader.ui.widget.LabelsView;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The search home against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * JUnit makes a new instance for each test method, so every test gets its own controller;
     * activity is set only once setup has run.
     */
    private final ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class);
    private SearchActivity activity;


    /**
     * Takes the oldest intent the application started and removes it, or null when none is left;
     * SearchResultActivityTest uses it too.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Taps the view and returns the screen it opens: the keyword of a result screen, else the page URL. */
    private String open(View v) {
        // The tap must start an activity; a result screen is told apart from a web page by its
        // class name.
        v.performClick();
        Intent intent = next();
        return intent.getComponent().getClassName().endsWith("SearchResultActivity")
                ? intent.getStringExtra("keywords") : intent.getStringExtra("start_url");
    }

    private String search(String keyword) {
        ((EditText) view(R.id.common_title_search)).setText(keyword);
        // Types the word into the title search box and taps the right-hand button.
        return open(view(R.id.common_title_right));
    }

    @Test
    public void homeShowsWordsAndHotBooksAndOpensThem() throws Exception {
        activity = controller.setup().get();
        // With no saved searches the history block is gone.
        assertEquals(View.GONE, view(R.id.rl_search_history).getVisibility());
        // The online and hot-top blocks show only once the server has answered.
        assertTrue(waitFor(() -> view(R.id.rl_search_online).isShown() && view(R.id.rl_hot_top).isShown()));

        RecyclerView grid = (RecyclerView) view(R.id.rv_hot_top);
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("青云问道", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_book_title)).getText().toString());
        // The second hot book opens the detail page of book 10004.
        assertTrue(open(grid.getChildAt(1)).contains("/h5/book/detail?bookid=10004"));

        LabelsView words = (LabelsView) view(R.id.lv_online_labels);
        view(R.id.ll_search_change).performClick();
        // The change tap starts rotateAnimator, which must stop once new words arrive; six labels
        // then show.
        assertTrue(activity.rotateAnimator.isRunning());
        assertTrue(waitFor(() -> !activity.rotateAnimator.isRunning()));
        assertEquals(6, words.getChildCount());
        // A hot word searches for itself; a book title opens the book.
        List<String> hotWords = Arrays.asList("修仙", "长安", "星际", "美食", "老龙", "灯塔", "书院", "穿越");
        for (int i = 0; i < words.getChildCount(); i++) {
            String word = ((TextView) words.getChildAt(i)).getText().toString(), opened = open(words.getChildAt(i));
            assertTrue(word + " -> " + opened, hotWords.contains(word) ? opened.equals(word) : opened.contains("bookid="));
        }
    }

    @Test
    public void searchesAreKeptNewestFirstUntilCleared() throws Exception {
        activity = controller.setup().get();
        ((EditText) view(R.id.common_title_search)).setText(" 长安 ");
        ((EditText) view(R.id.common_title_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("长安", next().getStringExtra("keywords"));
        search("星海");
        // Searching a word again moves it to the front rather than adding a second copy: two
        // labels, newest first.
        search("长安");
        ((EditText) view(R.id.common_title_search)).setText("  ");
        view(R.id.common_title_right).performClick();
        // Blank text starts no search and adds nothing to the history.
        assertNull(next());
        // Pausing and resuming makes the screen show the history before it is read.
        controller.pause().resume();

        LabelsView labels = (LabelsView) view(R.id.lv_history_labels);
        assertTrue(view(R.id.rl_search_history).isShown());
        assertEquals(2, labels.getChildCount());
        assertEquals("长安", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("星海", open(labels.getChildAt(1)));

        // Deleting the history and resuming hides the history block.
        view(R.id.iv_history_delete).performClick();
        controller.pause().resume();
        assertEquals(View.GONE, view(R.id.rl_search_history).getVisibility());
    }

    @Test
    public void serverDownHidesTheServerBlocksAndStopsTheChangeSpin() throws Exception {
        // Stopped before setup, so every request from the screen fails.
        rule.server.stop();
        activity = controller.setup().get();
        view(R.id.ll_search_change).performClick();
        // The change spin must stop on failure too, and both server blocks stay hidden.
        assertTrue(waitFor(() -> !activity.rotateAnimator.isRunning()));
        assertEquals(View.GONE, view(R.id.rl_search_online).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_hot_top).getVisibility());
    }

    @Test
    public void aSecondChangeTapBeforeTheAnswerLeavesNoSpinBehind() throws Exception {
        activity = controller.setup().get();
        view(R.id.ll_search_change).performClick();
        ObjectAnimator first = activity.rotateAnimator;
        view(R.id.ll_search_change).performClick();
        // A second tap before the answer must stop the first animator, not leave it spinning, and
        // the animator now in the field must end as well.
        assertFalse(first.isRunning());
        assertTrue(waitFor(() -> !activity.rotateAnimator.isRunning()));
    }
}
