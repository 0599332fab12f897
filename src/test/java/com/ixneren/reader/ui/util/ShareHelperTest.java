/*
 * Exercises sharing against the test book server held by the rule: a share starts from the page
 * bridge, from a picture or from a saved note, opens the share board, and a click on its WeChat
 * entry starts the system chooser. Points are read back from the server's coin endpoint through
 * coins, which other tests can reuse with their own rule. chatAppInstalled must run before the
 * share so that an app resolves the send intent. Without that app, nothing starts and the count
 * stays at "0". With it, one share brings the count to "5".
 */
package com.ixneren.reader.ui.util;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixneren.reader.ui.dialog.ShareDialog;
import com.ixneren.reader.ui.view.ReadNoteEditDialog;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.network.UrlManager;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Sharing a book from its page, a note on saving it; points on success only. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Rule
    public BookServerRule rule = new BookServerRule();
    /**
     * The activity is built and set up when the test instance is created, so each test gets its
     * own activity and fragment manager.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();


    /** The user's points (copper coins) on the server. */
    public static String coins(BookServerRule rule) {
        // Each call makes a fresh request to the running server, so it fails once the server is
        // stopped.
        try (InputStream in = new URL(rule.server.url() + "/api/task/coins").openStream()) {
            // The "\\A" delimiter makes the whole body one token; an empty body makes next()
            // throw, which ends up as the IllegalStateException below.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The coin count is read as a string, so callers compare it with "5" or "0", not with
            // numbers.
            return new JSONObject(body).getJSONObject("data").getString("copperCoin");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An app on the device that takes shared text. */
    static void chatAppInstalled(Activity activity) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "ShareActivity";
        // Only ACTION_SEND with type text/plain resolves to this target;
        // shareNoAppTookEarnsNothing skips this call and expects no activity to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    private Fragment board() {
        // The board is the ShareDialog fragment found by its class name as tag, and this is null
        // until the dialog is added.
        return activity.getFragmentManager().findFragmentByTag(ShareDialog.class.getName());
    }

    /** The page's share of book 10001, up to the user's WeChat choice on the board. */
    private void shareFromPage() throws Exception {
        // Shares book 10001 with its title and a cover path; the second constructor argument is
        // null here.
        new JsAndJava(activity, null).jsDiSanFangShare("10001", "青云问道", "/img/cover/10001.png");
        waitFor(() -> board() != null);
        // Clicking the WeChat entry is what leads to the chooser and, in these tests, to the
        // points.
        board().getView().findViewById(R.id.txt_big_share_wchat).performClick();
    }

    @Test
    public void bookSharedFromItsPageReachesTheShareSheetAndEarnsPoints() throws Exception {
        chatAppInstalled(activity);
        shareFromPage();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT, and the shared text is there:
        // a title line, then a line beginning with the reading sentence, with the book's share URL
        // last.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("《青云问道》\n我正在读《青云问道》"));
        assertTrue(text, text.endsWith("\n" + UrlManager.getShareBookTargetUrl("10001")));
        // The coin check waits for the share report with bookid=10001 to reach the server first.
        waitFor(() -> rule.server.requests.stream().anyMatch(r -> r.startsWith("/api/report/share?bookid=10001")));
        assertEquals("5", coins(rule));
    }

    @Test
    public void pictureSharedEarnsPoints() throws Exception {
        chatAppInstalled(activity);
        new ShareHelper(activity).shareWithBitmap("好书推荐", "", UrlManager.getShareBookTargetUrl("10001"),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitFor(() -> board() != null);
        board().getView().findViewById(R.id.txt_big_share_wchat).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // Here the test waits on the coin value itself rather than on a report request.
        waitFor(() -> "5".equals(coins(rule)));
        assertEquals("5", coins(rule));
    }

    @Test
    public void shareNoAppTookEarnsNothing() throws Exception {
        shareFromPage();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Absence can't be waited for, so a fixed pause gives any late report time to arrive
        // before checking that no points were given.
        Thread.sleep(300);
        assertEquals("0", coins(rule));
    }

    @Test
    public void bookInfoNotLoadedTellsTheUser() throws Exception {
        // With the server stopped, the book info can't be fetched; the test expects the failure
        // toast and no board.
        rule.server.stop();
        new JsAndJava(activity, null).jsDiSanFangShare("10001", "青云问道", null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取书籍信息失败", ShadowToast.getTextOfLatestToast());
        assertNull(board());
    }

    @Test
    public void noteSavedWithWeChatChosenIsSharedThereAndEarnsPoints() throws Exception {
        chatAppInstalled(activity);
        BookReadNote note = new BookReadNote();
        note.note_Id = "l1";
        note.bookId = "10001";
        note.bookName = "青云问道";
        note.bookContent = "山门之外";
        ReadNoteEditDialog dialog = ReadNoteEditDialog.newInstance(note, null);
        dialog.show(activity);
        // Idling the main looper lets the shown dialog create its view before findViewById runs.
        shadowOf(Looper.getMainLooper()).idle();
        // WeChat is chosen before saving, and saving with it chosen is what the test expects to
        // share the note.
        dialog.getView().findViewById(R.id.iv_wechat).performClick();
        ((android.widget.EditText) dialog.getView().findViewById(R.id.txt_comment_edit)).setText("好句");
        dialog.getView().findViewById(R.id.btn_save).performClick();
        // peek leaves the intent queued, so the next line still gets it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("《青云问道》\n"));
        waitFor(() -> "5".equals(coins(rule)));
        // The note's points come with a report to the note endpoint, not to the book share one.
        assertTrue(rule.server.requests.stream().anyMatch(r -> r.startsWith("/api/report/note")));
        assertEquals("5", coins(rule));
    }
}
