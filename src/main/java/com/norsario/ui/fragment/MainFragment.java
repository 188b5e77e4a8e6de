package com.norsario.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The home tab: a strip of module titles over a pager of the module pages, which cast their host
 * to Main. Page i is titled main_model[i]; page 1 is the shelf of textbooks (TongBuFragment writes
 * its history under main_model[1], and Main.startBookMenu opens the textbook shop).
 */
public class MainFragment extends Fragment {

	public static String[] main_model = { "推荐", "同步教材", "学前早教", "四点半",
			"邦邦视频", "语文", "工具" };

	private final BVideoFragment videoFragment = new BVideoFragment();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TextView[] tabs;
	private ViewPager mViewPager;

	public MainFragment() {
		fragments.add(new RecommendFragment());
		fragments.add(new TongBuFragment());
		fragments.add(new ZaoJiaoFragment());
		fragments.add(new SiDianBanFragment());
		fragments.add(videoFragment);
		fragments.add(new ChineseFragment());
		fragments.add(new ToolsFragment());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_main, null);
		LinearLayout strip = (LinearLayout) view.findViewById(R.id.main_model_tabs);
		tabs = new TextView[main_model.length];
		for (int i = 0; i < main_model.length; i++) {
			final int index = i;
			TextView tab = (TextView) inflater.inflate(R.layout.main_model_tab, strip, false);
			tab.setText(main_model[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(getActivity() instanceof com.norsario.ui.act.Main)) {
						// not in Main: the module pages live in Main, the app's home
						startActivity(new Intent(getActivity(), com.norsario.ui.act.Main.class));
						return;
					}
					mViewPager.setCurrentItem(index);
				}
			});
			strip.addView(tab);
			tabs[i] = tab;
		}
		mViewPager = (ViewPager) view.findViewById(R.id.main_model_pager);
		// Every page stays built: the video page must have its views when a voice search arrives.
		mViewPager.setOffscreenPageLimit(fragments.size());
		// The module pages cast their host to Main; under Launcher (the older host) a title opens Main.
		if (getActivity() instanceof com.norsario.ui.act.Main) {
			mViewPager.setAdapter(new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments));
		}
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.red : R.color.gray_text333_color));
		}
	}

	/** The text of a voice search (ActVoice's "key", through Main): the video page looks it up. */
	public void search(String key) {
		if (TextUtils.isEmpty(key) || mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(fragments.indexOf(videoFragment));
		videoFragment.onReceivedKeyword(key);
	}
}
