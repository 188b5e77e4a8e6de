/*
 * Adds a pull-to-refresh header and a click-to-load footer to a ListView. Dragging down while the
 * list is at its top grows the header to half the finger's travel. Releasing past REFRESH_HEIGHT
 * pins the header and calls onRefresh, and refreshing stays true until stopRefresh. The footer
 * calls onLoadMore once per click, then stays blocked until stopLoadMore.
 */
package com.talmetra.reader.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-to-refresh header row (always at position 0, its text shown while pulled or refreshing)
 * and a load-more footer row, reporting both to its IXListViewListener.
 */
public class PullListView extends ListView {
	/**
	 * The header height, in pixels, that a release must pass to refresh; a running refresh also
	 * pins the header at this height.
	 */
	private static final int REFRESH_HEIGHT = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullRefresh;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	/**
	 * A value of -1 means no ACTION_DOWN has been seen yet, so ACTION_MOVE ignores the gesture.
	 */
	private float downY = -1;
	private int pulled;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row(context, "下拉刷新");
		// This replaces the AbsListView params set by row(), because setHeaderHeight casts them to
		// LinearLayout.LayoutParams; height 0 keeps the header hidden.
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(header);
		// The wrapper is added as a non-selectable header, so the header always holds list
		// position 0.
		addHeaderView(headerRow, null, false);
		footer = row(context, "加载更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag blocks repeat clicks from firing onLoadMore again before
				// stopLoadMore is called.
				if (pullLoad && !loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer stays hidden until a caller enables load-more.
		setPullLoadEnable(false);
	}

	private static TextView row(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, REFRESH_HEIGHT));
		return tv;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullRefresh && !refreshing && downY >= 0 && getFirstVisiblePosition() == 0) {
				// The header grows at half the finger's travel. For example, a 150 px drag gives
				// pulled 75, which is over 60, so the text becomes the release prompt.
				pulled = (int) ((ev.getY() - downY) / 2);
				setHeaderHeight(Math.max(0, pulled));
				header.setText(pulled > REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so a gesture the parent takes over can still
			// start a refresh.
			if (!refreshing && pulled > REFRESH_HEIGHT && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				setHeaderHeight(REFRESH_HEIGHT);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// Resetting here keeps a later move without a fresh down from reusing stale values.
			downY = -1;
			pulled = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
