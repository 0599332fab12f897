/*
 * Drives CountDownTimerView alone and inside IndexHeaderView, with the book server rule supplying
 * the gift state and the claimed books. A known next-gift time shows an hh mm ss clock that ticks
 * down. A due or unknown gift hides the clock row and shows the claim content. Claiming opens
 * ReceiveSuccessDialog, whose list leads to a book's detail page and closes the dialog.
 */
package com.ixneren.reader.ui.widget;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.dialog.ReceiveSuccessDialog;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new user's gift: the countdown to it, claiming it and the dialog of what was claimed. */
@RunWith(RobolectricTestRunner.class)
public class CountDownTimerViewTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    /**
     * Joins the six digit views in order, from hours tens to seconds units, so one string holds
     * the whole clock, such as "010203".
     */
    private static String clock(View view) {
        int[] ids = {R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade, R.id.tv_min_unit, R.id.tv_sec_decade, R.id.tv_sec_unit};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(((TextView) view.findViewById(id)).getText());
        }
        return text.toString();
    }

    @Test
    public void countsDownToTheNextGift() throws Exception {
        CountDownTimerView view = new CountDownTimerView(RuntimeEnvironment.getApplication());
        NovicePackInfo waiting = new NovicePackInfo();
        // 3723000 ms is 3723 s, that is 1 h, 2 min and 3 s, shown as "010203".
        waiting.setNextGiftTime(3723000L);
        view.setNovicePackageInfo(waiting);
        assertEquals("010203", clock(view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llit_time).getVisibility());
        // The test expects one tick of about a second to bring the clock to "010202".
        waitFor(() -> clock(view).equals("010202"));
        assertEquals("010202", clock(view));
        // Stops the countdown so it does not keep ticking after the test.
        view.stopTimer();
    }

    @Test
    public void dueGiftIsClaimedOnceAndItsDialogLeadsToItsBooks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexHeaderView header = new IndexHeaderView(activity);
        activity.setContentView(header);
        header.registerAwardListener();
        header.refreshAds();
        View gift = header.findViewById(R.id.index_header_count_down_time_view);
        // A shown gift view with its clock row hidden means the gift is due and can be claimed.
        waitFor(() -> gift.isShown() && gift.findViewById(R.id.llit_time).getVisibility() == View.GONE);
        gift.performClick();
        String tag = ReceiveSuccessDialog.class.getName();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        ReceiveSuccessDialog dialog = (ReceiveSuccessDialog) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals("恭喜您领取新手礼包", ((TextView) dialog.findView(R.id.tv_receive_title)).getText().toString());
        assertEquals("去书城逛逛", ((TextView) dialog.findView(R.id.btn_receive_details)).getText().toString());
        RecyclerView books = dialog.findView(R.id.rv_receive_list);
        // The server hands out three books with the gift.
        assertEquals(3, books.getAdapter().getItemCount());
        // Measuring and laying out the list makes it bind its rows; without this, getChildAt(0)
        // has no child to click.
        books.measure(0, 0);
        books.layout(0, 0, 900, 600);
        books.getChildAt(0).performClick();
        // The first row opens CommonWebActivity on book 10001's detail URL, passed as start_url.
        Intent detail = started();
        assertEquals(CommonWebActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(UrlManager.getBookDetailUrl("10001"), detail.getStringExtra("start_url"));
        // Opening a book also closes the dialog, which clears its tag before the second claim.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) == null);

        // the gift was handed out: a second claim brings no second dialog
        gift.performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void giftInfoNotYetKnownShowsTheGiftClaimable() {
        CountDownTimerView view = new CountDownTimerView(RuntimeEnvironment.getApplication());
        // Null info counts as not yet known and shows the gift as claimable.
        view.setNovicePackageInfo(null);
        assertEquals(View.GONE, view.findViewById(R.id.llit_time).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_content).getVisibility());
    }
}
