// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: the message
// a share sends (title, description and one media object: a web page or a text).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message: a web page (WXWebpageObject) or a text (WXTextObject). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
