// Stand-in for the GeTui push SDK's GTIntentService: an IntentService that turns the intents the
// stand-in PushManager (or a test) sends it into the SDK callbacks the app overrides.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    /** String extra: the client id given by PushManager. */
    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    /** byte[] extra: a pass-through message payload (delivered only while push is turned on). */
    public static final String EXTRA_PAYLOAD = "gt_payload";
    /** String extra: serial number of a finished command (setTag). */
    public static final String EXTRA_COMMAND = "gt_command";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String cid = intent.getStringExtra(EXTRA_CLIENT_ID);
        if (cid != null) {
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, cid);
            onReceiveOnlineState(this, true);
        }
        byte[] payload = intent.getByteArrayExtra(EXTRA_PAYLOAD);
        if (payload != null && PushManager.getInstance().isPushTurnedOn(this)) {
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
        if (intent.hasExtra(EXTRA_COMMAND)) {
            onReceiveCommandResult(this, new GTCmdMessage());
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);
}
