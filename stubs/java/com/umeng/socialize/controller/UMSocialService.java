// Stand-in for the share SDK's UMSocialService: keeps one share content per platform and posts a
// share through Android's own share sheet (ACTION_SEND, text = title + content + url). Listeners
// passed to postShare stay registered until unregisterListener; each post reports onStart, then
// onComplete with 200 once the sheet was started, or StatusCode.ST_CODE_ERROR if no app can take
// it. The share board listener sees the sheet as the board: onShow before, onDismiss after a post.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMShareBoardListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();
    private UMShareBoardListener boardListener;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getPlatform(), content);
    }

    public void setShareBoardListener(UMShareBoardListener listener) {
        boardListener = listener;
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void postShare(Context context, SHARE_MEDIA media, SnsPostListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        List<SnsPostListener> targets = new ArrayList<SnsPostListener>(listeners);
        for (SnsPostListener l : targets) {
            l.onStart();
        }
        BaseShareContent content = contents.get(media);
        StringBuilder text = new StringBuilder();
        if (content != null) {
            // Unlike the share SDK, which sends to the chosen platform's own app with its image,
            // this stub joins only the title, text and link into one plain-text intent, so the
            // image and the platform are left out.
            for (String part : new String[]{content.getTitle(), content.getShareContent(), content.getTargetUrl()}) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        if (content != null && !TextUtils.isEmpty(content.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        }
        int status = StatusCode.ST_CODE_ERROR;
        UMShareBoardListener board = boardListener;
        if (send.resolveActivity(context.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(send, null);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (board != null) {
                board.onShow();
            }
            try {
                context.startActivity(chooser);
                // The share SDK reports success only after the platform confirms the share, but
                // here 200 is reported as soon as the chooser starts, whether or not the user
                // sends anything.
                status = StatusCode.ST_CODE_SUCCESSED;
            } catch (ActivityNotFoundException e) {
                status = StatusCode.ST_CODE_ERROR;
            }
        } else {
            board = null;
        }
        for (SnsPostListener l : targets) {
            l.onComplete(media, status, entity);
        }
        if (board != null) {
            board.onDismiss();
        }
    }
}
