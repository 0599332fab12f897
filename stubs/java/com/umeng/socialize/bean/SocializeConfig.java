// Stand-in for the share SDK's SocializeConfig: the platforms to offer and the platform handlers
// added to the SDK (kept per platform).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class SocializeConfig {
    private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.put(handler.getPlatform(), handler);
        }
    }
}
