/*
 * Builds the client-id upload URL from the inherited mZwscCreadRootUrl and passes it through
 * CommonParams.buildUrl.
 */
package com.cysanor.push;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;

public class PushUrlManager extends CommUrlManager {

    public static String getPushTokenUrl(String clientId) {
        String url = mZwscCreadRootUrl + "/interface/uploadClientId?cid=" + clientId;
        return CommonParams.buildUrl(url);
    }
}
