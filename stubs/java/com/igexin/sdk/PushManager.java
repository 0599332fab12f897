// Stand-in for the GeTui push SDK's PushManager: the client id is a random id kept in
// SharedPreferences, the on/off switch and tags are kept there too, and the client id is handed
// to the registered GTIntentService. No push server is contacted.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;
    private long lastTagTime;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }

    /** Makes the client id on first use; the stand-in keeps no connection, so userService is not run. */
    public void initialize(Context context, Class<? extends Service> userService) {
        if (getClientid(context) == null) {
            prefs(context).edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        deliverClientId(context);
    }

    private void deliverClientId(Context context) {
        String cid = getClientid(context);
        if (intentService != null && cid != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    /** Keeps the tag names; 0 on success, else the SDK's error codes (20001, 20002, 20004, 20006). */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        if (getClientid(context) == null) {
            return 20004;
        }
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        if (tags.length > 200) {
            return 20001;
        }
        long now = System.currentTimeMillis();
        if (now - lastTagTime < 1000) {
            return 20002;
        }
        lastTagTime = now;
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            names.append(names.length() > 0 ? "," : "").append(tag.getName());
        }
        prefs(context).edit().putString("tags", names.toString()).apply();
        if (intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_COMMAND, sn));
        }
        return 0;
    }
}
