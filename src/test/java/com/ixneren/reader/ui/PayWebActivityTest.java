/*
 * Drives the pay screen against the test book server held by BookServerRule. It covers a pay page
 * opened from a web page, a locked chapter reached through the JS bridge, and a Migu chapter
 * bought with vouchers. Each test starts a web host with Pages.host and lets IntentNavigator or
 * the host's bridge start PayWebActivity. It then takes the started intent with Pages.started and
 * builds that screen with Pages.start. waitFor covers results that arrive later, and balance
 * queries sent through HttpReporter show what the server recorded.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.host;
import static com.ixneren.reader.ui.Pages.js;
import static com.ixneren.reader.ui.Pages.page;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pay window: a page's pay page, and the chapter purchase of a locked chapter. */
@RunWith(RobolectricTestRunner.class)
public class PayWebActivityTest {

    /**
     * Gives the tests rule.server, used here to set a voucher balance or to stop the server.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();

    /** Leaves the shelf as the next test expects it: read from its own database. */
    @After
    public void releaseShelf() {
        // The voucher test adds a book to this singleton's shelf.
        BookShelfManager.getInstance().release();
    }

    @Test
    public void payPageOpensAsABottomWindowAndClosesWhenThePageSays() throws Exception {
        CommonWebActivity from = host(UrlManager.getShortRechargeUrl());
        // height=0.5 asks for a window half the screen tall; the check below compares against half
        // the screen height.
        String pay = UrlManager.getChapterPayUrl("10001", "4") + "&height=0.5";
        IntentNavigator.openPay(from, pay, "单章购买");
        // started() waits for the intent, and start builds the activity class that the intent
        // names.
        PayWebActivity activity = Pages.<PayWebActivity>start(started()).get();
        assertEquals(pay, page(activity).getLastLoadedUrl());
        assertEquals("单章购买", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // Integer division: with a screen height of 1920, for example, the window must be 960
        // pixels tall.
        assertEquals(GlobalApp.getInstance().getScreenHeight() / 2, window.height);
        assertEquals(Gravity.BOTTOM, window.gravity);

        // Calls the bridge as the page would. The finish is not asserted until waitFor has seen
        // it, since it need not happen within this call.
        js(activity).jsClosePay();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedChapterOpensTheServersPayPageForIt() throws Exception {
        // Asks the bookstore page's bridge to read chapter 4 of book 10001; what starts is the pay
        // screen, not the reader.
        js(host(UrlManager.getBookStoreIndexUrl())).jsReader("10001", "4", "青云问道", "", "", "");
        Intent pay = started();
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        PayWebActivity activity = Pages.<PayWebActivity>start(pay).get();
        assertEquals(UrlManager.getChapterPayUrl("10001", "4"), page(activity).getLastLoadedUrl());
        // The close view finishes the screen within the click, so no wait is needed before the
        // check.
        activity.findViewById(R.id.v_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens chapter 3 of Migu book 20001 through the v4 bridge call. It waits until the stub pay
     * button exists and is enabled, so that the price and balance texts can be checked.
     */
    private PayWebActivity openMiguChapter() throws Exception {
        js(host(UrlManager.getMiguBookDetailUrl("20001"))).jsClientV4("{fun:'toRead',data:'{\"bs\":\"migu\",\"bid\":\"20001\",\"cid\":\"3\"}'}");
        final PayWebActivity activity = Pages.<PayWebActivity>start(started()).get();
        // The stub view is absent until inflated, so it is checked for null before isEnabled.
        waitFor(() -> activity.findViewById(R.id.stub_pay_button) != null && activity.findViewById(R.id.stub_pay_button).isEnabled());
        return activity;
    }

    @Test
    public void miguChapterShowsItsPriceAndIsNotBoughtWithoutVouchers() throws Exception {
        PayWebActivity activity = openMiguChapter();
        assertTrue(((TextView) activity.findViewById(R.id.stub_pay_title_view)).getText().toString().startsWith("购买章节："));
        // A price of 0.3 against a balance of 0.0, so the purchase must fail.
        assertEquals("价格：0.3书券", ((TextView) activity.findViewById(R.id.stub_pay_price_view)).getText().toString());
        assertEquals("余额：0.0书券", ((TextView) activity.findViewById(R.id.stub_pay_balance_view)).getText().toString());

        activity.findViewById(R.id.stub_pay_button).performClick();
        waitFor(() -> activity.getString(R.string.migu_buy_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.migu_buy_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server's answer for the chapter still reports a zero balance, so nothing was taken.
        assertTrue(HttpReporter.get(UrlManager.getChapterUrl("20001", "3")).contains("\"balance\":0.0"));
    }

    @Test
    public void miguChapterBoughtWithVouchersGoesOnTheShelfAndOpens() throws Exception {
        // One voucher against the 0.3 price; the server should then report 0.7.
        rule.server.setBalance(1);
        PayWebActivity activity = openMiguChapter();
        assertEquals("余额：1.0书券", ((TextView) activity.findViewById(R.id.stub_pay_balance_view)).getText().toString());
        activity.findViewById(R.id.stub_pay_button).performClick();
        // A successful purchase starts the reader and puts the book on the shelf under the key
        // MIGU_20001.
        assertEquals(ReadActivity.class.getName(), started().getComponent().getClassName());
        assertNotNull(BookShelfManager.getInstance().findBook("MIGU_20001"));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(HttpReporter.get(UrlManager.getMiguBalanceUrl()).contains("\"balance\":0.7"));
    }

    @Test
    public void miguChapterWindowClosesWhenTheBookCannotBeLoaded() throws Exception {
        js(host(UrlManager.getMiguBookDetailUrl("20001"))).jsClientV4("{fun:'toRead',data:'{\"bs\":\"migu\",\"bid\":\"20001\",\"cid\":\"3\"}'}");
        Intent pay = started();
        // The server stops after the pay intent is captured but before the screen is built, so
        // only the screen's own loading fails.
        rule.server.stop();
        PayWebActivity activity = Pages.<PayWebActivity>start(pay).get();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Closing comes with the load-failure toast.
        assertEquals(activity.getString(R.string.txt_load_fail), ShadowToast.getTextOfLatestToast());
    }
}
