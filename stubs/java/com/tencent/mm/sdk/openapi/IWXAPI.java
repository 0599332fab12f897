// Stand-in for the WeChat SDK's IWXAPI: reads WeChat's intent and calls the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /** Int extra: the command type (3, 4 = request; others = response). */
    String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    /** Int extra: a response's error code. */
    String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /** @return false when the intent carries no WeChat command */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
