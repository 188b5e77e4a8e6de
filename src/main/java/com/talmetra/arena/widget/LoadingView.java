/*
 * Overlays an indeterminate progress bar, centred on an activity's content and keyed by a long
 * code so each caller can hide its own bar. A static map holds the bars by code. Hiding only sets
 * GONE, and an entry leaves the map when its bar is detached from the window.
 */
package com.talmetra.arena.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.talmetra.arena.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingView {

	/**
	 * Holds the bar only while showLoading builds it, and is cleared at the end of that method.
	 */
	private static ProgressBar pb;

	private static Map<Long, ProgressBar> cacheMap = new HashMap<Long, ProgressBar>();
	

	/**
	 * Returns true, so every draw pass goes ahead unchanged.
	 */
	private static ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {  
        @Override  
        public boolean onPreDraw() { 
 
            return true;  
        }  
    }; 
    
	/**
	 * mContext must be an Activity, because it is cast to add the bar as content. Any bar already
	 * stored under this code is hidden first, not removed.
	 */
	public static void showLoading(Context mContext, long soleCode) {
		hideLoading(soleCode);
		pb = new ProgressBar(mContext);
		pb.setIndeterminateDrawable(mContext.getResources().getDrawable(  
                R.drawable.arena_progress_bar_large));
		pb.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener); 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((Activity) mContext).addContentView(pb, params);
		final long code = soleCode;
		pb.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Compares by identity, so a newer bar stored under the same code is not dropped
				// when an older one detaches.
				if (cacheMap.get(code) == v) {
					cacheMap.remove(code);
				}
			}
		});
		cacheMap.put(soleCode, pb);
		pb = null;
	}

	public static void hideLoading(long soleCode) {
		// A code of zero is ignored, as is a code with no stored bar.
		if (soleCode != 0) {
			if (cacheMap.get(soleCode) != null) {
				cacheMap.get(soleCode).setVisibility(View.GONE);
			}
		}
	}
}
