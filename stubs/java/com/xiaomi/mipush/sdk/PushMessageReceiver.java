// Stand-in for the Xiaomi push SDK's PushMessageReceiver: a BroadcastReceiver that turns the
// stand-in's broadcasts (command results, or a message put in by a test) into the callbacks the
// app overrides. Messages are dropped while push is paused.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** Serializable extra: a MiPushCommandMessage. */
    public static final String EXTRA_COMMAND = "mipush_command";
    /** Serializable extra: a MiPushMessage. */
    public static final String EXTRA_MESSAGE = "mipush_message";
    /** String extra: how the message came, KIND_PASS_THROUGH (default), KIND_ARRIVED or KIND_CLICKED. */
    public static final String EXTRA_KIND = "mipush_kind";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND);
        if (command != null) {
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message != null && !b.isPaused(context)) {
            onReceiveMessage(context, message);
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else if (KIND_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
