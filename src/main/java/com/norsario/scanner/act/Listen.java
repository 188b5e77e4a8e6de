/*
 * Runs a listening exercise for one chapter. The launching intent's "url" is both the JSON to
 * fetch and, through its "cp" parameter, the choice of which listen entry to use. onCreate builds
 * the views, derives index, starts the request and plays an opening sound, then registers
 * receivers so a key broadcast closes the screen. On success, the response is parsed into
 * ZhBookExtra, and the chosen entry's chapter name and items go into title and items inherited
 * from BaseListen. A two-page pager is then built: listening first, answers second. The answer
 * button moves to the second page only while the pager allows scrolling.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.BaseListen;
import com.norsario.scanner.listen.ListenAnswerFragment;
import com.norsario.scanner.listen.ListenFragment;
import com.norsario.scanner.model.ZhBookExtra;
import com.norsario.scanner.model.ZhBookExtraListen;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.GetPhoto;
import com.norsario.scanner.utils.MyFragmentPagerAdapter;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.NoScrollViewPager;
import com.norsario.xueban.R;
import com.norsario.xueban.act.MediaButtonReceiver;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.SoundPlayUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class Listen extends BaseListen {
	/**
	 * Dialog id shown during the request and matched in onCreateDialog.
	 */
	private static final int DIALOG_LONDING = 1;
	/**
	 * Holds the listening and answer pages; initFragment adds both after a successful load.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String url;
	private ImageView answer, photo;
	/**
	 * Zero-based position of the chosen entry in the response's listen list.
	 */
	private int index = 0;
	private XuebanPlayer mPlayer;
	private KeyEventReceiver mKeyEventReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the exercise is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_zh_listen);
		setupView();
		url = getIntent().getStringExtra("url");
		// cp is one-based, so cp=3 gives index 2, the third entry of getListens(). A non-numeric
		// value makes parseInt throw NumberFormatException.
		index = Integer.parseInt(UrlTool.getValue(url, "cp")) - 1;
		// setupView has already assigned pager, which initFragment needs when the response
		// arrives.
		loadData();
		mPlayer = new XuebanPlayer(this);
		mPlayer.playById(R.raw.baotingxie);

		// 注册耳机线控操作
		registerKeyEventReceiver();
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.answer:
				// While the NoScrollViewPager reports no-scroll, the answer page stays out of
				// reach and a toast asks the user to finish listening first.
				if (!pager.isNoScroll()) {
					pager.setCurrentItem(1);
				} else {
					Tools.showToastShort(Listen.this, "题目听完才能对答案哦！");
				}
				break;
			case R.id.photo:
				// The photo file is named by the current time in milliseconds, so each shot gets a
				// new name in the package-named directory; the result arrives in onActivityResult.
				GetPhoto photo = new GetPhoto(Listen.this, FileTool.getDir(Listen.this, "/" + getPackageName()), System
						.currentTimeMillis() + ".jpg");
				photo.getFromCamera();
				break;
			default:
				break;
			}
		}
	};

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		pager = (NoScrollViewPager) findViewById(R.id.mViewPager);
		answer = (ImageView) findViewById(R.id.answer);
		photo = (ImageView) findViewById(R.id.photo);
		answer.setOnClickListener(clicked);
		photo.setOnClickListener(clicked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only RESULT_OK shares the image, read from the path in GetPhoto's static imageUri;
			// requestCode is not examined.
			Tools.shareFile(this, new File(GetPhoto.imageUri.getPath()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		};

		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		};

		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A body of exactly "1" counts as failure; any other body with status 200 goes to
			// loadSucess.
			if (statusCode == 200 && !"1".equals(content)) {
				loadSucess(content);
			} else {
				Tools.showToastShort(Listen.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		};

		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(Listen.this, "加载失败！");
			super.onFailure(error);
		};
	};

	private void loadSucess(String json) {
		// The TypeToken here resolves to the plain ZhBookExtra type, the same as passing
		// ZhBookExtra.class.
		ZhBookExtra extra = new Gson().fromJson(json, new TypeToken<ZhBookExtra>() {
		}.getType());
		// A null parse result builds no pages and shows no toast.
		if (extra != null) {
			ArrayList<ZhBookExtraListen> datas = extra.getListens();
			if (datas != null && !datas.isEmpty()) {
				// index must fall within the list; a cp larger than the number of entries makes
				// get throw IndexOutOfBoundsException.
				ZhBookExtraListen listen = datas.get(index);
				// title and items are set on BaseListen before the pages are created.
				title = listen.getChapterName();
				items = listen.getItems();
				initFragment();
			} else {
				Tools.showToastShort(this, "此课无数据！");
			}
		}
	}

	public void initFragment() {
		// Page 0 is listening and page 1 is answers, which is why the answer button calls
		// setCurrentItem(1).
		fragments.add(new ListenFragment());
		fragments.add(new ListenAnswerFragment());
		MyFragmentPagerAdapter mAdapet = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapet);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the shared Player and unregisters the KeyEventReceiver registered in onCreate.
		Player.newInstance().finish();
		unregisterReceiver(mKeyEventReceiver);
		super.onDestroy();
	}

	/**
	 * Closes the activity when the "bear.action.keydown" broadcast arrives; any other action is
	 * ignored.
	 */
	public class KeyEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();

			if ("bear.action.keydown".equals(intentAction)) {
				Listen.this.finish();
			}
		}
	}

	/**
	 * Loads the sound, registers MediaButtonReceiver with AudioManager for media button events,
	 * then registers KeyEventReceiver for the keydown action. onDestroy unregisters only
	 * KeyEventReceiver.
	 */
	public void registerKeyEventReceiver() {
		// 初始化声音资源
		SoundPlayUtils.init(this, new int[] { R.raw.audio_initiate });

		// 注册媒体按键的接收者
		ComponentName rec = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(rec);

		mKeyEventReceiver = new KeyEventReceiver();

		IntentFilter intentFilter = new IntentFilter("bear.action.keydown");
		registerReceiver(mKeyEventReceiver, intentFilter);
	}
}
