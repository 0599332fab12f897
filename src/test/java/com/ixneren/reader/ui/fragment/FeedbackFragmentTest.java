package com.ixneren.reader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.push.TestApp;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.R;

import bookserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FeedbackFragmentTest {

    @Test
    public void helpCentreShowsTheHelpPageAndASentFeedbackOnTheUsersFeedbackPage() throws Exception {
        BookServer server = BookServer.start();
        try {
            CommonParams.setServerUrl(server.url());
            HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
            List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
            assertEquals(UrlManager.getUserHelpUrl(), shadowOf(WebFragmentTest.webViewIn(pages.get(0).getView())).getLastLoadedUrl());
            assertEquals(UrlManager.getMyFeedback(), shadowOf(WebFragmentTest.webViewIn(pages.get(2).getView())).getLastLoadedUrl());

            TextView submit = (TextView) activity.findViewById(R.id.help_submit_button);
            assertFalse(submit.isEnabled());
            ((EditText) activity.findViewById(R.id.edit_content)).setText("章节加载太慢");
            assertTrue(submit.isEnabled());
            assertEquals(activity.getString(R.string.txt_help_input_num, "114"),
                    ((TextView) activity.findViewById(R.id.txt_num)).getText().toString());
            submit.performClick();
            for (int i = 0; i < 500 && !pages.get(0).isHidden(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(pages.get(0).isHidden());
            assertFalse(pages.get(2).isHidden());
            assertEquals(1, shadowOf(WebFragmentTest.webViewIn(pages.get(2).getView())).getReloadInvocations());
            assertEquals("", ((EditText) activity.findViewById(R.id.edit_content)).getText().toString());
            assertTrue(HttpReporter.get(UrlManager.getMyFeedback()).contains("章节加载太慢"));
        } finally {
            server.stop();
        }
    }
}
