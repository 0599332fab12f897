// Stand-in for the Xiaomi push SDK's client entry, named b in the app's calls: registering gives a
// random registration id kept in SharedPreferences, pause/resume and topics are kept there too,
// and command results reach the app's PushMessageReceiver as a broadcast. No server is contacted.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class b {
    /** Broadcast action that the app's PushMessageReceiver subclass listens to. */
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /** Registers the app; an empty app id or key fails the "register" command. */
    public static void a(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            send(context, new MiPushCommandMessage("register", 70000001L, "invalid app id or key"));
            return;
        }
        String regId = prefs(context).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString("reg_id", regId).apply();
        }
        send(context, new MiPushCommandMessage("register", 0L, null, regId));
    }

    /** Pauses push: messages are no longer handed to the receiver. */
    public static void a(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    /** Resumes push. */
    public static void b(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    /** Subscribes to a topic. */
    public static void b(Context context, String topic, String category) {
        Set<String> topics = new HashSet<String>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
        send(context, new MiPushCommandMessage("subscribe-topic", 0L, null, topic));
    }

    static boolean isPaused(Context context) {
        return prefs(context).getBoolean("paused", false);
    }

    private static void send(Context context, MiPushCommandMessage message) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }
}
