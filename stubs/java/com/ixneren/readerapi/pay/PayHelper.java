// Stand-in for the payment SDK's one-tap charge (PayHelper): there is no payment service here, so
// every charge ends unpaid (status 0). Only a test may make the next charge succeed, through
// setNextStatusForTest.
package com.ixneren.readerapi.pay;

import android.app.Activity;

public class PayHelper {

    public interface PayCallback {
        void onPayResult(PayResult result);
    }

    private static int nextStatus;

    /** Tests only: the status the next charge ends with (1 paid, 2 in progress). */
    public static void setNextStatusForTest(int status) {
        nextStatus = status;
    }

    /** Charges the order and reports the result on the activity's main thread. */
    public static void pay(Activity activity, final PayInfo info, boolean showProgress, final PayCallback callback) {
        final int status = nextStatus;
        nextStatus = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new PayResult(status, info.getReturnUrl(), info.getOrderNo()));
            }
        });
    }
}
