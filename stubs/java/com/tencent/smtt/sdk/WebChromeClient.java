// Stand-in for the Tencent X5 (TBS) WebChromeClient (com.tencent.smtt.sdk), an outside SDK that no registry
// serves: the platform's android.webkit.WebChromeClient, so that the stand-in WebView takes it.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
