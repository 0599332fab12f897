package com.ixneren.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DateUtil;
import com.cysanor.common.utils.JsonUtil;
import com.cysanor.push.TestApp;
import com.ixneren.generalize.beans.AdBean;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AdBannerDialogTest {

    @Test
    public void shownAdIsRememberedForTodayAndItsClickIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBean ad = JsonUtil.fromJson("{\"id\":\"ad9_0\",\"provider\":\"DM\",\"nativeAd\":true,\"genType\":9}", AdBean.class);
        AdBannerDialog dialog = AdBannerDialog.newInstance();
        dialog.setData(ad, Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ad9_0#ad_key#" + DateUtil.format(new Date(), "yyyy-MM-dd"), ConfigPrefs.getInstance().getString("ad_key"));
        assertEquals("0", ConfigPrefs.getInstance().getString("ad_click_key"));
        assertEquals(400, dialog.getView().findViewById(R.id.alert_image_view).getLayoutParams().height);

        dialog.getView().findViewById(R.id.alert_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ConfigPrefs.getInstance().getString("ad_click_key"));
        assertNull(activity.getFragmentManager().findFragmentByTag(AdBannerDialog.class.getName()));
    }
}
