/*
 * Checks under Robolectric that each IntentNavigator call starts the expected screen and passes
 * the expected extras and animations. The calls cover web URLs, the account centre, named routes,
 * search, pay, comments and the bookstore, plus finishing activities on request. Every call starts
 * from one AppInfoActivity. Each call is followed by next(), which takes the next started intent
 * off that activity's shadow and checks its target class, so calls and checks must stay in step.
 */
package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentNavigatorTest {

    /**
     * Taken through the full lifecycle once per test instance; every navigation call below starts
     * from it.
     */
    private Activity from = Robolectric.buildActivity(AppInfoActivity.class).setup().get();

    /**
     * Takes the oldest started intent not yet read. If nothing was started, the intent is null and
     * getComponent throws instead of failing an assertion.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void routesOpenTheirScreens() {
        String page = UrlManager.getFullWebUrl("/h5/book/detail?bookid=10001");
        IntentNavigator.openUrl(from, page);
        assertEquals(page, next(CommonWebActivity.class).getStringExtra("start_url"));
        ShadowActivity shadow = shadowOf(from);
        // The shadow keeps the most recent pending transition, which the pay call later replaces,
        // so this check has to come straight after openUrl.
        assertEquals(R.anim.common_anim_act_web_in, shadow.getPendingTransitionEnterAnimationResourceId());

        IntentNavigator.openUrl(from, UrlManager.getAccountCenterUrl());
        Intent account = next(IndexActivity.class);
        // The account centre URL is not shown on the plain web screen but on IndexActivity, with
        // the right sub menu and the URL passed along.
        assertEquals("right", account.getStringExtra("show_sub_menu"));
        assertEquals(UrlManager.getAccountCenterUrl(), account.getStringExtra("show_url"));

        IntentNavigator.routeByName(from, "signIn");
        next(SignInActivity.class);
        IntentNavigator.routeByName(from, "toHelpCenter");
        next(HelpCenterActivity.class);
        IntentNavigator.routeByName(from, "taskWelf");
        next(TaskWelfareActivity.class);
        // A full URL given as a route name ends on the web screen, as openUrl does.
        IntentNavigator.routeByName(from, page);
        next(CommonWebActivity.class);
        IntentNavigator.openSearch(from);
        next(SearchActivity.class);

        IntentNavigator.openPay(from, page, "单章购买");
        assertEquals(page, next(PayWebActivity.class).getStringExtra("start_url"));
        assertEquals(R.anim.common_dialog_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        IntentNavigator.openSendComment(from, "10001", false, "长安夜雨");
        next(SendCommentActivity.class);

        IntentNavigator.openBookStore(from, true);
        assertEquals(UrlManager.getBookStoreIndexUrl(), next(IndexActivity.class).getStringExtra("show_url"));
        // With true, openBookStore also finishes the activity it was called from.
        assertTrue(from.isFinishing());

        Activity other = Robolectric.buildActivity(CheckProcessActivity.class).setup().get();
        // The activity passed in is itself the one that ends up finishing.
        IntentNavigator.finishOtherActivities(other);
        assertTrue(other.isFinishing());
    }
}
