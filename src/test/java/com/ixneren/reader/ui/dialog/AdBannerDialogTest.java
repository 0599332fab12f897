/*
 * Shows the pop-up ad dialog over a bare activity, with a 300×400 bitmap and an AdBean parsed from
 * JSON whose link points at the rule's server. It then checks what the dialog writes to
 * ConfigPrefs, how it sizes its image and what its right button does. The button click is expected
 * to raise the stored click count, fire the dismiss listener, start CommonWebActivity on the ad's
 * link and send a click report that the server records.
 */
package com.ixneren.reader.ui.dialog;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.JsonUtil;
import com.ixneren.generalize.beans.AdBean;
import com.ixneren.reader.ui.CommonWebActivity;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The home screen's pop-up ad, as IndexActivity.showAd opens it. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerDialogTest {
    @Rule
    public BookServerRule rule = new BookServerRule();

    private boolean clickReported() {
        // Scans the paths the rule's server has received for this ad's click report. The report
        // arrives asynchronously, so the test polls this with waitFor.
        return rule.server.requests.stream().anyMatch(r -> r.startsWith("/api/generalize/report?action=click&type=9&id=ad9_0"));
    }

    @Test
    public void popUpIsRememberedForTodayAndItsButtonOpensTheTarget() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        String link = rule.server.url() + "/h5/book/detail?bookid=10003";
        AdBean ad = JsonUtil.fromJson("{id:'ad9_0',provider:'DM',nativeAd:true,genType:9,linkUrl:'" + link + "'}", AdBean.class);
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] dismissed = {false};
        AdBannerDialog dialog = AdBannerDialog.newInstance();
        dialog.setDismissListener(d -> dismissed[0] = true);
        dialog.setData(ad, Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        dialog.show(home);
        shadowOf(Looper.getMainLooper()).idle();
        // The shown-ad key joins the ad id, the literal ad_key and today's date with '#', and the
        // stored click count starts at "0".
        assertEquals("ad9_0#ad_key#" + DateUtil.format(new Date(), "yyyy-MM-dd"), ConfigPrefs.getInstance().getString("ad_key"));
        assertEquals("0", ConfigPrefs.getInstance().getString("ad_click_key"));
        // The image view's height is expected to match the bitmap's 400 px height.
        assertEquals(400, dialog.getView().findViewById(R.id.alert_image_view).getLayoutParams().height);

        dialog.getView().findViewById(R.id.alert_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click raises the stored count from "0" to "1".
        assertEquals("1", ConfigPrefs.getInstance().getString("ad_click_key"));
        assertTrue(dismissed[0]);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("start_url"));
        waitFor(() -> clickReported());
        assertTrue(clickReported());
    }
}
