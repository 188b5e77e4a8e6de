// Stand-in for the Tencent X5 (TBS) browser core's WebView (com.tencent.smtt.sdk), an outside SDK that no
// registry serves. It hands on to the platform's android.webkit.WebView, which does the same work here.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view that shows the page: X5 wraps one, here it is this WebView itself. */
    public View getView() {
        return this;
    }
}
