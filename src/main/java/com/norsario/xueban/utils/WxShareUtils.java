/*
 * Builds a WeChat web-page message from the url, title and description, and sends it to the chat,
 * timeline or favourites scene chosen by type. Each call creates and registers its own API object,
 * and stops with a toast when WeChat is not installed.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.widget.Toast;

import com.norsario.xueban.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page through WeChat.
 */
public class WxShareUtils {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Indexed by shareWeb's type, so type must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException at the scene lookup.
     */
    private static final int[] SCENES = {SendMessageToWX.Req.WXSceneSession,
            SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneFavorite};

    /**
     * @param type 0 a chat, 1 the timeline, 2 the favourites
     */
    public static void shareWeb(Context context, String url, String title, String content, int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the tag differ between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SCENES[type];
        api.sendReq(req);
    }
}
