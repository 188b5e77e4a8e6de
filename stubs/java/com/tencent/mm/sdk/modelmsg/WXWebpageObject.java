// Part of the stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: a web page
// to share (WxShareUtils.shareWeb).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
