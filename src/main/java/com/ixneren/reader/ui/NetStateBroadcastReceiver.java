/*
 * Ignores the intent's contents: every broadcast it gets becomes an empty message 4098 posted
 * through MessageCenter, carrying no network details.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.cysanor.common.utils.MessageCenter;

/** Passes network changes on to the app as message 4098. */
public class NetStateBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageCenter.sendMessage(Message.obtain(null, 4098));
    }
}
