/*
 * Loads the side menu's task centre and its red-dot state from the server through RequestManager.
 * loadTaskCenter keeps each non-null body in RedDotManager and hands it to the listener.
 * loadCachedTaskCenter reads that same entry back, and clearCache overwrites it. All three get
 * their key from centerUrl, so they reach the same entry.
 */
package com.ixneren.reader.ui.util;

import com.ixneren.readerapi.beans.respBody.TaskCenterRespBody;
import com.ixneren.readerapi.beans.respBody.TaskRedDotRespBody;
import com.ixneren.readerapi.network.ApiCallback;
import com.ixneren.readerapi.network.ApiRequest;
import com.ixneren.readerapi.network.ApiResponse;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.RedDotManager;
import com.ixneren.readerapi.network.RequestManager;
import com.ixneren.readerapi.network.UrlRequest;
import com.ixneren.readerapi.network.url.WebParamaters;

/** The side menu's task centre from the server, the last one kept (RedDotManager) for the next start. */
public class TaskCenterManager {

    public interface Listener {
        void onLoaded(TaskCenterRespBody body);

        void onFailed();
    }

    /**
     * The task centre is kept under this key. It is built from the same endpoint the request uses.
     */
    private static String centerUrl() {
        return new UrlRequest(WebParamaters.GET_TASK_CENTER).toUrl();
    }

    /**
     * The answer goes straight to the caller's callback and is not kept.
     */
    public static void requestRedDot(ApiCallback callback) {
        RequestManager.getInstance().sendRequest(new ApiRequest(null, new UrlRequest(WebParamaters.GET_RED_DOT_TASK),
                TaskRedDotRespBody.class), callback);
    }

    public static void loadTaskCenter(final Listener listener) {
        RequestManager.getInstance().sendRequest(new ApiRequest(null, new UrlRequest(WebParamaters.GET_TASK_CENTER),
                TaskCenterRespBody.class), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                TaskCenterRespBody body = (TaskCenterRespBody) response.getBody();
                // A success that carries no body is reported to the listener as a failure.
                if (body == null) {
                    listener.onFailed();
                } else {
                    // Kept under the key that loadCachedTaskCenter reads on the next start.
                    RedDotManager.getInstance().put(centerUrl(), body);
                    listener.onLoaded(body);
                }
            }

            @Override
            public void onError(ErrorInfo error, Object response) {
                listener.onFailed();
            }
        });
    }

    /** Hands the callback the kept task centre, or null. */
    public static void loadCachedTaskCenter(RedDotManager.RedDotCallback callback) {
        RedDotManager.getInstance().load(centerUrl(), TaskCenterRespBody.class, callback);
    }

    public static void clearCache() {
        // Puts null in place of the kept task centre.
        RedDotManager.getInstance().put(centerUrl(), null);
    }
}
