package com.ixneren.readerapi.manager;

import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.readerapi.beans.AwardRegistGiftData;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.network.UrlManager;

/**
 * The user's award state: the exit alert the server has for the user (it reflects gifts and
 * tasks waiting), reloaded whenever awards may have changed, and the claiming of a gift, whose
 * result goes to the callback on the main thread.
 */
public class AwardManager {

    public interface AwardListener {
        void onGiftAwarded(AwardRegistGiftData giftData);
    }

    private static final AwardManager INSTANCE = new AwardManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile: worker threads write these fields and other threads read them.
     */
    private volatile ExitAlertItem exitAlertItem;
    private volatile AwardListener callback;

    public static AwardManager getInstance() {
        return INSTANCE;
    }

    /** Loads the award state once; later changes come through refresh(). */
    public void init() {
        // Only a missing item triggers a load, so a loaded item is kept until reset or refresh.
        if (exitAlertItem == null) {
            refresh();
        }
    }

    /** Reloads the award state in the background. */
    public void refresh() {
        // A new thread per call. Overlapping refreshes store their results in whatever order they
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a failed request or parse the old item stays. The error is only printed.
                    exitAlertItem = ResponseParser.parseExitAlert(HttpReporter.get(UrlManager.getExitAlertUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Claims the gift giftId in the background and hands the server's answer to the callback. */
    public void award(final String giftId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request fails, so the listener then gets null.
                AwardRegistGiftData data = null;
                try {
                    data = ResponseParser.parseAwardRegistGift(HttpReporter.get(UrlManager.getAwardRegistGiftUrl(giftId)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AwardRegistGiftData result = data;
                // Posted to the main looper so the listener may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read once: release may clear callback between the check and the call.
                        AwardListener listener = callback;
                        if (listener != null) {
                            listener.onGiftAwarded(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the cached state after a gift was handed out; the next init or refresh reloads it. */
    public void reset() {
        // Not volatile-guarded with the loader: a refresh still running may set the item again
        // after this.
        exitAlertItem = null;
    }

    /** Drops the state and the callback; answers still on their way then reach nobody. */
    public void release() {
        reset();
        callback = null;
    }

    /** The exit alert for the user, or null while none is loaded. */
    public ExitAlertItem getExitAlertItem() {
        return exitAlertItem;
    }

    public void setCallback(AwardListener listener) {
        callback = listener;
    }
}
