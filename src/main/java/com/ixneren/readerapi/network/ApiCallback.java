package com.ixneren.readerapi.network;

/**
 * The answer to a RequestManager request, on the UI thread.
 */
public interface ApiCallback {

    /**
     * response.getBody() is null when the reply carried no data.
     */
    void onSuccess(ApiResponse response);

    /** response is the server's raw reply, or null when none came. */
    void onError(ErrorInfo error, Object response);
}
