/*
 * Exercises the task centre screen against the rule's test server. The tabs come from the server's
 * menu, a task row's button either opens the sign-in screen or claims a reward, and failures show
 * when the server stops or answers with no tasks. firstTask builds the activity, waits until the
 * first pager page has a row and returns that row. Tests that need a finished task first record
 * today's sign-in through HttpReporter, and firstSignInClaimed reads the server's task list
 * directly to confirm that a claim was stored.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.started;
import static com.ixneren.reader.ui.SearchResultActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.reader.ui.widget.TabSwitcher;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The task centre: the server's task tabs, going to a task and claiming its reward. */
@RunWith(RobolectricTestRunner.class)
public class TaskWelfareActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    private ActivityController<TaskWelfareActivity> controller;
    private TaskWelfareActivity activity;

    /** The first tab's first task, once listed. */
    private View firstTask() throws Exception {
        controller = Robolectric.buildActivity(TaskWelfareActivity.class).setup();
        activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        // Both waits are needed: the pager must have added its first page, and that page's list
        // must have bound a row from the server's answer.
        waitFor(() -> pager.getChildCount() > 0 && ((RecyclerView) pager.getChildAt(0)).getChildCount() > 0);
        return ((RecyclerView) pager.getChildAt(0)).getChildAt(0);
    }

    /** Whether the server holds the first sign-in task as claimed. */
    private static boolean firstSignInClaimed() {
        try {
            // The task list of menu 1, read straight from the server. The match is an exact JSON
            // fragment, so the field order and every value matter, and any request failure counts
            // as not claimed, which lets waitFor keep polling.
            String list = HttpReporter.get(new UrlRequest(WebParamaters.GET_TASK_LIST).toUrl() + "&menuId=1");
            return list.contains("\"taskId\":\"t11\",\"taskName\":\"完成首次签到\",\"taskReward\":\"20\",\"taskDescrpiton\":\"在签到页签到一次\",\"taskState\":\"2\"");
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsComeFromTheServerAndGoLeadsToTheTask() throws Exception {
        View task = firstTask();
        TabSwitcher tabs = (TabSwitcher) activity.findViewById(R.id.tab_manager);
        // Four tabs, taken from the server's menu answer.
        assertEquals(4, tabs.getTitles().length);
        assertEquals("新手任务", tabs.getTitles()[0].title);
        assertEquals("完成首次签到", text(task, R.id.tv_title));
        assertEquals("去完成", text(task, R.id.tv_reward_status));
        // No red dot on the first tab while its task still has to be done.
        assertFalse(tabs.getTitles()[0].showRedDot);

        task.findViewById(R.id.tv_reward_status).performClick();
        // An unfinished task's button leads to the sign-in screen.
        assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void menuAnsweredAfterResumeThenBackFromATaskStillClaims() throws Exception {
        View task = firstTask();
        // onCreate and onResume each asked, since the first answer came after onResume
        waitFor(() -> rule.server.requests.stream().filter(u -> u.contains(WebParamaters.GET_TASK_MENU)).count() == 2);
        task.findViewById(R.id.tv_reward_status).performClick();
        assertEquals(SignInActivity.class.getName(), started().getComponent().getClassName());
        // Signs in today on the server while the sign-in screen is supposedly open, so the task is
        // done on return.
        HttpReporter.get(UrlManager.getSignInResultUrl(LocalDate.now().toString(), 1));

        // Coming back runs resume, which must reload the list so the row switches to the claim
        // label.
        controller.pause().stop().restart().start().resume();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_reward_status).equals("领取奖励")));
        // Reloading on resume must not add tabs; there are still four.
        assertEquals(4, ((TabSwitcher) activity.findViewById(R.id.tab_manager)).getTitles().length);
        list.getChildAt(0).findViewById(R.id.tv_reward_status).performClick();
        assertTrue(waitFor(TaskWelfareActivityTest::firstSignInClaimed));
    }

    @Test
    public void doneTaskIsClaimedOnceAndItsTabDotGoes() throws Exception {
        HttpReporter.get(UrlManager.getSignInResultUrl(LocalDate.now().toString(), 1));
        View task = firstTask();
        TabSwitcher tabs = (TabSwitcher) activity.findViewById(R.id.tab_manager);
        assertEquals("领取奖励", text(task, R.id.tv_reward_status));
        // A task with a reward to claim puts a red dot on its tab.
        assertTrue(tabs.getTitles()[0].showRedDot);

        task.findViewById(R.id.tv_reward_status).performClick();
        waitFor(() -> !tabs.getTitles()[0].showRedDot);
        assertFalse(tabs.getTitles()[0].showRedDot);
        // After the claim the row shows the completed label and the server stores the task as
        // claimed.
        assertEquals("已完成", text(task, R.id.tv_reward_status));
        assertTrue(firstSignInClaimed());
    }

    @Test
    public void claimTheServerDoesNotAnswerIsReported() throws Exception {
        HttpReporter.get(UrlManager.getSignInResultUrl(LocalDate.now().toString(), 1));
        View task = firstTask();
        // The server is stopped after the list loaded, so only the claim request fails and its
        // failure toast must show.
        rule.server.stop();
        task.findViewById(R.id.tv_reward_status).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("领取失败,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void scrollingATabThatReloadsOnResumeShowsNoStaleRow() throws Exception {
        firstTask();
        RecyclerView list = (RecyclerView) ((ViewPager) activity.findViewById(R.id.vp_content)).getChildAt(0);
        assertTrue(list.canScrollVertically(1));
        // Pause then resume starts a reload; scrolling during it must not bind a row with an empty
        // title.
        controller.pause().resume();
        list.scrollBy(0, 200);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_title).length() > 0));
    }

    @Test
    public void aTaskListAnswerWithoutTasksLeavesTheTabEmpty() throws Exception {
        // A separate server answers task paths with one menu and no task list; it is stopped in
        // finally even if an assertion fails.
        HttpServer other = answer("/api/task/", "{\"menus\":[{\"menuId\":1,\"menuName\":\"新手任务\"}],\"state\":\"1\"}");
        try {
            controller = Robolectric.buildActivity(TaskWelfareActivity.class).setup();
            activity = controller.get();
            TabSwitcher tabs = (TabSwitcher) activity.findViewById(R.id.tab_manager);
            // The single menu gives one tab with a red dot, and its list stays empty.
            assertTrue(waitFor(() -> tabs.getTitles() != null && tabs.getTitles().length == 1 && tabs.getTitles()[0].showRedDot));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content);
            assertEquals(0, ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void aMenuTheServerDoesNotAnswerTakesTheLoadingAwayAndSaysSo() throws Exception {
        // With the server stopped before the screen opens, the menu request fails: a failure toast
        // shows and no dialog stays on screen.
        rule.server.stop();
        controller = Robolectric.buildActivity(TaskWelfareActivity.class).setup();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
