/*
 * Tests the generic web screen opened with a URL and a title. The screen loads the URL at creation
 * and calls the page's onClientResume script on resume. The same right title button starts search
 * on a recommend page but runs clientInitBookInfo on a detail page. On the account page the screen
 * reloads on message 4107 and closes only on message 4221 carrying "login". It registers with
 * GeneralizeManager while open and unregisters on destroy. Each script call is observed as the
 * page's last loaded URL.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.loaded;
import static com.ixneren.reader.ui.Pages.page;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The generic web page screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * Runs the full setup lifecycle, for tests that need no check between creation and resume.
     */
    private static ActivityController<CommonWebActivity> open(String url, String title) {
        return Robolectric.buildActivity(CommonWebActivity.class,
                CommonWebActivity.newIntent(RuntimeEnvironment.getApplication(), url, title)).setup();
    }

    @Test
    public void pageLoadsUnderItsTitleAndIsToldWhenTheUserComesBack() throws Exception {
        String url = UrlManager.getFullWebUrl("/h5/book/recommend?bookid=10001");
        // Only create() is run so the URL loaded at creation can be checked before resume replaces
        // it as the last loaded URL.
        ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class,
                CommonWebActivity.newIntent(RuntimeEnvironment.getApplication(), url, "猜你喜欢")).create();
        CommonWebActivity activity = controller.get();
        assertEquals(url, page(activity).getLastLoadedUrl());
        assertEquals("猜你喜欢", ((TextView) activity.findViewById(R.id.common_sliding_title)).getText().toString());
        controller.start().resume().visible();
        // After resume, the last load is the script call instead of the page URL.
        assertEquals("javascript:onClientResume();", page(activity).getLastLoadedUrl());
        activity.findViewById(R.id.common_sliding_right2).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void bookDetailPageSharesItsBookFromTheTitleBar() throws Exception {
        CommonWebActivity activity = open(UrlManager.getFullWebUrl("/h5/book/detail?bookid=10001"), "作品详情").get();
        activity.findViewById(R.id.common_sliding_right2).performClick();
        // On a detail page the same button runs a page script, and no screen is expected to start.
        assertEquals("javascript:clientInitBookInfo();", page(activity).getLastLoadedUrl());
    }

    @Test
    public void accountPageReloadsWhenToldAndClosesAfterALogin() throws Exception {
        CommonWebActivity activity = open(UrlManager.getAccountInfoUrl(), null).get();
        loaded(activity, UrlManager.getAccountInfoUrl());
        // Message 4107 is expected to reload the account URL; waitFor lets the MessageCenter
        // delivery run on the looper.
        MessageCenter.sendMessage(Message.obtain(null, 4107));
        waitFor(() -> UrlManager.getAccountInfoUrl().equals(page(activity).getLastLoadedUrl()));
        assertEquals(UrlManager.getAccountInfoUrl(), page(activity).getLastLoadedUrl());

        MessageCenter.sendMessage(Message.obtain(null, 4221, "bind"));
        // Idles the looper so that, if "bind" closed the page, isFinishing would already show it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        MessageCenter.sendMessage(Message.obtain(null, 4221, "login"));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedPageNoLongerHearsPromotions() throws Exception {
        ActivityController<CommonWebActivity> controller = open(UrlManager.getFullWebUrl("/h5/book/detail?bookid=10001"), "作品详情");
        // Reads GeneralizeManager's private listeners list by reflection. The same list object is
        // checked before and after destroy.
        List<?> listeners = ReflectionHelpers.getField(GeneralizeManager.getInstance(), "listeners");
        assertTrue(listeners.contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(listeners.contains(controller.get()));
    }
}
