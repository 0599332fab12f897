package com.ixneren.readerapi.network;

/**
 * Why a request failed: the server's error message, or the network failure.
 */
public class ErrorInfo {

    /**
     * From RequestManager this is never null: an exception without a message gives its toString().
     */
    public final String message;

    ErrorInfo(String message) {
        this.message = message;
    }
}
