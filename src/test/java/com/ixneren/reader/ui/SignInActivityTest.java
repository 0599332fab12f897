/*
 * Drives the daily sign-in screen under Robolectric against the test book server that
 * BookServerRule provides, and checks both what the screen shows and what the server records. Each
 * test first calls open, which builds the activity and waits until the calendar grid has days and
 * no dialog is showing. It then clicks views or dialog fragments found by tag, and polls with
 * waitFor for results that arrive from the network. Server state is primed or read back through
 * HttpReporter.get on UrlManager URLs. The SignInManager singleton holds the statuses the screen
 * is drawn from, and the controller is destroyed after every test.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.js;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.ixneren.reader.ui.dialog.SignInReservationDialog;
import com.ixneren.reader.ui.dialog.SignInRetroactiveDialog;
import com.ixneren.reader.ui.dialog.SignInSuccessDialog;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.beans.SignInData;
import com.ixneren.readerapi.network.UrlManager;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Daily check-in: the calendar, signing today, reserving tomorrow's gift, the reminder, making up a missed day. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * ISO form (yyyy-MM-dd), so a plain string compareTo against calendar date keys orders days by
     * date.
     */
    private final String today = LocalDate.now().toString();
    private SignInActivity activity;
    private GridView calendar;

    private ActivityController<SignInActivity> controller;

    /** Opens the screen and waits for the server's calendar. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(SignInActivity.class).setup();
        activity = controller.get();
        calendar = (GridView) activity.findViewById(R.id.gv_sign_in_calendar);
        // Both conditions must hold, so no test clicks before the calendar has loaded or while a
        // dialog still covers the screen.
        waitFor(() -> calendar.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void close() {
        // controller is only assigned in open, which every test calls first.
        controller.destroy();
    }

    private String buttonText() {
        return ((Button) activity.findViewById(R.id.btn_sign_in)).getText().toString();
    }

    @Test
    public void signsInTodayThenReservesAGiftForTomorrow() throws Exception {
        open();
        // The grid is filled in whole weeks, so the cell count must be a multiple of 7.
        assertEquals(0, calendar.getAdapter().getCount() % 7);
        assertEquals(activity.getString(R.string.txt_sign_in_now), buttonText());
        activity.findViewById(R.id.btn_sign_in).performClick();
        String tag = SignInSuccessDialog.class.getName();
        // The success dialog is a fragment tagged with its class name; waiting for it means the
        // sign-in answer has come back.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        assertEquals("2", SignInManager.getInstance().getTodayStatus());
        assertEquals(activity.getString(R.string.txt_sign_in_reservation_title), buttonText());
        // A first sign-in must report a streak of one day in the total text.
        assertTrue(((TextView) activity.findViewById(R.id.tv_sign_in_total)).getText().toString().startsWith("已连续签到1天"));

        SignInSuccessDialog dialog = (SignInSuccessDialog) activity.getFragmentManager().findFragmentByTag(tag);
        // Choosing gift pack 2 sends the reservation; the voucher text only appears once the
        // server has answered.
        dialog.findView(R.id.iv_sign_in_packs_2).performClick();
        waitFor(() -> dialog.findView(R.id.tv_sign_vouchers) != null);
        String gift = ((TextView) dialog.findView(R.id.tv_sign_vouchers)).getText().toString();
        assertEquals("5", SignInManager.getInstance().getTomorrowStatus());
        assertFalse(activity.findViewById(R.id.btn_sign_in).isEnabled());
        // The server's sign-in record must carry the reservation status and the exact gift text
        // the dialog showed.
        assertTrue(HttpReporter.get(UrlManager.getSignInUrl()).contains("\"signStatus\":\"5\",\"gitfbagName\":\"" + gift + "\""));
    }

    @Test
    public void signedInAlreadyTheButtonReservesAGiftForTomorrow() throws Exception {
        // Requesting the result URL records today as signed on the test server, so the screen
        // opens already signed in and the button offers the reservation.
        HttpReporter.get(UrlManager.getSignInResultUrl(today, 1));
        open();
        assertEquals(activity.getString(R.string.txt_sign_in_reservation_title), buttonText());
        activity.findViewById(R.id.btn_sign_in).performClick();
        String tag = SignInReservationDialog.class.getName();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        SignInReservationDialog dialog = (SignInReservationDialog) activity.getFragmentManager().findFragmentByTag(tag);
        dialog.findView(R.id.iv_sign_in_packs_4).performClick();
        waitFor(() -> dialog.findView(R.id.tv_sign_vouchers) != null);
        String gift = ((TextView) dialog.findView(R.id.tv_sign_vouchers)).getText().toString();
        // The gift text must end with the voucher suffix.
        assertTrue(gift.endsWith("书券"));
        // Once tomorrow's gift is reserved, the button falls back to the already-signed-today
        // text.
        assertEquals(activity.getString(R.string.txt_sign_in_yes_today), buttonText());
        assertTrue(HttpReporter.get(UrlManager.getSignInUrl()).contains("\"signStatus\":\"5\",\"gitfbagName\":\"" + gift + "\""));
    }

    private long signInLoads() {
        // Counts calendar loads only: "/api/signin" and "/api/signin?x=1" match, but
        // "/api/signinresult" or "/api/signin/x" do not.
        return rule.server.requests.stream().filter(r -> r.equals("/api/signin") || r.startsWith("/api/signin?")).count();
    }

    @Test
    public void aCalendarWithNoDaysFromTheServerLeavesLaterLoadsFree() throws Exception {
        open();
        // Port 0 lets the system pick a free port for a second server that answers every path with
        // an empty monthCalendar; asked counts its hits.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        empty.createContext("/", ex -> {
            byte[] body = "{\"error_code\":\"0\",\"error_msg\":\"\",\"data\":{\"monthCalendar\":[]}}".getBytes(StandardCharsets.UTF_8);
            asked.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        CommonParams.setServerUrl("http://127.0.0.1:" + empty.getAddress().getPort());
        // A forced refresh against the empty server, awaited until that server was actually asked.
        SignInManager.getInstance().refresh(true);
        waitFor(() -> asked.get() > 0);
        // The app is pointed back at the rule's server before the empty one stops, so later
        // requests have somewhere to go.
        CommonParams.setServerUrl(rule.server.url());
        empty.stop(0);
        long loads = signInLoads();
        SignInManager.getInstance().refresh(true);
        // After an empty calendar answer, the next forced refresh must still reach the server,
        // seen as the load count rising above the baseline.
        assertTrue(waitFor(() -> signInLoads() > loads));
    }

    @Test
    public void cachedDataWithNoGiftBagsGivesNoGiftToReserve() throws Exception {
        open();
        // Caching a SignInData with nothing set means pickGiftBagId finds no gift bag and returns
        // -1.
        GlobalApp.getInstance().saveSignInData(new SignInData());
        assertEquals(-1, SignInManager.getInstance().pickGiftBagId());
    }

    @Test
    public void signingInAgainShowsTheServersRefusalAndTheReminderFollowsTheUser() throws Exception {
        open();
        CheckBox remind = (CheckBox) activity.findViewById(R.id.cb_sign_in_remind);
        // The reminder box becomes checked once the server's settings arrive; one click turns it
        // off and the server's stored push type must become 0.
        waitFor(remind::isChecked);
        assertTrue(remind.isChecked());
        remind.performClick();
        waitFor(() -> Pages.get(UrlManager.getSettingSignInRemindUrl(null)).contains("\"signInPushType\":0"));
        assertTrue(Pages.get(UrlManager.getSettingSignInRemindUrl(null)).contains("\"signInPushType\":0"));

        // signed in elsewhere meanwhile
        HttpReporter.get(UrlManager.getSignInResultUrl(today, 1));
        activity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal message is shown as the toast word for word.
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedDayIsMadeUpOnceTheChargePageSaysItIsPaid() throws Exception {
        open();
        int missed = -1;
        // Stops at the first current-month cell before today; the ternary resets missed to -1 for
        // every cell that does not match. For example, with cells 0 to 2 from the previous month,
        // the 1st in cell 3 and today the 5th, missed ends as 3.
        for (int i = 0; i < calendar.getAdapter().getCount() && missed < 0; i++) {
            CalendarInfo day = (CalendarInfo) calendar.getAdapter().getItem(i);
            missed = day.isCurrentMonth() && day.getDateKey().compareTo(today) < 0 ? i : -1;
        }
        // On the first of a month no earlier current-month day exists, so the test is skipped
        // rather than failed.
        Assume.assumeTrue("the first of a month has no missed day", missed >= 0);
        CalendarInfo day = (CalendarInfo) calendar.getAdapter().getItem(missed);
        // The click passes a fresh view for the cell and uses the position as both position and
        // id.
        calendar.performItemClick(calendar.getAdapter().getView(missed, null, calendar), missed, missed);
        String tag = SignInRetroactiveDialog.class.getName();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        SignInRetroactiveDialog dialog = (SignInRetroactiveDialog) activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.findView(R.id.btn_sign_in_charge_vip).isShown());
        Button charge = dialog.findView(R.id.btn_sign_in_charge);
        // The charge button shows the make-up price, which must match the amount 3 in the charge
        // URL below.
        assertEquals(activity.getString(R.string.txt_sign_in_charge, "3元"), charge.getText().toString());
        charge.performClick();
        Intent page = started();
        // started() returns the last started intent; its start_url must be the charge page for the
        // missed date and amount 3.
        assertEquals(UrlManager.getWebWxChargeUrl(day.getDateKey(), 3), page.getStringExtra("start_url"));

        CommonWebActivity chargePage = Pages.<CommonWebActivity>start(page).get();
        // A signResult call with empty data makes the screen show the sign-in error toast.
        js(chargePage).jsClientV4("{fun:'signResult',data:'{}'}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.txt_sign_in_error2), ShadowToast.getTextOfLatestToast());
        // wxChargeResult marks the charge paid; the missed day's status must then change both in
        // SignInManager and in the grid's adapter item.
        js(chargePage).jsClientV4("{fun:'wxChargeResult'}");
        waitFor(() -> "3".equals(SignInManager.getInstance().findMonthCalendar(day.getDateKey()).getSignStatus()));
        assertEquals("3", SignInManager.getInstance().findMonthCalendar(day.getDateKey()).getSignStatus());
        assertEquals("3", ((CalendarInfo) calendar.getAdapter().getItem(missed)).getSignStatus());
    }

    /** What a calendar cell shows: each part's visibility, the day's colour and the background. */
    private static String look(View cell) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) cell).getChildCount(); i++) {
            s.append(((ViewGroup) cell).getChildAt(i).getVisibility()).append(',');
        }
        Drawable bg = cell.getBackground();
        // A background that is not a plain colour is recorded by its string form, so any two
        // backgrounds that differ still give different looks.
        return s.append(((TextView) cell.findViewById(R.id.tv_item_sign_data)).getCurrentTextColor()).append(',')
                .append(bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : String.valueOf(bg)).toString();
    }

    @Test
    public void aRecycledCalendarCellLooksLikeANewOne() throws Exception {
        open();
        ListAdapter days = calendar.getAdapter();
        // Each position's look drawn with no view to recycle, as the reference.
        String[] fresh = new String[days.getCount()];
        for (int to = 0; to < days.getCount(); to++) {
            fresh[to] = look(days.getView(to, null, calendar));
        }
        for (int from = 0; from < days.getCount(); from++) {
            // one cell of each look is enough to recycle
            for (int to = 0; to < days.getCount() && Arrays.asList(fresh).indexOf(fresh[from]) == from; to++) {
                // A view built for position from is passed back as convertView for position to; it
                // must then look exactly like a fresh view at to, so the adapter must reset every
                // part it may have set before.
                View cell = days.getView(to, days.getView(from, null, calendar), calendar);
                assertEquals("cell " + from + " shown as " + to, fresh[to], look(cell));
            }
        }
    }
}
