/*
 * Hosts three subject tabs, each a SouTiFragment built from one JSON path, linked to a ViewPager.
 * Both tab taps and page swipes go through selectTab, which highlights the chosen tab and scrolls
 * the strip. A record button opens a voice screen. The returned key is matched by similarity
 * against the video names in allDatas, and the best match opens in the player. While allDatas is
 * empty, the voice result is ignored.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsario.ui.data.SouTiContent;
import com.norsario.ui.fragment.SouTiFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;
import com.norsario.xueban.utils.ScreenUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.video.PlayerActivity;
import com.norsario.xueban.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class SouTiActivity extends BaseActivity {

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments;
	private int columnSelectIndex = 0;
	private int swidth;

	/**
	 * title and path are parallel arrays: title[i] labels the fragment loaded from path[i]; the
	 * tab count comes from title.length, so path must be at least as long.
	 */
	String[] title = new String[] { "英语", "数学", "物理" };
	String[] path = new String[] { "otherVideo/Json-en.json", "otherVideo/Json-math.json", "otherVideo/Json-physics.json" };
	public List<SouTiContent> allDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_souti);
		TextView tv = (TextView) findViewById(R.id.train_tittle);
		// This local shadows the title array and only sets the header text when the extra is
		// non-empty.
		String title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}
		allDatas = new ArrayList<SouTiContent>();
		// These three views come from a different R class than the rest of the layout.
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(com.talmetra.diandu.R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(com.talmetra.diandu.R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) findViewById(com.talmetra.diandu.R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		fragments = new ArrayList<Fragment>();
		// Must run before initFragment, because it fills the fragments list that the pager adapter
		// receives.
		initTabColumn();
		initFragment();

		Button btn = (Button) findViewById(R.id.btn_record);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SouTiActivity.this, ActVoice.class);
				it.putExtra("tips", "说出你要找的视频名称");
				// Request code 0; onActivityResult does not check the code or the resultCode.
				startActivityForResult(it, 0);
			}
		});
		findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SouTiActivity.this.finish();
			}
		});
	}

	// 接受语音识别返回后
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// result is null when the voice screen closes without returning data.
		if (result != null && allDatas != null && !allDatas.isEmpty()) {
			String key = result.getStringExtra("key");
			SouTiContent target = null;
			double temp = 0;
			for (int i = 0; i < allDatas.size(); i++) {
				SouTiContent vb = allDatas.get(i);
				// In each voices list, the last item is the video file and the one before it is
				// the display name, so every list needs at least two items.
				String vname = vb.getVoices().get(vb.getVoices().size() - 2);
				double distum=Similarity.SimilarDegree(key, vname);
				// Using >= means ties go to the later entry, and even if every score is 0 the last
				// entry wins; for scores 0.4, 0.7, 0.7 the third is chosen, so target is never
				// null when allDatas is non-empty.
				if(distum >=temp){
					temp=distum;
					target=vb;
				}
			}

			// play best one key
			if (target != null) {
				Intent intent = new Intent(this, PlayerActivity.class);
				List<String> data = target.getVoices();
				String url = data.get(data.size() - 1);
				String name = data.get(data.size() - 2);
				intent.putExtra("land", true);
				intent.putExtra("url", "http://media.example/iphone/res/XB/otherVideo/" + url);
				intent.putExtra("videoName", name);
				startActivity(intent);
			}
		}
	}

	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		swidth = ScreenUtils.getScreenWidth(this);
		int count = title.length;
		// Each tab is a sixth of the screen width; on a 1080-pixel screen that is 180 pixels.
		int width = swidth / 6;
		for (int i = 0; i < count; i++) {
			Fragment fg = SouTiFragment.newInstance(path[i]);
			fragments.add(fg);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView localTextView = new TextView(this);
			localTextView.setTextAppearance(this, com.talmetra.diandu.R.style.top_category_scroll_view_item_text);
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setPadding(5, 0, 0, 0);
			// View ids equal the tab indexes 0 to count-1.
			localTextView.setId(i);
			localTextView.setTextSize(18.0f);
			// The first tab starts styled as selected, matching the initial columnSelectIndex of
			// 0.
			if (i == 0) {
				localTextView.setTextSize(20.0f);
				localTextView.setTextColor(getResources().getColorStateList(R.color.theme_color));
			} else {
				localTextView.setTextSize(18.0f);
				localTextView.setTextColor(getResources().getColorStateList(R.color.gray_text333_color));
			}
			localTextView.setText(title[i]);
			if (columnSelectIndex == i) {
				localTextView.setSelected(true);
			}
			localTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						// The tapped tab is found by identity, so the loop index i at that point
						// is its page index.
						if (localView != v) {
							localView.setSelected(false);
							((TextView) localView).setTextSize(18.0f);
							((TextView) localView).setTextColor(getResources().getColorStateList(R.color.gray_text333_color));
						} else {
							// selectTab recenters the strip; the styling that follows then
							// recolors this tab with the theme color.
							mViewPager.setCurrentItem(i);
							selectTab(i);
							localView.setSelected(true);
							((TextView) localView).setTextSize(20.0f);
							((TextView) localView).setTextColor(getResources().getColorStateList(R.color.theme_color));
						}
					}
				}
			});
			mRadioGroup_content.addView(localTextView, i, params);
		}
	}

	private void initFragment() {
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// Swipes reach selectTab through pageListener, keeping the tab strip in step with the
		// pager.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
			currentIndex = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Mirrors the selected page and is updated both by swipes and by selectTab.
	 */
	public int currentIndex = 0;

	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		currentIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centers the chosen tab: for left 400, width 180 and screen 1080 this gives 400 + 90
			// - 540 = -50.
			int scrollX = left + width / 2 - swidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// All tabs are restyled on each call, so only tab_postion keeps the selected state,
			// the larger size and the title color.
			TextView checkView = (TextView) mRadioGroup_content.getChildAt(j);
			if (j == tab_postion) {
				checkView.setSelected(true);
				checkView.setTextSize(20.0f);
				checkView.setTextColor(getResources().getColorStateList(R.color.title_color));
			} else {
				checkView.setSelected(false);
				checkView.setTextSize(18.0f);
				checkView.setTextColor(getResources().getColorStateList(R.color.text_color));
			}
		}
	}

}
