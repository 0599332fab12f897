package com.cysanor.push;

import com.igexin.sdk.PushService;

/** The app's own GeTui push service: the SDK runs its push connection in this service. */
public class MyPushService extends PushService {
}
