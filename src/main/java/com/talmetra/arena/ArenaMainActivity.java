/*
 * Builds the arena's subject menu as three swipeable pages, each a MenuFragment fed one list of
 * ItemModel entries. onCreate binds the views first, then init fills the three lists in initIcon
 * and only afterwards creates the pager adapter in initArgument. The adapter hands each page its
 * list through a Bundle under DATA_KEY. A page-change listener keeps the three radio buttons
 * checked in step with the page on screen.
 */
package com.talmetra.arena;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmetra.arena.fragment.MenuFragment;
import com.talmetra.arena.module.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class ArenaMainActivity extends FragmentActivity {

	/**
	 * Bundle key under which getItem stores each page's item list for MenuFragment to read back.
	 */
	public static final String DATA_KEY = "data_key";

	/**
	 * These keys are public so other screens can use them as Intent extra names; GameActivity
	 * reads its subject ID under LEITAI_SUBJECT_ID.
	 */
	public static final String LEITAI_SUBJECT_ID = "LEITAI_SUBJECT_ID";
	public static final String LEITAI_GRADE_ID = "LEITAI_GRADE_ID";
	public static final String LEITAI_LEMETER_ID = "LEITAI_LEMETER_ID";
	public static final String LEITAI_ITEM_MODEL = "LEITAI_ITEM_MODEL";

	protected TextView title_bar;
	protected RadioButton page1;
	protected RadioButton page2;
	protected RadioButton page3;
	protected ViewPager mViewPager;
	private TabFragmentPagerAdapter mAdapter;

	/**
	 * Each list backs one pager page: mData page 0, mData2 page 1, mData3 page 2. All three stay
	 * null until initIcon runs.
	 */
	private List<ItemModel> mData;
	private List<ItemModel> mData2;
	private List<ItemModel> mData3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_activity_main);

		// initViews has to run first because init writes to title_bar and gives mViewPager its
		// adapter.
		initViews();
		init();
	}

	private void initViews() {
		title_bar = (TextView) findViewById(R.id.title_bar);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		page1 = (RadioButton) findViewById(R.id.page1);
		page2 = (RadioButton) findViewById(R.id.page2);
		page3 = (RadioButton) findViewById(R.id.page3);
	}

	void init() {
		title_bar.setText("学习擂台");
		// initIcon fills the three lists before initArgument builds the adapter, so getItem has
		// populated lists when the pager first asks for pages.
		initIcon();
		initArgument();
	}

	private void initArgument() {
		// Maps the selected page to its radio button: position 0 checks page1, 1 checks page2 and
		// 2 checks page3. Any other position leaves the buttons as they are.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 1) {
					page2.setChecked(true);
				} else if (position == 0) {
					page1.setChecked(true);
				} else if (position == 2) {
					page3.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Creates a new MenuFragment for the requested position and attaches that page's list as
		 * its arguments. FragmentPagerAdapter calls this only when its fragment manager holds no
		 * fragment for the position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment ft = new Fragment();
			switch (position) {
			case 0:
				ft = new MenuFragment();
				Bundle bundle = new Bundle();
				// The cast holds because initIcon creates every list as an ArrayList; switching
				// those to another List type would make this throw ClassCastException.
				bundle.putParcelableArrayList(DATA_KEY,
						(ArrayList<ItemModel>) mData);
				ft.setArguments(bundle);
				break;
			case 1:
				ft = new MenuFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putParcelableArrayList(DATA_KEY,
						(ArrayList<ItemModel>) mData2);
				ft.setArguments(bundle2);
				break;
			case 2:
				ft = new MenuFragment();
				Bundle bundle3 = new Bundle();
				bundle3.putParcelableArrayList(DATA_KEY,
						(ArrayList<ItemModel>) mData3);
				ft.setArguments(bundle3);
				break;
			// Falls back to the plain Fragment created above; getCount of 3 means the pager only
			// asks for positions 0 through 2.
			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Each ItemModel pairs a subject ID with a display name and a drawable. The order of the add
	 * calls below sets the order of items on each page.
	 */
	private void initIcon() {
		mData = new ArrayList<ItemModel>();
		mData2 = new ArrayList<ItemModel>();
		mData3 = new ArrayList<ItemModel>();
		ItemModel mItemModel = new ItemModel();
		mItemModel.setSubjectID(10);
		mItemModel.setSubjectName("古诗擂台");
		mItemModel.setIcon(R.drawable.arena_poem_item_btn);
		ItemModel mItemMode2 = new ItemModel();
		mItemMode2.setSubjectID(8);
		mItemMode2.setSubjectName("语文擂台");
		mItemMode2.setIcon(R.drawable.arena_chinese_item_btn);
		ItemModel mItemMode3 = new ItemModel();
		mItemMode3.setSubjectID(2);
		mItemMode3.setSubjectName("英语擂台");
		mItemMode3.setIcon(R.drawable.arena_english_item_btn);
		ItemModel mItemMode4 = new ItemModel();
		mItemMode4.setSubjectID(9);
		mItemMode4.setSubjectName("数学擂台");
		mItemMode4.setIcon(R.drawable.arena_math_item_btn);
		ItemModel mItemMode5 = new ItemModel();
		mItemMode5.setSubjectID(3);
		mItemMode5.setSubjectName("地理擂台");
		mItemMode5.setIcon(R.drawable.arena_geo_item_btn);
		ItemModel mItemMode6 = new ItemModel();
		mItemMode6.setSubjectID(1);
		mItemMode6.setSubjectName("历史擂台");
		mItemMode6.setIcon(R.drawable.arena_his_item_btn);
		ItemModel mItemMode7 = new ItemModel();
		mItemMode7.setSubjectID(11);
		mItemMode7.setSubjectName("成语擂台");
		mItemMode7.setIcon(R.drawable.arena_phrase_item_btn);
		ItemModel mItemMode8 = new ItemModel();
		mItemMode8.setSubjectID(12);
		mItemMode8.setSubjectName("汉字擂台");
		mItemMode8.setIcon(R.drawable.arena_words_item_btn);
		ItemModel mItemMode9 = new ItemModel();
		mItemMode9.setSubjectID(7);
		mItemMode9.setSubjectName("化学擂台");
		mItemMode9.setIcon(R.drawable.arena_che_item_btn);
		ItemModel mItemMode10 = new ItemModel();
		mItemMode10.setSubjectID(6);
		mItemMode10.setSubjectName("物理擂台");
		mItemMode10.setIcon(R.drawable.arena_phy_item_btn);
		ItemModel mItemMode11 = new ItemModel();
		mItemMode11.setSubjectID(5);
		mItemMode11.setSubjectName("生物擂台");
		mItemMode11.setIcon(R.drawable.arena_bio_item_btn);
		ItemModel mItemMode12 = new ItemModel();
		mItemMode12.setSubjectID(4);
		mItemMode12.setSubjectName("政治擂台");
		mItemMode12.setIcon(R.drawable.arena_pol_item_btn);
		ItemModel mItemMode13 = new ItemModel();
		mItemMode13.setSubjectID(13);
		mItemMode13.setSubjectName("国学擂台");
		mItemMode13.setIcon(R.drawable.arena_guoxue_item_btn);
		// Example: page 0 gets subject IDs 13, 11, 12, 10, 7, 6 in that order, page 1 gets 4, 8,
		// 2, 9, 3, 1, and page 2 holds only ID 5.
		mData.add(mItemMode13);
		mData.add(mItemMode7);
		mData.add(mItemMode8);
		mData.add(mItemModel);
		mData.add(mItemMode9);
		mData.add(mItemMode10);

		mData2.add(mItemMode12);
		mData2.add(mItemMode2);
		mData2.add(mItemMode3);
		mData2.add(mItemMode4);
		mData2.add(mItemMode5);
		mData2.add(mItemMode6);

		mData3.add(mItemMode11);
	}

}
