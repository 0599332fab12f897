// Stand-in for the share SDK's UMSsoHandler: a platform handler that can be added to the SDK's
// config.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        new SocializeConfig().setSsoHandler(this);
    }
}
