// Stand-in for the share SDK's StatusCode: the status that SnsPostListener.onComplete gets.
package com.umeng.socialize.bean;

public class StatusCode {
    /** The share was handed on. */
    public static final int ST_CODE_SUCCESSED = 200;
    /** No app could take the share. */
    public static final int ST_CODE_ERROR = 40000;
}
