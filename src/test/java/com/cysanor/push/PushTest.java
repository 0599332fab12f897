package com.cysanor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.ConfigPrefs;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tortevio.txtmfdzs.R;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import bookserver.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

    private static List<Notification> notifications() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getAllNotifications();
    }

    private static void geTuiMessage(String json) {
        MyGeTuiPushService service = Robolectric.setupService(MyGeTuiPushService.class);
        service.onReceiveMessageData(service, new GTTransmitMessage(json.getBytes()));
    }

    @Test
    public void geTuiNotificationShowsMessageAndItsTapOpensTheBook() {
        geTuiMessage("{\"type\":\"1\",\"title\":\"新书上架\",\"content\":\"快来看\",\"action_data\":\" 1001 \"}");
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(R.layout.push_notification, n.contentView.getLayoutId());
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("新书上架", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("快来看", ((TextView) view.findViewById(R.id.notification_name)).getText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushUrlManager.getBookDetailUrl("1001"), tap.getDataString());
    }

    @Test
    public void geTuiMessageOfOtherTypeOpensItsUrlInTheApp() {
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        geTuiMessage("{\"type\":\"2\",\"action_data\":\"https://books.example/h5/act?pushid=7\"}");
        assertTrue(app.openedUrls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, app.openedUrls.size());
        assertTrue(app.openedUrls.get(0).startsWith("https://books.example/h5/act?pushid=7&cnid="));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pushTurnedOffDropsMessagesUntilTurnedOn() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"type\":\"1\",\"title\":\"限免\",\"content\":\"今日限免\",\"action_data\":\"https://books.example/h5/free\"}");
        Intent intent = new Intent().putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        PushHelper.turnOff(RuntimeEnvironment.getApplication());
        new MyXiaoMiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertTrue(notifications().isEmpty());

        PushHelper.turnOn(RuntimeEnvironment.getApplication());
        new MyXiaoMiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        assertTrue(shadowOf(all.get(0).contentIntent).getSavedIntent().getDataString().startsWith("https://books.example/h5/free?cnid="));
    }

    @Test
    public void clientIdIsUploadedOnceAndKept() throws Exception {
        BookServer server = BookServer.start();
        try {
            CommonParams.setServerUrl(server.url());
            PushHelper.init(RuntimeEnvironment.getApplication(), true);
            String cid = PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication());
            assertEquals("", ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
            PushHelper.postClientId(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && !cid.equals(ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID)); i++) {
                Thread.sleep(50);
            }
            assertEquals(cid, ConfigPrefs.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
        } finally {
            server.stop();
        }
    }
}
