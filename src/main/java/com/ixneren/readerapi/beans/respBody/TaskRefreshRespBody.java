package com.ixneren.readerapi.beans.respBody;

/**
 * The user's coins and vouchers.
 */
public class TaskRefreshRespBody {
    /**
     * Amounts come as text. Parse them before doing arithmetic.
     */
    public String copperCoin;
    public String cashCoupon;
}
