// Stand-in for the payment SDK's PayResult: status 1 paid, 2 in progress, anything else failed.
package com.ixneren.readerapi.pay;

public class PayResult {

    private final int status;
    private final String returnUrl;
    private final String orderNo;

    public PayResult(int status, String returnUrl, String orderNo) {
        this.status = status;
        this.returnUrl = returnUrl;
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public String toString() {
        return "PayResult{status=" + status + ", orderNo=" + orderNo + ", returnUrl=" + returnUrl + "}";
    }
}
