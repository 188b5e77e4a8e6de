/*
 * Shows one poem fetched from the server in a two-tab pager, with a checkbox that plays or pauses
 * its audio and a button that opens a fill-in exercise. onCreate binds views and calls init, which
 * sends the HTTP request. The response handler parses the JSON into mPoetry, and only then does
 * initLayout build the tab strip, pager and listeners. The fragments read the poem back through
 * getmPoemEntry, so mPoetry must be set before the adapter exists. The radio group and the
 * ViewPager keep each other in step, and audio goes through playVoice, either straight from the
 * cache or later through mHandler.
 */
package net.talmetra.poem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talmetra.arena.controller.PoemController;
import com.talmetra.arena.widget.SyncHorizontalScrollView;
import com.talmetra.diandu.R;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;

import net.talmetra.listentrain.util.CacheHelper;
import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.poem.model.Poetry;

import org.apache.http.Header;

public class PoetryActivity extends FragmentActivity{
	protected ImageView leftImage, rightImage;
	protected ImageView cursor;
	/**
	 * Tab width in pixels (half the screen width), and the cursor's last left offset, which is the
	 * start point of the next slide animation.
	 */
	private int indicatorWidth, currentIndicatorLeft = 0;// indicator宽度
	protected TextView title_bar, topButtonRight;
	private VoiceHelper mVoiceHelper;
	protected RelativeLayout menuBar, rl_tab;
	protected CheckBox poemPlay;
	public static final String POEM_BODY = "POEM_BODY";
	protected SyncHorizontalScrollView sHS;
	protected RadioGroup radios;
	protected ViewPager mViewPager;
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	private Poetry mPoetry;
	private PoemController mPoemController;
	/**
	 * The number of labels sets both the number of radio buttons and the pager's page count.
	 */
	public static String[] tabTitle = { "课文朗读", "注释翻译"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_poem_layout);
		mVoiceHelper = new VoiceHelper(this);
		initViews();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initViews() {
		menuBar = (RelativeLayout) findViewById(R.id.menuBar);
		rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
		title_bar = (TextView) findViewById(R.id.title_bar);
		topButtonRight = (TextView) findViewById(R.id.topButtonRight);
		topButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topButtonRight();
			}
		});
		sHS = (SyncHorizontalScrollView) findViewById(R.id.sHS);
		radios = (RadioGroup) findViewById(R.id.radios);
		cursor = (ImageView) findViewById(com.norsario.xueban.R.id.cursor);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		mViewPager = (ViewPager) findViewById(com.norsario.xueban.R.id.mViewPager);
		poemPlay = (CheckBox) findViewById(R.id.poemPlay);
		
	}
	public Poetry getmPoemEntry() {
		return mPoetry;
	}
	void init() {
			poemPlay.setBackgroundResource(R.drawable.area_poem_sound_btn);
			poemPlay.setOnCheckedChangeListener(mCheckListener);
			title_bar.setVisibility(View.VISIBLE);
			title_bar.setText("国学");
			topButtonRight.setVisibility(View.VISIBLE);
			topButtonRight.setText("去做题");
			// Everything below the title bar is built only after this request succeeds.
			loadPoem();
	}
	void topButtonRight() {
		// the poem may not have loaded
		if (mPoetry == null) {
			return;
		}
		Intent mIntent = new Intent(this, FillPoetryActivity.class);
		mIntent.putExtra(POEM_BODY, mPoetry.getContent());
		startActivity(mIntent);
	}
	@Override
	protected void onDestroy() {
		mVoiceHelper.finish();
		super.onDestroy();
	}
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {

		// removeDialog in the handler discards the dialog, so each showDialog call builds a fresh
		// one through makeLoadingDialog.
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;

		}
		return dialog;
	}
	public static final int DIALOG_LONDING = 1;
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 response with a non-empty body is parsed; malformed JSON becomes null and
			// is treated like a failed load.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				Gson gson = new Gson();
				Poetry poetry = null;
				try {
					poetry = gson.fromJson(content, Poetry.class);
				} catch (JsonParseException e) {
					poetry = null;
				}
				// An errorCode of 1 marks a failed load; any other value is accepted, stored in
				// mPoetry and triggers the tab layout.
				if (poetry != null && 1 != poetry.getErrorCode()) {
					mPoetry = poetry;
					initLayout();
				} else {
					// Dismisses the dialog at once; onFinish removes it again afterward.
					removeDialog(DIALOG_LONDING);
					Tools.showToastLong(PoetryActivity.this, "加载失败！！");
				}
			} else {
				Tools.showToastLong(PoetryActivity.this, "加载失败！！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastLong(PoetryActivity.this, "加载失败！！");
			super.onFailure(error);
		}

	};

	public Dialog makeLoadingDialog() {
		Dialog dialog;
		dialog = new Dialog(this, R.style.dialog_no_background);
		View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView betweenText = (TextView) v.findViewById(R.id.dialog_text);
		betweenText.setText("正在加载...");
		dialog.setContentView(v);
		return dialog;
	}
	private void loadPoem(){
		// A missing id extra defaults to 1.
		int id = getIntent().getIntExtra("id", 1);
		String url="http://api.poem-app.example:8080/AppManager/guoxue/loadGuoXue.do?uid="+id;
		BaseHttp.client().get(url,
				handler);
	}
	public void pause() {
		mVoiceHelper.pause();
	}
	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox only becomes visible in initLayout, after mPoetry is set, which lets
			// playPoemMp3 read the poem's mp3 path.
			if(isChecked){
				playPoemMp3();
			}else{
				stopPlayPoemMp3();
			}
		}
	};

	private void playPoemMp3(){
		String remotePath = mPoetry.getMp3();
		playVoice(remotePath);
	
	}
	private void stopPlayPoemMp3(){
		pause();
	}
	private void initLayout() {
		rl_tab.setVisibility(View.VISIBLE);
		poemPlay.setVisibility(View.VISIBLE);
		initArguments();
		setListener();
	}
	
	private void initArguments() {
		DisplayMetrics dm = new DisplayMetrics(); // 屏幕宽度
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Two tabs share the screen: on a 1080-pixel-wide display, each tab and the cursor are 540
		// pixels wide.
		indicatorWidth = dm.widthPixels / 2;
		// cursor长度设置
		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		cursor.setLayoutParams(cursor_Params);
		// 给水平滚动条传递指示箭头的视图
		sHS.setSomeParam(menuBar, leftImage, rightImage, this);
		// 实例化LayoutInflater
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initMenu();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);// 设置适配器
		// This runs before setListener installs the group listener, so the first tab is checked
		// without sliding the cursor or changing the page.
		if (radios.getChildCount() > 0)
			((RadioButton) radios.getChildAt(0)).performClick();
	}
	
	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping checks the matching radio button, and the radio listener then calls
				// setCurrentItem on the page that is already current. A ViewPager does not report
				// a page that is already selected, and clicking a RadioButton that is already
				// checked does not fire the check listener again, so the two listeners do not
				// loop.
				if (radios != null && radios.getChildCount() > position)
					((RadioButton) radios.getChildAt(position)).performClick();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is used as a child index; this works because initMenu gives each
				// button its position as its id.
				if (radios.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation( currentIndicatorLeft,
							((RadioButton) radios.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					// fillAfter keeps the cursor at the animated position, because its layout
					// position never changes.
					animation.setFillAfter(true);
					/** 最后让底部指示器跟随动画 */
					cursor.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);

					currentIndicatorLeft = radios.getChildAt(checkedId).getLeft();
					// For tabs past index 1, the target is the checked tab's left minus the second
					// tab's left; otherwise it is 0 minus the second tab's left. With 540-pixel
					// tabs, checking tab 1 gives 0 - 540 = -540.
					sHS.smoothScrollTo((checkedId > 1 ? ((RadioButton) radios.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) radios.getChildAt(1)).getLeft(), 0);
				}
			}

		});
	}

	private void initMenu() {
		radios.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.arena_menu_item_layout, null);
			// Because the id equals the index, RadioGroup reports the tab position as checkedId.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radios.addView(rb);
		}
	}

	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Positions beyond the two known tabs fall back to an empty Fragment.
			Fragment ft = new Fragment();
			switch (position) {
			case 0:
				ft = new PoetryReadFragment();
				break;
			case 1:
				ft = new PoetryTransFragment();
				break;
			default:
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}
	}
	/**
	 * 播放音频
	 * 
	 * @param url
	 */
	public void playVoice(final String url) {
		CacheHelper cacheHelper = new CacheHelper(this, mHandler, url, 0);
		// A cached file plays at once; otherwise the cache helper's task runs, and playback is
		// expected to start from mHandler.
		if (cacheHelper.FileExists(url)) {
			mVoiceHelper.executeTask(url);
		} else {
			cacheHelper.executeTask();
		}
	}
	/**
	 * 等音频预加载
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to the audio URL string and handed to the voice helper.
			String mp3Url = (String) msg.obj;
			mVoiceHelper.executeTask(mp3Url);
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Audio pauses whenever the activity leaves the screen; onDestroy later releases the
		// helper through finish.
		mVoiceHelper.pause();
	}
	

}
