package com.ixneren.reader.ui.util;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * The result of one share: on success (StatusCode 200) for its platform the callback runs on a
 * new thread (callbacks make HTTP calls); the listener then leaves the share service.
 */
public class ShareListener implements SocializeListeners.SnsPostListener {
    private final Runnable callback;
    private final UMSocialService service;
    private SHARE_MEDIA media;

    public ShareListener(Runnable callback, SHARE_MEDIA media, UMSocialService service) {
        this.callback = callback;
        this.media = media;
        this.service = service;
    }

    /** The platform this share goes to; null takes any. */
    public void setMedia(SHARE_MEDIA media) {
        this.media = media;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA target, int status, SocializeEntity entity) {
        // A result for another platform is ignored, and the listener stays registered for its own.
        if (media != null && media != target) {
            return;
        }
        if (service != null) {
            // The listener is unregistered on failure too, so one share runs the callback at most
            // once.
            service.unregisterListener(this);
        }
        if (status == StatusCode.ST_CODE_SUCCESSED && callback != null) {
            // A failed share ends here without running the callback.
            new Thread(callback).start();
        }
    }
}
