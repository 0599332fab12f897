// Stand-in for the GeTui push SDK's PushService, the service the app subclasses to host the SDK.
// The stand-in keeps no push connection, so the service binds nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
