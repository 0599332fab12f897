/*
 * Handles MiPush SDK callbacks for the app. Pass-through messages and notification clicks both go
 * through pushMsgHandler, which parses the JSON content. Type "2" opens the action URL at once, in
 * the running app or through the launch intent, and reports the push id. Type "1" posts a system
 * notification whose tap opens that URL. Command and registration results store their arguments in
 * instance fields that are only logged. A successful registration with a non-empty id also calls
 * setTag with the channel and version. The id counter and notification manager are static and are
 * reused by cancelNotify.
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
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.DensityUtil;
import com.cysanor.common.utils.IntentUtils;
import com.cysanor.common.utils.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyXiaoMiPushReceiver extends PushMessageReceiver {
    // log 标签
    private static final String TAG = "XM_PUSH";
    /**
     * Notification id and PendingIntent request code, incremented before each post. Separate from
     * the counter in MyGeTuiPushService.
     */
    private static int id = 1;
    /**
     * These fields hold the latest command arguments and are only read by log calls in this class.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    /**
     * Static so cancelNotify on a freshly created instance still reaches the manager that posted.
     */
    private static NotificationManager mNotificationManager;
    private Handler mHandler;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        LogUtil.d(TAG, "onReceivePassThroughMessage:>>>>>>>>>>>>>>>>>>>> ");
        // Notification clicks use this same handler, so a clicked type "2" message opens its URL
        // as a pass-through one does.
        if (null != message) {
            pushMsgHandler(context, message);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        LogUtil.d(TAG, "onNotificationMessageClicked:>>>>>>>>>>>>>>>>>>>> " + message);
        if (null != message) {
            pushMsgHandler(context, message);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        LogUtil.d(TAG, "onNotificationMessageArrived:>>>>>>>>>>>>>>>>>>>> " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are taken by position and are null when absent. For example, an empty list
        // gives null for both, and a one-item list fills only cmdArg1.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 is treated as success for every command handled here.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtil.d(TAG, "register push success11>>>>" + mRegId);
            } else {
                LogUtil.d(TAG, "register push fail11");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                LogUtil.d(TAG, "set_alias_success>>>>" + mAlias);
            } else {
                LogUtil.d(TAG, "set_alias_fail>>>>" + message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                LogUtil.d(TAG, "unset_alias_success>>>>" + mAlias);
            } else {
                LogUtil.d(TAG, "unset_alias_fail>>>>" + message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                LogUtil.d(TAG, "set_account_success>>>>" + mAlias);
            } else {
                LogUtil.d(TAG, "set_account_fail>>>>" + message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                LogUtil.d(TAG, "set_account_success>>>>" + mAccount);
            } else {
                LogUtil.d(TAG, "unset_account_fail>>>>" + message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                LogUtil.d(TAG, "set_account_success>>>>" + mTopic);
            } else {
                LogUtil.d(TAG, "subscribe_topic_fail>>>>" + message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                LogUtil.d(TAG, "unsubscribe_topic_success>>>>" + mTopic);
            } else {
                LogUtil.d(TAG, "unsubscribe_topic_fail>>>>" + message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                // Only accept-time uses the second argument, storing it as the end of the window.
                mEndTime = cmdArg2;
                LogUtil.d(TAG, "set_accept_time_success>>>>" + "start_time" + mStartTime + "endtime>>>" + mEndTime);
            } else {
                LogUtil.d(TAG, "set_accept_time_fail" + mStartTime + "endtime>>>" + message.getReason());
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Unlike the register branch in onCommandResult, this path also calls setTag, and only
        // when the returned id is non-empty.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                if (!TextUtils.isEmpty(mRegId)) {
                    LogUtil.d(TAG, "register push success22>>>>>" + mRegId);
                    setTag();
                }
            } else {
                LogUtil.d(TAG, "register push fail22");
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
        LogUtil.d(TAG, "onReceiveMessage: " + message.toString());
    }

    /**
     * Reads type, action_data, title and content from the JSON message body. Empty content returns
     * early, and invalid JSON is caught below with only a stack trace.
     */
    private void pushMsgHandler(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            final JSONObject object = new JSONObject(content);
            if (null != object) {
                // optString returns "" for a missing key, so a message without type matches
                // neither branch and is ignored. Here only "2" opens directly, whereas the Getui
                // handler opens for any type other than "1".
                String type = object.optString("type");
                if (!TextUtils.isEmpty(type) && type.equals("2")) {

                    // optString does not return null, and this value is not trimmed, so only an
                    // empty string skips the open.
                    final String actionData = object.optString("action_data");
                    if (actionData != null && !actionData.equals("")) {
                        // 打开连接
                        String actionUrl;
                        // Same case-insensitive scheme split as the Getui handler: http/https URLs
                        // go to CommonParams.buildUrl, anything else to
                        // PushUrlManager.getBookDetailUrl.
                        if (!actionData.toLowerCase().startsWith("http://")
                                && !actionData.toLowerCase().startsWith("https://")) {
                            actionUrl = PushUrlManager.getBookDetailUrl(actionData);
                        } else {
                            actionUrl = CommonParams.buildUrl(actionData);
                        }
                        if (mHandler == null) {
                            mHandler = new Handler(Looper.getMainLooper());
                        }

                        // If the app process is running, the URL opens in place. Otherwise the
                        // launcher activity is started with the URL in the "url" extra.
                        // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an
                        // activity.
                        if (DensityUtil.isAppRunning(CommonApp.getApp(), CommonApp.getApp().getPackageName())) {
                            CommonApp.getApp().openUrl(actionUrl);
                        } else {
                            Intent intent = context.getPackageManager()
                                    .getLaunchIntentForPackage(CommonApp.getApp().getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.putExtra("url", actionUrl);
                            context.startActivity(intent);
                        }
                        // Reported after the open. A URL without pushid reports null.
                        Uri uri = Uri.parse(actionUrl);
                        String pushid = uri.getQueryParameter("pushid");
                        ReportManager.report("2008", "2-10", pushid);
                    }

                } else if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    String actionData = object.optString("action_data");
                    String title = object.optString("title");
                    String pushContent = object.optString("content");
                    if (actionData != null && !actionData.equals("")) {
                        String actionUrl;
                        if (!actionData.toLowerCase().startsWith("http://")
                                && !actionData.toLowerCase().startsWith("https://")) {
                            actionUrl = PushUrlManager.getBookDetailUrl(actionData);
                        } else {
                            actionUrl = CommonParams.buildUrl(actionData);
                        }
                        // Incremented before building the PendingIntent so the request code equals
                        // the notify id.
                        id++;
                        Intent notificationIntent = IntentUtils.createIntent(actionUrl, null);
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                id, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // Kept in the static field so cancelNotify can use it later.
                        mNotificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(PushResources.DrawableRes.push);

                        builder.setContentTitle(title);
                        builder.setContentText(pushContent);
                        // Auto-cancel removes the notification when tapped.
                        builder.setAutoCancel(true);
                        builder.setContentIntent(contentIntent);
                        Notification notify = builder.build();
                        mNotificationManager.notify(id, notify);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires both channel id and version name to be non-empty. Each value is passed separately
     * to com.xiaomi.mipush.sdk.b.b with the application context and a null third argument, so two
     * calls are made.
     */
    private void setTag() {
        //渠道、版本
        String cnidParam = CommonParams.getParam(CommonParams.ParamType.CNID);
        String versionIdParam = CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
        if (!TextUtils.isEmpty(cnidParam) && !TextUtils.isEmpty(versionIdParam)) {
            String[] tagParam = new String[]{cnidParam, versionIdParam};
            for (int i = 0; i < tagParam.length; i++) {
                LogUtil.d(TAG, "start setting tag>>>>>>>>>>>>>>" + tagParam[i]);
                com.xiaomi.mipush.sdk.b.b(CommonApp.getApp(), tagParam[i], null);
            }
        }

    }

    /**
     * Acts only after a notification was posted (the manager is shared); cancelAll also removes
     * notifications from other sources in the app.
     */
    public void cancelNotify() {
        if (null != mNotificationManager) {
            try {
                // Cancels the latest id, then all of the app's notifications. Any exception is
                // only printed.
                mNotificationManager.cancel(id);
                mNotificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
