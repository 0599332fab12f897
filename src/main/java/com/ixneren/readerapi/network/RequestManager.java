/*
 * Runs each JSON API request on a small pool of background threads and hands the result to the
 * main thread. sendRequest picks a GET or a form POST by whether the request has a body, then
 * passes the reply through ResponseParser.read into the request's bean class. Any failure becomes
 * one error message, whether from the network, the server's error envelope or parsing. The
 * callback then gets either onSuccess or onError, never both, through a handler on the main
 * looper.
 */
package com.ixneren.readerapi.network;

import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.network.HttpReporter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends JSON API requests on a background thread: a GET, or a form POST of the request body's
 * fields; the reply's data is read into the request's bean class and the callback is called on
 * the UI thread.
 */
public class RequestManager {

    private static final RequestManager INSTANCE = new RequestManager();

    /**
     * At most three requests run at once and the rest wait in the executor's queue; daemon threads
     * do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "api-request");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void sendRequest(final ApiRequest request, final ApiCallback callback) {
        executor.execute(() -> {
            String reply = null;
            Object body = null;
            String error = null;
            try {
                String url = request.url.toUrl();
                // fields runs inside the try, so a body that Gson cannot turn into a JSON object
                // also ends in onError.
                reply = request.body == null ? HttpReporter.get(url) : HttpReporter.post(url, fields(request.body), false, true);
                body = ResponseParser.read(reply, request.respClass);
            } catch (Exception e) {
                // An exception without a message still yields text, such as its class name, so
                // error stays null only on success; the main-thread step relies on that to choose
                // between the two callbacks.
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            // raw is null when the request itself threw, and holds the reply when the server
            // answered but the envelope or the binding failed.
            final String raw = reply, message = error;
            final Object data = body;
            handler.post(() -> {
                // With no callback the request still runs and only its result is dropped.
                if (callback == null) {
                    return;
                }
                if (message == null) {
                    callback.onSuccess(new ApiResponse(data));
                } else {
                    callback.onError(new ErrorInfo(message), raw);
                }
            });
        });
    }

    private Map<String, String> fields(Object body) {
        Map<String, String> map = new HashMap<String, String>();
        JsonObject tree = gson.toJsonTree(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : tree.entrySet()) {
            // Only top-level primitives are posted, numbers and booleans as text (5 becomes "5");
            // nested objects and arrays are skipped.
            if (e.getValue().isJsonPrimitive()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return map;
    }
}
