/*
 * Covers the comment list screen and its comment form against BookServerRule. The first test
 * reaches the list through the book detail page's JS bridge and expects one reload after the page
 * reports a sent comment. It then expects a second reload after a comment is sent through the
 * native form, and the sent text is expected at the list URL. The second test opens a book whose
 * intent carries a tip text, and expects that tip as a toast with no form started.
 */
package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.Host.waitFor;
import static com.ixneren.reader.ui.Pages.host;
import static com.ixneren.reader.ui.Pages.js;
import static com.ixneren.reader.ui.Pages.page;
import static com.ixneren.reader.ui.Pages.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The book's comment list, its comment form and the reload after a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommonCommentActivityTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    @Test
    public void commentListReloadsAfterACommentSentOnThePageOrThroughTheForm() throws Exception {
        // Calls the detail page's JS bridge as the page script would; the screen it starts is
        // taken from the started intents and brought up with Pages.start.
        js(host(UrlManager.getFullWebUrl("/h5/book/detail?bookid=10001")))
                .JsShowCommentScreen("10001", "0", "青云问道", "林雾", "7", "", "1");
        CommonCommentActivity activity = Pages.<CommonCommentActivity>start(started()).get();
        assertEquals(UrlManager.getBookCommentListUrl("10001"), page(activity).getLastLoadedUrl());
        js(activity).jsSendCommentResult("{result:0}");
        // waitFor's result is not checked here, so the assertEquals that follows is what fails if
        // the reload never happens.
        waitFor(() -> page(activity).getReloadInvocations() == 1);
        assertEquals(1, page(activity).getReloadInvocations());

        activity.findViewById(R.id.btn_new_comment).performClick();
        Intent intent = started();
        assertEquals(UrlManager.getBookToSendCommentUrl("10001"), intent.getStringExtra("url"));
        SendCommentActivity form = Pages.<SendCommentActivity>start(intent).get();
        ((EditText) form.findViewById(R.id.et_comment_content)).setText("开篇很吸引人");
        form.findViewById(R.id.btn_comment_send).performClick();
        waitFor(() -> page(activity).getReloadInvocations() == 2);
        assertTrue(form.isFinishing());
        assertEquals(2, page(activity).getReloadInvocations());
        // The list URL's content is expected to contain the new text, which shows the comment
        // reached the server and not only the local page.
        assertTrue(HttpReporter.get(UrlManager.getBookCommentListUrl("10001")).contains("开篇很吸引人"));
    }

    @Test
    public void bookClosedToCommentsShowsItsTipInsteadOfTheForm() throws Exception {
        CommonCommentActivity activity = Robolectric.buildActivity(CommonCommentActivity.class, CommonCommentActivity.newIntent(
                RuntimeEnvironment.getApplication(), "10002", -1, UrlManager.getBookCommentListUrl("10002"), "1", "",
                "0", "本书暂不支持评论", false)).setup().get();
        // The tip string passed to newIntent is expected to come back as the toast text, and no
        // screen is started.
        activity.findViewById(R.id.btn_new_comment).performClick();
        assertEquals("本书暂不支持评论", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
