/*
 * Starts WXEntryActivity with the intent extras WeChat sends and checks the toast, that the screen
 * finishes, and what follows. A failed share leaves the coin count at 0, a successful one reaches
 * the server's share reward and raises it to 5, and a request for content opens IndexActivity.
 */
package com.tortevio.txtmfdzs.wxapi;

import static com.ixneren.reader.ui.util.ShareHelperTest.coins;
import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixneren.reader.ui.IndexActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tortevio.txtmfdzs.BookServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen WeChat opens with its answer to a share, or with its request for content. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * As these tests use it, type 2 is WeChat's answer to a share and type 3 its request for
     * content. An errCode of 0 is success and -4 a refusal.
     */
    private static WXEntryActivity fromWeChat(int type, int errCode) {
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(IWXAPI.EXTRA_COMMAND_TYPE, type).putExtra(IWXAPI.EXTRA_ERR_CODE, errCode)).setup().get();
    }

    @Test
    public void shareResultIsToldAndASuccessEarnsPoints() throws Exception {
        WXEntryActivity denied = fromWeChat(2, -4);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        // Gives any reward request a failed share might send time to reach the server before
        // checking that the coins stay at 0.
        Thread.sleep(300);
        assertEquals("0", coins(rule));

        WXEntryActivity done = fromWeChat(2, 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(done.isFinishing());
        // The reward comes from a background request, so this polls until the count shows 5
        // instead of checking once.
        waitFor(() -> "5".equals(coins(rule)));
        assertTrue(rule.server.requests.stream().anyMatch(r -> r.startsWith("/api/score/share?bookid=0")));
        assertEquals("5", coins(rule));
    }

    @Test
    public void weChatAskingForContentOpensTheHomeScreen() {
        WXEntryActivity entry = fromWeChat(3, 0);
        assertEquals(IndexActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
