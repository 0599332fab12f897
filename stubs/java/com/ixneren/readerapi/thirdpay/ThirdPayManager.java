// Stand-in for the WeChat pay wrapper (ThirdPayManager): WeChat is not installed here, so a
// payment ends NOT_INSTALL and nothing is paid. Only a test may make the next payment end
// otherwise, through setNextResultForTest.
package com.ixneren.readerapi.thirdpay;

import android.os.Handler;
import android.os.Looper;

public class ThirdPayManager {

    public interface IThirdPayResult {

        enum ThirdPayCode {
            OK, NOT_INSTALL, CANCEL
        }

        void onPayResult(ThirdPayCode code);

        void onPayStart();
    }

    private static final ThirdPayManager INSTANCE = new ThirdPayManager();
    private static IThirdPayResult.ThirdPayCode nextResult;

    public static ThirdPayManager getInstance() {
        return INSTANCE;
    }

    /** Tests only: the code the next payment ends with. */
    public static void setNextResultForTest(IThirdPayResult.ThirdPayCode code) {
        nextResult = code;
    }

    /** Starts the payment; onPayStart, then the result, both on the main thread. */
    public void pay(String orderInfo, String payType, final IThirdPayResult callback) {
        final IThirdPayResult.ThirdPayCode code = nextResult != null ? nextResult : IThirdPayResult.ThirdPayCode.NOT_INSTALL;
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayStart();
                callback.onPayResult(code);
            }
        });
    }

    /** Would open the page in WeChat's browser; WeChat is not installed, so nothing opens. */
    public void openWxBrowser(String url) {
    }
}
