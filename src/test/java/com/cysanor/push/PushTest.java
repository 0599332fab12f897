/*
 * Robolectric tests of push handling, run against the BookServerRule server. Helpers feed a JSON
 * payload to the GeTui intent service, broadcast a Xiaomi push message and idle the main looper,
 * and read the notifications still posted. The tests check several things: the client id from
 * start-up is saved and uploaded once, an upload to a stopped server is retried, each message type
 * shows or opens the expected thing, turning push off drops messages, and cancelPushNotify clears
 * what was posted.
 */
package com.cysanor.push;

import static com.ixneren.reader.ui.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.ConfigPrefs;
import com.igexin.sdk.GTIntentService;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.FlashActivity;
import com.ixneren.reader.ui.util.GlobalApp;
import com.tortevio.txtmfdzs.BookServerRule;
import com.tortevio.txtmfdzs.R;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.b;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Push through GlobalApp: start-up and registration, GeTui and Xiaomi messages, on/off, clearing. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The rule's server records each request path for the counts below; one test stops it and
     * swaps in a new one.
     */
    @Rule
    public BookServerRule rule = new BookServerRule();
    private final Application app = RuntimeEnvironment.getApplication();


    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Runs the GeTui intent service on what the SDK hands it. */
    private static void geTui(Intent intent) {
        // Creates the service and delivers the intent as one start command, with flags 0 and start
        // id 1.
        Robolectric.buildService(MyGeTuiPushService.class, intent).create().startCommand(0, 1);
    }

    private static void geTuiMessage(String json) {
        // The payload extra holds the JSON as bytes in the platform default charset.
        geTui(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, json.getBytes()));
    }

    private void xiaoMiMessage(String json) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(json);
        app.sendBroadcast(new Intent(b.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Idling the main looper runs the queued broadcast, so callers can check notifications and
        // started screens right after, without waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a notification's tap opens, started; returns the URL it loads. */
    private static String openedUrl(Intent tap) {
        assertEquals(CommonWebActivity.class.getName(), tap.getComponent().getClassName());
        // Setting the page up checks that it starts with the tap's intent; the URL is read from
        // the intent's start_url extra, not from the page.
        Robolectric.buildActivity(CommonWebActivity.class, tap).setup();
        return tap.getStringExtra("start_url");
    }

    @Test
    public void splashStartsPushAndTheClientIdReachesTheServer() throws Exception {
        // The device maker is set before the splash starts, so start-up code reading Build sees
        // it.
        ShadowBuild.setManufacturer("Xiaomi");
        Robolectric.buildActivity(FlashActivity.class).setup();
        Intent cid = null;
        // Drains every started service and keeps the last one aimed at the GeTui service; if none
        // started, the extra read below fails.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (MyGeTuiPushService.class.getName().equals(i.getComponent().getClassName())) {
                cid = i;
            }
        }
        final String id = cid.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        geTui(cid);
        // The upload runs off the test thread, so this polls until the saved id matches.
        waitFor(() -> id.equals(ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID)));
        assertEquals(id, ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
        // an id the server has is not sent again
        GlobalApp.getInstance().postPushClientId(app);
        // The pause gives any second upload time to reach the server before the requests are
        // counted.
        Thread.sleep(300);
        assertEquals(1, rule.server.requests.stream().filter(r -> r.startsWith("/interface/uploadClientId?cid=" + id)).count());
        // Xiaomi push registered: the device is subscribed to its channel and version topics
        assertEquals(new HashSet<>(Arrays.asList(CommonParams.getParam(CommonParams.ParamType.CNID),
                        CommonParams.getParam(CommonParams.ParamType.VERSION_NAME))),
                app.getSharedPreferences("mipush", 0).getStringSet("topics", null));
    }

    @Test
    public void clientIdNotTakenByTheServerIsSentAgain() throws Exception {
        // With the server down before push starts, the upload fails and the saved id stays empty.
        rule.server.stop();
        GlobalApp.getInstance().initPush(app, true);
        Intent cid = shadowOf(app).getNextStartedService();
        geTui(cid);
        Thread.sleep(500);
        assertEquals("", ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
        // The new server may listen elsewhere, so the base URL is pointed at it before posting
        // again.
        rule.server = bookserver.BookServer.start();
        CommonParams.setServerUrl(rule.server.url());
        GlobalApp.getInstance().postPushClientId(app);
        String id = cid.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        waitFor(() -> id.equals(ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID)));
        assertEquals(id, ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
    }

    @Test
    public void geTuiNotificationShowsTheMessageAndItsTapOpensTheBookDetail() throws Exception {
        // action_data carries spaces around the id, yet the expected URL uses 10001, so the id is
        // trimmed.
        geTuiMessage("{\"type\":\"1\",\"title\":\"新书上架\",\"content\":\"快来看\",\"action_data\":\" 10001 \"}");
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals(R.layout.push_notification, n.contentView.getLayoutId());
        // The notification uses a custom layout; inflating it into a throwaway FrameLayout lets
        // its text views be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("新书上架", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("快来看", ((TextView) view.findViewById(R.id.notification_name)).getText().toString());
        assertEquals(PushUrlManager.getBookDetailUrl("10001"), openedUrl(shadowOf(n.contentIntent).getSavedIntent()));
    }

    @Test
    public void geTuiMessageOfOtherTypeOpensItsUrl() throws Exception {
        // no screen open: the app is launched with the URL
        geTuiMessage("{\"type\":\"2\",\"action_data\":\"https://books.example/h5/act?pushid=7\"}");
        // Peeking leaves the intent queued for the next line to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), launch.getComponent().getClassName());
        // The URL already has a query, so cnid is appended with an ampersand; in the Xiaomi test,
        // a URL with no query gets ?cnid= instead.
        assertTrue(launch.getStringExtra("url").startsWith("https://books.example/h5/act?pushid=7&cnid="));
        // a screen open: the page opens over it
        Robolectric.buildActivity(Activity.class).setup();
        // A bare book id in action_data still opens the detail page, and no notification is
        // posted.
        geTuiMessage("{\"type\":\"2\",\"action_data\":\"10002\"}");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PushUrlManager.getBookDetailUrl("10002"), openedUrl(shadowOf(app).getNextStartedActivity()));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void xiaoMiMessagesNotifyOrOpenTheirUrl() throws Exception {
        xiaoMiMessage("{\"type\":\"1\",\"title\":\"限免\",\"content\":\"今日限免\",\"action_data\":\"https://books.example/h5/free\"}");
        Notification n = notifications().get(0);
        // Unlike the GeTui notification, this one carries its texts in the standard title and text
        // extras.
        assertEquals("限免", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日限免", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(openedUrl(shadowOf(n.contentIntent).getSavedIntent()).startsWith("https://books.example/h5/free?cnid="));

        Robolectric.buildActivity(Activity.class).setup();
        xiaoMiMessage("{\"type\":\"2\",\"action_data\":\"10003\"}");
        assertEquals(PushUrlManager.getBookDetailUrl("10003"), openedUrl(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void pushTurnedOffDropsMessagesAndClearingRemovesNotifications() throws Exception {
        String message = "{\"type\":\"1\",\"title\":\"a\",\"content\":\"b\",\"action_data\":\"10001\"}";
        GlobalApp.getInstance().turnOffPush(app);
        geTuiMessage(message);
        xiaoMiMessage(message);
        // The pause and idle let any late handling of the two messages finish before checking that
        // none was posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());

        GlobalApp.getInstance().turnOnPush(app);
        geTuiMessage(message);
        waitFor(() -> !notifications().isEmpty());
        GlobalApp.getInstance().cancelPushNotify();
        assertTrue(notifications().isEmpty());
        xiaoMiMessage(message);
        // Exactly one: the GeTui notification cancelled above stays gone and only the Xiaomi one
        // is new.
        assertEquals(1, notifications().size());
        GlobalApp.getInstance().cancelPushNotify();
        assertTrue(notifications().isEmpty());
    }
}
