/*
 * Shows one poem, picked by the "id" intent extra. The poem is fetched with an xUtils POST and
 * parsed into a PoemEntry. A back_code of 0 reveals a three-tab ViewPager, kept in step with a
 * RadioGroup and a sliding cursor image. A checkbox streams the poem's audio through one
 * MediaPlayer that reports back to this activity when it is prepared and when it completes.
 * Lifecycle hooks pause the poem audio, swap the shared background music out and back in, and
 * release the player on destroy.
 */
package com.talmetra.arena;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetra.arena.MusicTools.Mediaplayer;
import com.talmetra.arena.controller.PoemController;
import com.talmetra.arena.fragment.PoemAuthorAboutFragment;
import com.talmetra.arena.fragment.PoemReadFragment;
import com.talmetra.arena.fragment.PoemTransFragment;
import com.talmetra.arena.json.PoemJsonParser;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.tools.ClassUtils;
import com.talmetra.arena.widget.LoadingView;
import com.talmetra.arena.widget.SyncHorizontalScrollView;

import java.io.IOException;

import org.apache.http.Header;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements both MediaPlayer listeners so that async preparation and completion of mediaPlayer
 * call back into this activity.
 */
public class PoemActivity extends FragmentActivity implements OnCompletionListener,
		OnPreparedListener {
	/**
	 * Extra key under which the parsed PoemEntry is handed to PoemGamingActivity.
	 */
	public static final String POEM_BODY = "POEM_BODY";
	protected RelativeLayout menuBar, rl_tab;
	protected TextView title_bar, topButtonRight;
	protected SyncHorizontalScrollView sHS;
	protected RadioGroup radios;
	protected ImageView cursor, leftImage, rightImage;
	protected ViewPager mViewPager;
	protected CheckBox poemPlay;
	private LayoutInflater mInflater;
	/**
	 * indicatorWidth is one third of the screen width and sizes both the cursor and every radio
	 * button; currentIndicatorLeft keeps the cursor's last x position, which is where the next
	 * slide animation starts.
	 */
	private int indicatorWidth, currentIndicatorLeft = 0;
	private TabFragmentPagerAdapter mAdapter;
	/**
	 * Its length sets the number of radio buttons and pager pages, and the one-third indicator
	 * width fits exactly three entries.
	 */
	public static String[] tabTitle = { "古诗朗诵", "注释翻译", "关于作者" };

	/**
	 * Stays null until a response parses to a non-null entry; topButtonRight and playPoemMp3 both
	 * read it.
	 */
	private PoemEntry mPoemEntry;
	private PoemController mPoemController;
	private int poemId;
	public MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_poem_layout);
		initViews();
		// Falls back to -1 when the intent has no "id", and that value is still sent as "-1".
		poemId = getIntent().getIntExtra("id", -1);
		// Must follow initViews, because init uses poemPlay, title_bar and topButtonRight.
		init();
	}

	private void initViews() {
		menuBar = (RelativeLayout) findViewById(R.id.menuBar);
		rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);

		title_bar = (TextView) findViewById(R.id.title_bar);
		topButtonRight = (TextView) findViewById(R.id.topButtonRight);
		topButtonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				topButtonRight();
			}
		});
		sHS = (SyncHorizontalScrollView) findViewById(R.id.sHS);

		radios = (RadioGroup) findViewById(R.id.radios);
		cursor = (ImageView) findViewById(R.id.cursor);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		poemPlay = (CheckBox) findViewById(R.id.poemPlay);
	}

	public PoemEntry getmPoemEntry() {
		return mPoemEntry;
	}

	void init() {
		try {
			// Any exception while building the player is only printed, and the rest of init still
			// runs.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		poemPlay.setBackgroundResource(R.drawable.area_poem_sound_btn);
		poemPlay.setOnCheckedChangeListener(mCheckListener);
		title_bar.setVisibility(View.VISIBLE);
		title_bar.setText("唐诗学习");
		topButtonRight.setVisibility(View.VISIBLE);
		topButtonRight.setText("去做题");
		loadData();
	}

	void topButtonRight() {
		Intent mIntent = new Intent(PoemActivity.this, PoemGamingActivity.class);
		// Sends whatever mPoemEntry holds at click time, which is null before a successful load.
		mIntent.putExtra(POEM_BODY, mPoemEntry);
		startActivity(mIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because stop() may already have released the player and cleared the field.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	private void loadPoem() {
		if (mPoemController == null) {
			mPoemController = new PoemController();
		}
		mPoemController.getTodayPoem(getPoemHandler, poemId);
	}

	/**
	 * Shows a loading view on start and hides it on finish; only the int-status onSuccess overload
	 * parses the body, and only for status 200.
	 */
	private AsyncHttpResponseHandler getPoemHandler = new AsyncHttpResponseHandler() {
		final long soleCode = ClassUtils.getSoleCode(PoemGamingActivity.class);

		@Override
		public void onStart() {
			LoadingView.showLoading(PoemActivity.this, soleCode);
			super.onStart();
		}

		@Override
		public void onSuccess(String response) {

		}

		@Override
		public void onFinish() {
			LoadingView.hideLoading(soleCode);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
		}

		@Override
		public void onSuccess(int statusCode, String responseBody) {
			if (statusCode == 200) {
				PoemEntry mPoem = PoemJsonParser
						.parseTodayPoemEntry(responseBody);
				if (mPoem != null) {
					mPoemEntry = mPoem;
					// Only back_code 0 builds the layout; any other code leaves the tabs and play
					// button in their initial state.
					int eCode = mPoemEntry.getBack_code();
					switch (eCode) {
					case 0:
						initLayout();
						break;
					default:
						break;
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	};

	/**
	 * Posts operator "5" with the poem id, then handles the result the same way as getPoemHandler,
	 * minus the loading view.
	 */
	private void loadData() {
		RequestParams params = new RequestParams(
				"http://api.poems.example:8080/poem-service/PoemServlet");
		params.addBodyParameter("oprator", "5");
		// String concatenation turns the id into text, for example 12 into "12".
		params.addBodyParameter("id", "" + poemId);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				// Errors only print the trace and show a toast; nothing is retried.
				Toast.makeText(PoemActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				// A response that parses to null is ignored with no message.
				PoemEntry mPoem = PoemJsonParser.parseTodayPoemEntry(result);
				if (mPoem != null) {
					mPoemEntry = mPoem;
					int eCode = mPoemEntry.getBack_code();
					switch (eCode) {
					case 0:
						initLayout();
						break;
					default:
						break;
					}
				}
			}
		});
	}
	public void pause() {
		mediaPlayer.pause();
	}

	public void play() {
		mediaPlayer.start();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * reset returns the player to idle so that a new source can be set even after an earlier
	 * playback. prepareAsync returns at once and onPrepared starts playback. Any exception thrown
	 * synchronously here unchecks the button through onPlayFailed.
	 */
	public void playUrl(String url) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onPlayFailed();
		} catch (SecurityException e) {
			e.printStackTrace();
			onPlayFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onPlayFailed();
		} catch (IOException e) {
			e.printStackTrace();
			onPlayFailed();
		}
	}

	private void onPlayFailed() {
		// Unchecking fires mCheckListener, which calls pause().
		poemPlay.setChecked(false);
		Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
	}

	private void playPoemMp3() {
		// The poem body's music field is used directly as the streaming URL.
		String remotePath = mPoemEntry.getmPoemBody().getMusic();
		playUrl(remotePath);
	}

	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking always restarts from the beginning, because playUrl resets the player;
			// unchecking only pauses, so re-checking does not resume.
			if (isChecked) {
				playPoemMp3();
			} else {
				stopPlayPoemMp3();
			}
		}
	};

	private void stopPlayPoemMp3() {
		pause();
	}

	/**
	 * Reached only from a load whose back_code is 0.
	 */
	private void initLayout() {
		rl_tab.setVisibility(View.VISIBLE);
		poemPlay.setVisibility(View.VISIBLE);
		initArguments();
		setListener();
	}

	private void initArguments() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Integer division, so a 1080px-wide screen gives 360px per tab.
		indicatorWidth = dm.widthPixels / 3;

		ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
		cursor.setLayoutParams(cursor_Params);

		sHS.setSomeParam(menuBar, leftImage, rightImage, this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initMenu();

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// Runs before setListener, so checking the first button here neither moves the cursor nor
		// changes the pager page.
		if (radios.getChildCount() > 0) {
			RadioButton rb = (RadioButton) radios.getChildAt(0);// 默认选中第一个
			rb.performClick();
		}

	}

	private void setListener() {

		// A swipe clicks the matching radio button, and the radio listener then sets the pager to
		// the page it is already on.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (radios != null && radios.getChildCount() > position) {
					((RadioButton) radios.getChildAt(position)).performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int key) {

			}
		});

		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				// checkId is a view id, and it equals the child index only because initMenu calls
				// setId(i).
				if (radios.getChildAt(checkId) != null) {
					// Slides the cursor from its previous left edge to the chosen button's left
					// edge; setFillAfter keeps it there once the 100ms animation ends.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, ((RadioButton) radios
									.getChildAt(checkId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					cursor.startAnimation(animation);

					mViewPager.setCurrentItem(checkId);
					currentIndicatorLeft = ((RadioButton) radios
							.getChildAt(checkId)).getLeft();
					// With 360px buttons, tab 2 gives 720 − 720 = 0, while tabs 0 and 1 give 0 −
					// 720 = −720.
					sHS.smoothScrollTo(
							(checkId > 1 ? ((RadioButton) radios
									.getChildAt(checkId)).getLeft() : 0)
									- ((RadioButton) radios.getChildAt(2))
											.getLeft(), 0);
				}

			}
		});

	}

	private void initMenu() {
		radios.removeAllViews();
		// Rebuilds the buttons from scratch, with ids 0..n−1 matching the pager positions.
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.arena_menu_item_layout, null);
			rb.setId(i);
			rb.setText(tabTitle[i]);
			// Each button is indicatorWidth wide, so the cursor lines up with exactly one button.
			rb.setLayoutParams(new LayoutParams(indicatorWidth,
					LayoutParams.MATCH_PARENT));
			radios.addView(rb);
		}
	}

	/**
	 * Static, so it refers to nothing in the activity except the static tabTitle array.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		@Override
		public int getCount() {
			return tabTitle.length;
		}

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A plain Fragment is returned for any position outside 0–2.
			Fragment ft = new Fragment();
			switch (position) {
			case 0:
				ft = new PoemReadFragment();
				break;
			case 1:
				ft = new PoemTransFragment();
				break;
			case 2:
				ft = new PoemAuthorAboutFragment();
				break;
			}
			return ft;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback begins as soon as async preparation finishes, provided no pause intervened.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Unchecking also fires mCheckListener, which calls pause() on the finished player.
		poemPlay.setChecked(false);
	}

	@Override
	protected void onPause() {

		// Unchecking already pauses through the listener, so the explicit pause() that follows is
		// a second call.
		if (mediaPlayer.isPlaying()) {
			poemPlay.setChecked(false);
			pause();
		}
		// The shared background music is released while the activity is hidden and set up again in
		// onResume.
		Mediaplayer.ReleaseMediaplayer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mediaplayer.init(this);
		Mediaplayer.PlayBackgroundMusic();
	}

}
