package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.fragment.WebFragmentTest;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

import bookserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SendCommentActivityTest {

    @Test
    public void postedCommentAppearsOnTheBooksCommentPageAndTheOpenerReloads() throws Exception {
        BookServer server = BookServer.start();
        try {
            CommonParams.setServerUrl(server.url());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            WebViewController opener = new WebViewController(host);
            host.setContentView(opener);
            opener.setRevicePassiveRefreshTag("passive_1");

            SendCommentActivity activity = Robolectric.buildActivity(SendCommentActivity.class, SendCommentActivity.newIntent(
                    RuntimeEnvironment.getApplication(), UrlManager.getBookToSendCommentUrl("10001"), false, "passive_1")).setup().get();
            ((EditText) activity.findViewById(R.id.et_comment_content)).setText("开篇很吸引人");
            activity.findViewById(R.id.btn_comment_send).performClick();
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing());
            assertEquals(1, shadowOf(WebFragmentTest.webViewIn(opener)).getReloadInvocations());
            assertTrue(HttpReporter.get(UrlManager.getBookCommentListUrl("10001")).contains("开篇很吸引人"));
        } finally {
            server.stop();
        }
    }
}
