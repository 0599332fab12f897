/*
 * Receives WeChat SDK callbacks through the WXCallbackActivity base, letting the base handle each
 * call before reacting itself. A request of type 3 opens IndexActivity; a response of any other
 * type than 1 toasts on ERR_AUTH_DENIED, and on ERR_OK starts a background ReaderApi call to add
 * share score.
 */
package com.tortevio.txtmfdzs.wxapi;

import android.util.Log;

import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.readerapi.network.ReaderApi;
import com.cysanor.common.utils.LogUtil;
import com.cysanor.common.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        switch (req.getType()) {
            case 3: // WeChat asks the app for content
                startActivity(IndexActivity.createIntent(getApplicationContext()));
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.info("WXEntryActivity", "type-->:" + resp.getType());
        super.onResp(resp);
        // type 1 is an auth response, not a share result
        if (resp.getType() != 1) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtil.show("分享失败");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Log.d("SHARE", "分享加积分..");
                    // The score call runs on its own thread, so the UI thread is not blocked and
                    // the success toast shows without waiting for its result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ReaderApi.addUserScoreByShareBook("0");
                        }
                    }).start();
                    ToastUtil.show("分享成功");
                    break;
                default:
                    break;
            }
        }
        // Runs on every path, so the activity closes after each response.
        finish();
    }
}
