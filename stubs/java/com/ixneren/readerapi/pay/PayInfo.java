// Stand-in for the payment SDK's PayInfo: the order a page asks to charge (built by
// ResponseParser.parsePayInfo from the page's JSON).
package com.ixneren.readerapi.pay;

public class PayInfo {

    private String orderNo;
    private String returnUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
