/*
 * Puts a centered ProgressBar over an Activity's content and keeps it in a static map keyed by a
 * caller-chosen long code, so a later call can remove it by that code. showLoading must get a
 * Context that is an Activity, because it casts to one to call addContentView. showLoading calls
 * hideLoading first, so under a non-zero code at most one spinner is tracked.
 */
package com.talmetra.reader.client.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import com.talmetra.reader.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a centered spinner over an Activity's content, stored under a caller-chosen code. Hiding
 * sets it GONE, detaches the view and drops it from cacheMap.
 */
public class LoadingView {
	private static Map<Long, ProgressBar>cacheMap = new HashMap<Long, ProgressBar>();
	private static ProgressBar pb;

	public static void showLoading(Context mContext,long soleCode) {
		// A code of 0 skips this removal, because hideLoading ignores 0. With code 0, an earlier
		// spinner stays attached while its map entry is overwritten.
		hideLoading(soleCode);
		pb = new ProgressBar(mContext);
		pb.setIndeterminateDrawable(mContext.getResources().getDrawable(
				R.drawable.fast_reader_progressbar_large));
		pb.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((Activity) mContext).addContentView(pb, params);
		cacheMap.put(soleCode, pb);
		// The static field is only scratch space for building the view. Clearing it leaves the map
		// as the only holder of the view and its Activity.
		pb = null;
	}

	public static void hideLoading(long soleCode) {
		// Code 0 is never looked up, so a spinner stored under 0 cannot be removed through this
		// method.
		if(soleCode!=0){
			ProgressBar view = cacheMap.remove(soleCode);
			if (view != null) {
				view.setVisibility(View.GONE);
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			}
		}
	}

	/**
	 * Returning true lets every draw pass go ahead unchanged.
	 */
	private static OnPreDrawListener onPreDrawListener = new OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			return true;
		}
	};

}
