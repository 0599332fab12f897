package com.ixneren.reader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.util.ShareListener;
import com.tortevio.txtmfdzs.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareDialogTest {

    @Test
    public void weChatChoiceReachesTheShareSheetAndRunsTheSuccessCallback() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

        final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
        WeiXinShareContent content = new WeiXinShareContent();
        content.setTitle("《三体》");
        content.setShareContent("好书推荐");
        service.setShareMedia(content);
        final CountDownLatch shared = new CountDownLatch(1);
        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                shared.countDown();
            }
        };
        // as ShareHelper's share board does
        ShareDialog.newInstance(new ShareDialog.ShareMediaListener() {
            @Override
            public void onShareMedia(SHARE_MEDIA media) {
                service.postShare(activity, media, new ShareListener(callback, media, service));
            }
        }).show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getFragmentManager().findFragmentByTag(ShareDialog.class.getName())
                .getView().findViewById(R.id.txt_big_share_wchat).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("《三体》\n好书推荐", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shared.await(5, TimeUnit.SECONDS));
    }
}
