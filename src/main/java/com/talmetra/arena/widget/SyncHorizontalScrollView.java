package com.talmetra.arena.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling tab bar: the arrows beside it follow its scroll. The left arrow shows while tabs
 * lie hidden on the left, the right one while tabs lie hidden on the right; neither when the tab
 * row fits the screen.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mView;
	private ImageView mLeft, mRight;
	private int mWindowWidth;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * view: the row of tabs inside; left, right: the arrows; activity: gives the screen width.
	 */
	public void setSomeParam(View view, ImageView left, ImageView right, Activity activity) {
		mView = view;
		mLeft = left;
		mRight = right;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		showArrows();
	}

	private void showArrows() {
		if (mView == null) {
			return;
		}
		int x = getScrollX();
		boolean fits = mView.getWidth() <= mWindowWidth;
		mLeft.setVisibility(!fits && x > 0 ? View.VISIBLE : View.GONE);
		mRight.setVisibility(!fits && x + mWindowWidth < mView.getWidth() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows();
	}
}
