package com.cysanor.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cysanor.common.CommonApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message bus: each message sent is delivered to every registered Handler (on the
 * Handler's own thread). MessageReceiver brings in messages broadcast with getAction() from other
 * processes (extras "what", "arg1", "arg2", and "obj" as a Serializable).
 */
public class MessageCenter {

    /**
     * Copy-on-write lets messages be sent while handlers register or unregister on other threads.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static void register(Handler handler) {
        // Each handler is kept once, so it gets each message once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregister(Handler handler) {
        handlers.remove(handler);
    }

    public static void sendMessage(Message msg) {
        sendDelayed(msg, 0);
    }

    public static void sendDelayed(Message msg, long delayMillis) {
        for (Handler handler : handlers) {
            // Each handler gets its own copy, since one Message can sit in only one queue; the
            // caller keeps msg.
            Message copy = Message.obtain(msg);
            handler.sendMessageDelayed(copy, delayMillis);
        }
    }

    public static void clear() {
        handlers.clear();
    }

    public static String getAction() {
        return CommonApp.getApp().getPackageName() + ".MESSAGE_CENTER";
    }

    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = Message.obtain();
            msg.what = intent.getIntExtra("what", 0);
            msg.arg1 = intent.getIntExtra("arg1", 0);
            msg.arg2 = intent.getIntExtra("arg2", 0);
            // Null when the broadcast carries no obj extra.
            msg.obj = intent.getSerializableExtra("obj");
            // Delivered with no delay to the handlers registered in this process.
            sendMessage(msg);
        }
    }
}
