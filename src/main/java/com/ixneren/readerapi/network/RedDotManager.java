package com.ixneren.readerapi.network;

import android.os.Message;

import com.cysanor.common.utils.ConfigPrefs;
import com.cysanor.common.utils.MessageCenter;
import com.google.gson.Gson;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.network.url.WebParamaters;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps red dot data (and other small replies) by request URL, as JSON in the app's settings, so
 * it outlives the process; tells waiting callbacks when new data comes in.
 */
public class RedDotManager {

    public interface RedDotCallback {
        /** data: the kept data, or null when there is none. */
        void onLoaded(Object data);
    }

    private static final RedDotManager INSTANCE = new RedDotManager();
    /**
     * Copy-on-write lets put() remove callbacks while looping. The loop walks a snapshot, so a
     * callback registered meanwhile waits for the next data.
     */
    private static final List<RedDotCallback> WAITING = new CopyOnWriteArrayList<RedDotCallback>();

    private final Gson gson = new Gson();

    public static RedDotManager getInstance() {
        return INSTANCE;
    }

    /** Keeps data under url (null drops it); new task red dots go to the waiting callbacks (each once). */
    public void put(String url, Object data) {
        // Saved before the callbacks run, so a callback calling load() already reads the new data.
        ConfigPrefs.getInstance().putString(key(url), data == null ? null : gson.toJson(data));
        // Matches only a url built the same way as refreshRedDot's UrlRequest; other URLs are kept
        // but wake nobody.
        if (url.equals(new UrlRequest(WebParamaters.GET_RED_DOT_TASK).toUrl())) {
            for (RedDotCallback callback : WAITING) {
                // Removed before it is called, so each callback is called at most once even if it
                // registers again.
                WAITING.remove(callback);
                callback.onLoaded(data);
            }
        }
    }

    /** Hands callback the data kept under url, read as type (null when none). */
    public void load(String url, Class<?> type, RedDotCallback callback) {
        String json = ConfigPrefs.getInstance().getString(key(url));
        callback.onLoaded(json == null ? null : gson.fromJson(json, type));
    }

    private static String key(String url) {
        // The prefix keeps these entries apart from the other keys in the same settings.
        return "red_dot:" + url;
    }

    /** callback gets the next task red dots that come in, once. */
    public static void registerCallback(RedDotCallback callback) {
        WAITING.add(callback);
    }

    /**
     * Asks the server for the task centre's red dots; they are kept, given to the waiting
     * callbacks and announced by message 4222.
     */
    public static void refreshRedDot() {
        final UrlRequest url = new UrlRequest(WebParamaters.GET_RED_DOT_TASK);
        RequestManager.getInstance().sendRequest(new ApiRequest(null, url, TaskRedDotRespBody.class), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reply without data keeps nothing, sends no message and leaves the callbacks
                // waiting.
                if (response.getBody() != null) {
                    // This runs on the UI thread, so the waiting callbacks are called there too.
                    INSTANCE.put(url.toUrl(), response.getBody());
                    // Sent after put(), so a receiver that loads the data finds it already kept.
                    Message msg = Message.obtain();
                    msg.what = 4222;
                    MessageCenter.sendMessage(msg);
                }
            }

            @Override
            public void onError(ErrorInfo error, Object response) {
            }
        });
    }
}
