package com.talmetra.arena.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling tab bar: the left and right arrows show only while there is more bar to scroll to
 * on their side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View mMenuBar;
	private ImageView mLeftImage;
	private ImageView mRightImage;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** menuBar holds this bar and the arrows; activity is the screen that shows them. */
	public void setSomeParam(View menuBar, ImageView leftImage, ImageView rightImage, Activity activity) {
		mMenuBar = menuBar;
		mLeftImage = leftImage;
		mRightImage = rightImage;
		showArrows(getScrollX());
	}

	private void showArrows(int scrollX) {
		if (mMenuBar == null) {
			return;
		}
		View content = getChildAt(0);
		boolean more = content != null && content.getWidth() > getWidth();
		mLeftImage.setVisibility(more && scrollX > 0 ? View.VISIBLE : View.GONE);
		mRightImage.setVisibility(more && scrollX + getWidth() < content.getWidth() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showArrows(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showArrows(getScrollX());
	}
}
