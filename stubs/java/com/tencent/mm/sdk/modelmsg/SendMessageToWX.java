// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the request
// that shares a message to a chat, the timeline or the favourites.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        /** Where the message goes. */
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
