// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI that reads WeChat's intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                // Unlike the WeChat SDK, which checks that the intent came from WeChat and builds
                // a request or response subclass for each command type, this stub makes no sender
                // check and builds only plain BaseReq or BaseResp objects.
                if (type == 3 || type == 4) {
                    handler.onReq(new BaseReq(type));
                } else {
                    handler.onResp(new BaseResp(type, intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)));
                }
                return true;
            }
        };
    }
}
