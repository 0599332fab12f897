package com.cysanor.common.network;

/**
 * A failure whose message can be shown to the user as it is.
 */
public class ErrorMsgException extends Exception {

    /**
     * Only a message is kept; there is no cause exception.
     */
    public ErrorMsgException(String message) {
        super(message);
    }
}
