package com.cysanor.common;

/**
 * Shared fixed values; nothing in this class changes at run time.
 */
public class AppConstants {
    /** Client tag sent when the server has not given one. */
    public static final String DEFAULT_CLIENT_TAG = "android";
}
