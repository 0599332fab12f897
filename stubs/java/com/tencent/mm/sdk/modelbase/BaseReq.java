// Stand-in for the WeChat SDK's BaseReq: a request from WeChat, by type (3 = WeChat asks the app
// for content, 4 = WeChat shows the app's message).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    private final int type;

    public BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
