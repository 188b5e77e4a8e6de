// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the app's
// handle on WeChat, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app's WeChat id; false when WeChat is not on the device. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request (pay, share) to WeChat; false when it was not handed on. */
    boolean sendReq(BaseReq req);
}
