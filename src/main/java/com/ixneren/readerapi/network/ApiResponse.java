package com.ixneren.readerapi.network;

/**
 * A successful reply: its data read into the request's bean class (null when it had none).
 */
public class ApiResponse {

    private final Object body;

    /**
     * Package-private: built by RequestManager for a reply that parsed without error.
     */
    ApiResponse(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
