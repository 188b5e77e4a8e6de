// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: a text to
// share (the text that ShareTool.wechatShare sends to a friend or the timeline).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
