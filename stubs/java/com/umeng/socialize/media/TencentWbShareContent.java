// Stand-in for the share SDK's TencentWbShareContent: share content for Tencent Weibo.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {
    public TencentWbShareContent(String content) {
        super(SHARE_MEDIA.TENCENT);
        setShareContent(content);
    }
}
