// Stand-in for the third-party login SDK (OauthManager): no login provider is available here, so
// every login ends with result 1 (failed).
package com.ixneren.readerapi.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OauthManager {

    public interface OauthCallback {
        /** result: 0 logged in, 1 failed, 3 the provider's app is not installed. */
        void onOauthResult(int result, OauthResult data);
    }

    public static void login(Context context, String params, final OauthCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onOauthResult(1, null);
            }
        });
    }
}
