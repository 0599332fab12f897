package com.ixneren.reader.ui;

import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.network.HttpReporter;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.manager.AwardManager;
import com.ixneren.readerapi.network.ResponseParser;
import com.ixneren.readerapi.network.UrlManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The new user's gift pack: loads its state from the server (which gift is next and when it can
 * be claimed) and tells the listeners on the main thread; claiming goes through AwardManager.
 */
public class NovicePackManager {

    public interface ReaderEventListener {
        void onNovicePackInfo(NovicePackInfo info);

        void refreshSignInStatus();

        void reloadSignInStatus();
    }

    private static final NovicePackManager INSTANCE = new NovicePackManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets the main-thread notify loop iterate while listeners are added or removed
     * on other threads.
     */
    private final List<ReaderEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written on the loader thread, read on the main thread.
     */
    private volatile NovicePackInfo novicePackInfo;

    public static NovicePackManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ReaderEventListener listener) {
        // Nulls and repeats are ignored, so each listener is called once per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ReaderEventListener listener) {
        listeners.remove(listener);
    }

    public NovicePackInfo getNovicePackInfo() {
        return novicePackInfo;
    }

    /** Reloads the pack state in the background, then tells the listeners and has them reload the sign-in row. */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NovicePackInfo info = null;
                try {
                    info = ResponseParser.parseNovicePack(HttpReporter.get(UrlManager.getRegistGiftUrl()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed load keeps the last good state. Listeners are still told, so they can
                // refresh the sign-in row.
                if (info != null) {
                    novicePackInfo = info;
                }
                notifyListeners(info, false);
            }
        }).start();
    }

    /** Claims the gift; the answer reaches AwardManager's callback. */
    public void receiveNovicePack(String giftId) {
        AwardManager.getInstance().award(giftId);
    }

    /** The wait for the next gift is over: it can be claimed now. */
    public void onCountDownFinish() {
        NovicePackInfo info = novicePackInfo;
        if (info != null) {
            // This changes the shared cached object in place. A next-gift time of 0 means the gift
            // can be claimed now.
            info.setNextGiftTime(0L);
            notifyListeners(info, true);
        }
    }

    private void notifyListeners(final NovicePackInfo info, final boolean reload) {
        // Callers may be on any thread; listeners always run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ReaderEventListener l : listeners) {
                    // A null result skips onNovicePackInfo, but the sign-in callback still runs.
                    if (info != null) {
                        l.onNovicePackInfo(info);
                    }
                    if (reload) {
                        l.reloadSignInStatus();
                    } else {
                        l.refreshSignInStatus();
                    }
                }
            }
        });
    }

    /**
     * A notification already posted finds the list empty and calls no one.
     */
    public void release() {
        listeners.clear();
        novicePackInfo = null;
    }
}
