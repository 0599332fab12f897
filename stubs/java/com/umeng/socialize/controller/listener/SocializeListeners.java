// Stand-in for the share SDK's SocializeListeners: the share result and share board listeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SnsPostListener {
        void onStart();

        /** @param status StatusCode.ST_CODE_SUCCESSED (200) when the share was handed on */
        void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity);
    }

    public interface UMShareBoardListener {
        void onShow();

        void onDismiss();
    }
}
