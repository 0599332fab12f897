/*
 * Static entry points that start the two push channels, switch them on and off, sync the Getui
 * client id with the server, and clear notifications. init registers the Getui service classes
 * and, only on MIUI devices, also registers MiPush. turnOn and turnOff act only when Getui's
 * current state differs from the request, and then also call the MiPush b methods.
 */
package com.cysanor.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.LogUtil;
import com.xiaomi.mipush.sdk.b;

public class PushHelper {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * ConfigPrefs key holding the client id that ClientIdUploadThread saved from the server reply.
     */
    public static final String PUSH_CLIENT_ID = "PUSH_TOKEN_CLIENT_ID";

    public static void init(Context context, boolean debug) {
        LogUtil.d("push_dev", "push init>>>>>>>>>>>>>>>>>>>>>>>>>");
        // 注册个推的SDK
        PushManager.getInstance().initialize(context.getApplicationContext(), MyPushService.class);
        // 注册接收推送数据的 IntentService
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), MyGeTuiPushService.class);
        // In debug mode the stored id is cleared, so the next postClientId uploads again.
        if (debug) {
            ConfigPrefs.getInstance().putString(PUSH_CLIENT_ID, "");
        }
        //注册小米推送
        if (DensityUtil.isMiui(context)) {
            b.a(context, APP_ID, APP_KEY);
        }
    }

    public static void turnOn(Context context) {
        // Getui's on/off state gates both SDK calls, so b.b runs only when Getui was off.
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOnPush(context);
            b.b(context, null);
        }

    }

    public static void turnOff(Context context) {
        if (PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOffPush(context);
            b.a(context, null);
        }

    }

    public static void postClientId(Context context) {
        String clientId = PushManager.getInstance().getClientid(context);
        if (!TextUtils.isEmpty(clientId)) {
            // Reduces to "stored id empty, or different from the current one". For example, stored
            // "" gives an upload, while stored "abc" with current "abc" skips it.
            if ((TextUtils.isEmpty(ConfigPrefs.getInstance().getString(PUSH_CLIENT_ID)) ||
                    (!TextUtils.isEmpty(ConfigPrefs.getInstance().getString(PUSH_CLIENT_ID))) &&
                            !clientId.equals(ConfigPrefs.getInstance().getString(PUSH_CLIENT_ID)))) {
                // The instance exists only to enclose the inner upload thread, which runs off the
                // calling thread.
                MyGeTuiPushService pushService = new MyGeTuiPushService();
                (pushService.new ClientIdUploadThread(context, clientId)).start();
            }
        }
    }

    //取消消息通知
    public static void cancelNotify() {
        LogUtil.d("XM_PUSH", "cancelNotify>>>>>>>>>");
        // The notification manager is shared, so fresh instances cancel what was posted.
        MyXiaoMiPushReceiver xiaoMiReceiver = new MyXiaoMiPushReceiver();
        xiaoMiReceiver.cancelNotify();
        MyGeTuiPushService geTuiService = new MyGeTuiPushService();
        geTuiService.cancelNotify();
    }
}
