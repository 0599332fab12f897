/*
 * Handles Getui push callbacks for the app. A non-empty client id triggers channel and version
 * tagging, then PushHelper.postClientId, which may start ClientIdUploadThread to register the id
 * with the server and save the server's reply in ConfigPrefs. Each pass-through payload is parsed
 * as JSON into PushExtraData. Type "1" posts a custom-layout notification that opens the action
 * URL when tapped. Any other type opens that URL after 300 ms on the main thread and reports the
 * push id. The static id counter, notification manager and handler are shared by every instance of
 * the class, including ones created only to call cancelNotify.
 */
package com.cysanor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.cysanor.common.CommonApp;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.HttpReporter;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.IntentUtils;
import com.cysanor.common.utils.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGeTuiPushService extends GTIntentService {
    private static final String TAG = "JPush";

    /**
     * Notification id and PendingIntent request code, incremented before each post, so the first
     * notification uses 2, the next 3, and so on. Being static, it keeps counting across
     * instances.
     */
    private static int id = 1;
    /**
     * Assigned only in the notification branch of doGetMsgData. Until then cancelNotify does
     * nothing.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Bound to the main looper so the delayed openUrl in doGetMsgData runs on the main thread. It
     * is created here, before doGetMsgData, and that branch relies on it being non-null.
     */
    private static Handler mHandler;
    private static int cnt = 0;


    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.d(TAG, "onReceiveServicePid: " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // An empty client id is ignored. Tags are set before the id is posted, and postClientId
        // reads the id again from PushManager rather than using this argument.
        if (!TextUtils.isEmpty(clientId)) {
            setPushTag(context);
            PushHelper.postClientId(context);
            LogUtil.d(TAG, "onReceiveClientId:=== " + clientId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        String msgData = "";

        // A null payload is only logged. No handler is created and no message is processed.
        if (payload == null) {
            LogUtil.d(TAG, "onReceiveMessageData:  receiver payload = null ");
        } else {
            if (null == mHandler) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            // Decoded with the platform default charset, then handed to doGetMsgData on the
            // callback's thread.
            msgData = new String(payload);
            this.doGetMsgData(context, msgData);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.d(TAG, "onReceiveOnlineState: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        LogUtil.d(TAG, "onReceiveCommandResult: ");
    }

    /**
     * Tags the device with the channel id and version name. It acts only when both are non-empty,
     * so there are always exactly two tags; otherwise nothing is sent.
     */
    private void setPushTag(final Context context) {
        //渠道、版本
        String cnidParam = CommonParams.getParam(CommonParams.ParamType.CNID);
        String versionIdParam = CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
        if (!TextUtils.isEmpty(cnidParam) && !TextUtils.isEmpty(versionIdParam)) {
            String[] tagParam = new String[]{cnidParam, versionIdParam};
            Tag[] tags = new Tag[tagParam.length];
            for (int i = 0; i < tagParam.length; i++) {
                Tag t = new Tag();
                t.setName(tagParam[i]);
                tags[i] = t;
                LogUtil.d(TAG, "tagParam[i]==》" + tags[i].getName());
            }
            // The sequence-number argument is the current time in milliseconds as a string. The
            // return code is only logged, so a failure here does not stop postClientId.
            int rc = PushManager.getInstance().setTag(context, tags, System.currentTimeMillis() + "");
            String resultText;
            // Maps SDK return codes to log text. For example, 20002 means two calls came less than
            // 1 s apart. Any code not listed logs "ERROR".
            switch (rc) {
                case 0:
                    resultText = "设置标签成功";
                    break;
                case 20001:
                    resultText = "设置标签失败, tag数量过大, 最大不能超过200个";
                    break;
                case 20002:
                    resultText = "设置标签失败, 频率过快, 两次间隔应大于1s";
                    break;
                case 20003:
                    resultText = "设置标签失败, 标签重复";
                    break;
                case 20004:
                    resultText = "设置标签失败, 服务未初始化成功";
                    break;
                case 20005:
                    resultText = "设置标签失败, 未知异常";
                    break;
                case 20006:
                    resultText = "设置标签失败, tag 为空";
                    break;
                case 20008:
                    resultText = "还未登陆成功";
                    break;
                case 20009:
                    resultText = "该应用已经在黑名单中,请联系售后支持!";
                    break;
                case 20010:
                    resultText = "已存 tag 超过限制";
                    break;
                default:
                    resultText = "ERROR";
                    break;
            }
            LogUtil.d(TAG, "setTag result:" + resultText);
        }
    }

    /**
     * Turns one trimmed JSON payload into either a posted notification or a delayed in-app URL
     * open. Malformed JSON is caught and leaves pushExtra null, so the message is dropped without
     * effect.
     */
    private void doGetMsgData(final Context context, String data) {

        LogUtil.d(TAG, "透传data:" + data);

        PushExtraData pushExtra = null;
        try {
            Gson gson = new Gson();
            pushExtra = gson.fromJson(data.trim(), PushExtraData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != pushExtra) {
            final String type = pushExtra.type;
            LogUtil.d(TAG, "type:" + type);
            // Only the exact string "1" posts a notification. A null type or any other value falls
            // through to the silent branch below.
            if (null != type && type.equals("1")) {
                //弹框
                mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                /**
                 * 定义常规的通知
                 */
                Notification notification = new Notification();
                notification.icon = PushResources.DrawableRes.push;
                notification.tickerText = pushExtra.title;
                //设置通知的发送时间
                notification.when = System.currentTimeMillis();
                // Plain assignment first discards any earlier flags, then auto-cancel is OR-ed in
                // so tapping dismisses the notification.
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                /**
                 * 添加默认声音
                 */
                notification.defaults = Notification.DEFAULT_SOUND;

                /**
                 * 定义自定义的通知
                 */
                RemoteViews contentView = new RemoteViews(
                        context.getPackageName(),
                        PushResources.LayoutRes.push_notification);
                // Fills the custom layout: app push icon, title, and content text, the same values
                // as the ticker and title above.
                contentView
                        .setImageViewResource(PushResources.IdRes.notification_icon,
                                PushResources.DrawableRes.push);
                contentView.setTextViewText(
                        PushResources.IdRes.notification_title, pushExtra.title);
                contentView.setTextViewText(PushResources.IdRes.notification_name,
                        pushExtra.content);


                notification.contentView = contentView;

                String actionData = pushExtra.action_data;
                if (actionData != null) {
                    actionData = actionData.trim();
                }
                // A null or blank action_data means the notification is built but never posted.
                if (actionData != null && !actionData.equals("")) {
                    if (!actionData.toLowerCase().startsWith("http://")
                            && !actionData.toLowerCase().startsWith("https://")) {
                        actionData = PushUrlManager.getBookDetailUrl(actionData);
                    } else {
                        actionData = CommonParams.buildUrl(actionData);
                    }

                    Intent notificationIntent = IntentUtils.createIntent(actionData, null);
                    // Incremented before use, so the request code and notify id match and each
                    // notification gets its own PendingIntent. FLAG_UPDATE_CURRENT only matters if
                    // an id repeats.
                    id++;
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            id, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = contentIntent;
                    // 将notification 交给NotificationManager 发出
                    mNotificationManager.notify(id, notification);
                }
            } else {

                LogUtil.d(TAG, "doGetMsgData: 222222222222222222222");
                //不弹框
                String actionData = pushExtra.action_data;
                if (actionData != null) {
                    actionData = actionData.trim();
                }
                if (actionData != null && !actionData.equals("")) {
                    // Final so the Runnable below can capture it.
                    final String url;
                    if (!actionData.toLowerCase().startsWith("http://")
                            && !actionData.toLowerCase().startsWith("https://")) {
                        url = PushUrlManager.getBookDetailUrl(actionData);
                    } else {
                        url = CommonParams.buildUrl(actionData);
                    }

                    // Posted 300 ms later on the main-looper handler created in
                    // onReceiveMessageData.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A URL without a pushid query parameter gives null, which is
                                // still reported. Any parse error is only logged, and openUrl
                                // below runs in either case.
                                Uri uri = Uri.parse(url);
                                String pushid = uri.getQueryParameter("pushid");
                                ReportManager.report("2008", "2-10", pushid);
                            } catch (Exception e) {
                                LogUtil.d(TAG, "get push id error:" + e.getMessage());
                            }
                            LogUtil.d(TAG, "run: =====");
                            CommonApp.getApp().openUrl(url);
                        }
                    }, 300);

                }
            }
        }
    }

    /**
     * Filled by Gson from JSON keys of the same names. Keys missing from the payload leave the
     * field null.
     */
    private static class PushExtraData {
        String action_data;
        String type;
        String title;
        String content;
    }

    /**
     * An inner, non-static class, so it needs an enclosing MyGeTuiPushService instance, which
     * PushHelper.postClientId creates just for this.
     */
    public class ClientIdUploadThread extends Thread {
        private String clientId;
        private Context context;

        public ClientIdUploadThread(Context context, String clientId) {
            this.clientId = clientId;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // When the network is unavailable the upload is skipped with no retry. The next
                // postClientId call will try again because nothing was stored.
                if (DensityUtil.isNetworkAvailable(context)) {
                    String response = HttpReporter.get(PushUrlManager.getPushTokenUrl(this.clientId));
                    JSONObject obj = new JSONObject(response);
                    // optInt yields 0 when error_code is absent, so a response without that key
                    // takes the success path.
                    int errorCode = obj.optInt("error_code");
                    if (errorCode == 0) {
                        // Stores the server's clientId, not the local one. If the key is missing,
                        // optString stores "", which makes PushHelper.postClientId upload again
                        // next time.
                        String getCid = obj.optString("clientId");
                        ConfigPrefs.getInstance().putString(PushHelper.PUSH_CLIENT_ID, getCid);
                    }
                }
            } catch (NetErrorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works only once doGetMsgData has set the (shared) manager; cancelAll also clears every
     * other notification of the app.
     */
    public void cancelNotify() {
        if (null != mNotificationManager) {
            try {
                // Cancels the most recent id first, then everything. Exceptions are swallowed.
                mNotificationManager.cancel(id);
                mNotificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
