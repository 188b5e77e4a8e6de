package com.norsario.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsario.convenientbanner.holder.CBViewHolderCreator;
import com.norsario.convenientbanner.holder.Holder;
import com.norsario.convenientbanner.listener.OnItemClickListener;
import com.norsario.convenientbanner.transforms.ABaseTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages built by holders from a list of data, a row of indicator dots at the bottom,
 * and turning to the next page at a fixed interval (from the last page back to the first).
 */
public class ConvenientBanner<T> extends RelativeLayout {

	/** The page transformers a banner can use. */
	public enum Transformer {
		CubeOutTransformer {
			@Override
			ABaseTransformer create() {
				return new com.norsario.convenientbanner.transforms.CubeOutTransformer();
			}
		};

		abstract ABaseTransformer create();
	}

	private final ViewPager viewPager;
	private final LinearLayout indicators;
	private List<T> datas = new ArrayList<T>();
	private CBViewHolderCreator<? extends Holder<T>> holderCreator;
	/** [0] the dot of the page shown, [1] the dot of the other pages. */
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private long turningTime;
	private boolean turning;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			int count = datas.size();
			if (!turning || count < 2) {
				return;
			}
			int next = viewPager.getCurrentItem() + 1;
			viewPager.setCurrentItem(next % count, next < count);
			postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicators = new LinearLayout(context);
		indicators.setOrientation(LinearLayout.HORIZONTAL);
		indicators.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		params.bottomMargin = dp(8);
		addView(indicators, params);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicators();
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas;
		viewPager.setAdapter(new BannerAdapter());
		buildIndicators();
		return this;
	}

	public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
		this.indicatorIds = indicatorIds;
		buildIndicators();
		return this;
	}

	public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
		viewPager.setPageTransformer(true, transformer.create());
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	/** Turns to the next page every turningTime milliseconds. */
	public ConvenientBanner<T> startTurning(long turningTime) {
		this.turningTime = turningTime;
		turning = true;
		removeCallbacks(turnTask);
		postDelayed(turnTask, turningTime);
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			removeCallbacks(turnTask);
			postDelayed(turnTask, turningTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	private void buildIndicators() {
		indicators.removeAllViews();
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(4), 0, dp(4), 0);
			indicators.addView(dot);
		}
		updateIndicators();
	}

	private void updateIndicators() {
		if (indicatorIds == null) {
			return;
		}
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < indicators.getChildCount(); i++) {
			((ImageView) indicators.getChildAt(i)).setImageResource(indicatorIds[i == current ? 0 : 1]);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, datas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
