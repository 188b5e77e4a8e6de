// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the common
// base of the requests the app hands to IWXAPI.sendReq (PayReq, SendMessageToWX.Req).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    /** Tells one request from another in WeChat's answer. */
    public String transaction;
}
