// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves. WeChat pay and share
// are outside services that are not rebuilt: the handle answers as a device where WeChat cannot take the
// request. isWXAppInstalled asks the package manager for WeChat's package; sendReq hands nothing on and
// returns false, so a PayReq never reports a payment (billing answers unpaid) and a share is not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // A real handle starts WeChat with the request; the stand-in has no WeChat to hand it to.
                return false;
            }
        };
    }
}
