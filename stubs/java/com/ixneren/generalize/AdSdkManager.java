// Stand-in for the app's facade over an outside ad SDK: there is no ad SDK here, so there is
// never an ad to show. Every load reports "no ad" to the slot the way the SDK's events reach it
// (MessageCenter message 4298, arg1 the slot type, arg2 the ad's index) and returns null.
package com.ixneren.generalize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.ViewGroup;

import com.cysanor.common.utils.MessageCenter;

public class AdSdkManager {
    /** MessageCenter what: the SDK ad of a slot failed to load. */
    private static final int MSG_AD_FAILED = 4298;
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void release() {
    }

    public void release(Activity activity) {
    }

    /** No URL belongs to the ad SDK here. */
    public boolean isAdUrl(String url) {
        return false;
    }

    public Intent createAdIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public void handleAdUrl(Context context, String url) {
        Intent intent = createAdIntent(url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A banner ad made in container; null: no ad. */
    public Object createAd(Activity activity, String adId, ViewGroup container, int adType) {
        return noAd(adType, 0);
    }

    public Object loadAd(Activity activity, String adId, ViewGroup container, int adType) {
        return noAd(adType, 0);
    }

    public Object loadIndexedAd(Activity activity, String adId, ViewGroup container, int adType, int adIndex) {
        return noAd(adType, adIndex);
    }

    /** A page ad over activity; null: no ad. */
    public Object showAd(Activity activity, String adId, String adSource) {
        return null;
    }

    public boolean isAdAvailable(Object ad) {
        return false;
    }

    public void removeAd(Object ad) {
    }

    public void releaseAd(Object ad) {
    }

    private static Object noAd(int adType, int adIndex) {
        Message msg = Message.obtain();
        msg.what = MSG_AD_FAILED;
        msg.arg1 = adType;
        msg.arg2 = adIndex;
        MessageCenter.sendMessage(msg);
        return null;
    }
}
