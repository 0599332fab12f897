/*
 * Runs the help centre activity against the rule's server and exercises its pages together: the
 * help web page at fragment 0, the feedback form with its picture grid, and the user's feedback
 * web page at fragment 2. A successful submit hides the help page, shows and reloads the feedback
 * page, clears the form and shows an OK toast. A failed submit, forced by stopping the server,
 * keeps the form as typed. The last test swaps in a second local HTTP server after a failure and
 * counts how many pictures the retried request carries.
 */
package com.ixneren.reader.ui.fragment;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.ixneren.reader.picture.PictureManager;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.Pages;
import com.ixneren.readerapi.network.UrlManager;
import com.sun.net.httpserver.HttpServer;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The help centre: the help page, the feedback form with its pictures, the user's feedback page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    @Rule
    public BookServerRule rule = new BookServerRule();

    private static String text(Activity activity, int id) {
        // Reads the current text of a TextView found by id in the activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackWithAPictureIsSentAndShownOnTheUsersFeedbackPage() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(UrlManager.getUserHelpUrl(), shadowOf(Pages.webView(pages.get(0).getView())).getLastLoadedUrl());
        assertEquals(UrlManager.getMyFeedback(), shadowOf(Pages.webView(pages.get(2).getView())).getLastLoadedUrl());

        TextView submit = (TextView) activity.findViewById(R.id.help_submit_button);
        // The submit button stays disabled while the content field is empty.
        assertFalse(submit.isEnabled());
        assertEquals(activity.getString(R.string.txt_help_input_num, "120"), text(activity, R.id.txt_num));
        ((EditText) activity.findViewById(R.id.edit_content)).setText("章节加载太慢");
        assertTrue(submit.isEnabled());
        // The counter shows the characters left out of 120: the six characters typed leave 114.
        assertEquals(activity.getString(R.string.txt_help_input_num, "114"), text(activity, R.id.txt_num));

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the picked image sets the picture counter to 1 at once.
        assertEquals(activity.getString(R.string.txt_help_input_picture_num, "1"), text(activity, R.id.txt_picture_num));
        // The first cell is bound and the test then waits, because PictureManager's selected set
        // fills asynchronously after the pick.
        grid.getAdapter().getView(0, null, grid);
        waitFor(() -> !PictureManager.getSelectedPictures().isEmpty());

        submit.performClick();
        // The submit completes on a background request, so the test waits for the help page to be
        // hidden as the sign of success.
        waitFor(() -> pages.get(0).isHidden());
        assertTrue(pages.get(0).isHidden());
        assertFalse(pages.get(2).isHidden());
        assertEquals(1, shadowOf(Pages.webView(pages.get(2).getView())).getReloadInvocations());
        assertEquals("", text(activity, R.id.edit_content));
        assertEquals(activity.getString(R.string.txt_help_input_picture_num, "0"), text(activity, R.id.txt_picture_num));
        assertEquals(activity.getString(R.string.b_feedback_ok), ShadowToast.getTextOfLatestToast());
        // The feedback page content fetched from the server is expected to contain the submitted
        // text.
        assertTrue(HttpReporter.get(UrlManager.getMyFeedback()).contains("章节加载太慢"));
    }

    @Test
    public void feedbackTheServerDidNotTakeStaysInTheForm() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("无法登录");
        // Stopping the server makes the submit request fail. That should change nothing but the
        // toast: the text stays and the help page stays visible.
        rule.server.stop();
        activity.findViewById(R.id.help_submit_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.b_feedback_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("无法登录", text(activity, R.id.edit_content));
        assertFalse(activity.getSupportFragmentManager().getFragments().get(0).isHidden());
    }

    @Test
    public void aSubmitAfterAFailedOneSendsThePictureOnce() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("封面不显示");
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image_iv).performClick();
        File photo = new File(activity.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        grid.getAdapter().getView(0, null, grid);
        waitFor(() -> !PictureManager.getSelectedPictures().isEmpty());

        rule.server.stop();
        activity.findViewById(R.id.help_submit_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.b_feedback_fail), ShadowToast.getTextOfLatestToast());

        // the retry reaches a server that counts the pictures sent
        List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Binding to port 0 on loopback lets the system choose a free port, which is read back
        // through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/api/feedback", ex -> {
            sent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"error_code\":\"0\",\"error_msg\":\"\",\"data\":true}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            // Pointing the app's server URL at this server routes the retried submit here.
            CommonParams.setServerUrl("http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort());
            activity.findViewById(R.id.help_submit_button).performClick();
            assertTrue(waitFor(() -> !sent.isEmpty()));
            // Counts 'filename=' markers in the multipart body. A body with one marker splits into
            // two parts, giving 1; any extra copy of the picture would raise the count.
            assertEquals(1, sent.get(0).split("filename=").length - 1);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            other.stop(0);
        }
    }
}
