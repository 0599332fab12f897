package com.cysanor.common.network;

/**
 * The server could not be reached or answered with an HTTP error.
 */
public class NetErrorException extends ErrorMsgException {

    /**
     * As an ErrorMsgException, LoadingTask catches it and passes its message to onError.
     */
    public NetErrorException(String message) {
        super(message);
    }
}
