package com.talmetra.reader.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a unit's text; the page's script runs in it.
 */
public class IlessonViewView extends WebView {

	public IlessonViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
