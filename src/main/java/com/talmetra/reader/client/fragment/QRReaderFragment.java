/*
 * Shows a unit's text in a WebView with each word wrapped in a numbered tag, and plays it by
 * highlighting one word at a time. initReaderPanel builds and loads the page and counts the words.
 * preInit wires the play box, speed bar, theme toggle and WebView clients and creates the timer.
 * While playing, playNextWord highlights a word through the page's changeColor script and
 * schedules a MyTimerTask after currentSpeed ms. That task posts to handler, which calls
 * playNextWord on its thread, until the words run out or the box is unchecked.
 */
package com.talmetra.reader.client.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetra.reader.client.FastReaderQRMainActivity;
import com.talmetra.reader.client.R;
import com.talmetra.reader.client.module.SpeedBookUnit;
import com.talmetra.reader.client.tools.HtmlUtils;
import com.talmetra.reader.client.tools.ReaderConstant;
import com.talmetra.arena.tools.ToastUtil;
import com.talmetra.reader.client.widget.IlessonViewView;
import com.talmetra.reader.client.widget.MyProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class QRReaderFragment extends Fragment {

	private LinearLayout themeLayout;
	private LinearLayout themeSecondLayout;
	private MyProgressBar progress;
	private CheckBox textPlay;
	private IlessonViewView contentID;
	private SeekBar speedLine;
	private TextView perWordMinutes;
	private TextView themeLine1, titleID;
	private TextView themeLine2;
	private static final int GUIUPDATEIDENTIFIER = 0;
	private static final int THEMEDAY = 0;
	private static final int THEMENIGHT = 1;

	private Resources mResources;
	private int currentPositon = 0;
	/**
	 * The screen starts in the night theme; a long press on themeSecondLayout flips between the
	 * two themes.
	 */
	private int currentTheme = THEMENIGHT;
	private FastReaderQRMainActivity mainActivity;
	private View mRoowView;
	private int wordCount = 0;
	/**
	 * Delay in milliseconds between words, set only by the speed bar listener.
	 */
	private int currentSpeed;
	private String ENTRY_TYPE = "text/html";
	private String DEFAULT_ENCONDING = "utf-8";

	private CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking starts or resumes from currentPositon; unchecking only cancels the pending
			// task, so the position is kept.
			if (isChecked) {
				playNextWord();
			} else {
				textPlayPause();
			}
		}
	};

	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			currentTheme = ((currentTheme == THEMEDAY) ? THEMENIGHT : THEMEDAY);
			setCustomTheme(currentTheme);
			// Returning false leaves the long press reported as not consumed.
			return false;
		}
	};
	private MyTimerTask mTimerTask;
	private Timer mTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root and its child views are inflated once and reused when the view is created
		// again.
		if (mRoowView == null) {
			mRoowView = inflater.inflate(R.layout.fast_reader_fragment_layout, container, false);
			themeLayout = (LinearLayout) mRoowView.findViewById(R.id.themeLayout);
			themeSecondLayout = (LinearLayout) mRoowView.findViewById(R.id.themeSecondLayout);
			progress = (MyProgressBar) mRoowView.findViewById(R.id.progress);
			textPlay = (CheckBox) mRoowView.findViewById(R.id.textPlay);
			contentID = (IlessonViewView) mRoowView.findViewById(R.id.contentID);
			speedLine = (SeekBar) mRoowView.findViewById(R.id.speedLine);
			perWordMinutes = (TextView) mRoowView.findViewById(R.id.perWordMinutes);
			themeLine1 = (TextView) mRoowView.findViewById(R.id.themeLine1);
			titleID = (TextView) mRoowView.findViewById(R.id.titleID);
			themeLine2 = (TextView) mRoowView.findViewById(R.id.themeLine2);
		}
		// A kept root may still be attached to an earlier container; it is detached because a view
		// can have only one parent.
		if (mRoowView != null) {
			ViewGroup parent = (ViewGroup) mRoowView.getParent();
			if (parent != null) {
				parent.removeView(mRoowView);
			}
		}
		return mRoowView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initReaderPanel runs before preInit, so the page is loaded and wordCount is counted
		// before the controls are wired.
		initReaderPanel(mainActivity.getmSpeedBookUnit());
		preInit();
	}

	@Override
	public void onAttach(Activity activity) {
		mainActivity = (FastReaderQRMainActivity) activity;
		super.onAttach(activity);
	}

	void preInit() {
		themeSecondLayout.setOnLongClickListener(mOnLongClickListener);
		// Must be set before setCustomTheme at the end of preInit, since showNight reads a color
		// from it.
		mResources = getResources();
		textPlay.setOnCheckedChangeListener(mCheckListener);
		speedLine.setMax(100);
		// The listener is attached before setProgress, so a default that changes the bar's value
		// passes through onProgressChanged and sets currentSpeed and the speed label.
		speedLine.setOnSeekBarChangeListener(mSeekListener);
		speedLine.setProgress(ReaderConstant.DEFAULT_SPEED_PROGRESS);
		WebSettings s = contentID.getSettings();
		s.setDefaultTextEncodingName("UTF-8");
		s.setSupportZoom(true);
		contentID.setWebChromeClient(new HarlanWebChromeClient());
		contentID.setWebViewClient(new HarlanWebViewClient());
		// onViewCreated can run again for the kept root, so an older timer is cancelled before
		// being replaced; the true flag makes the timer thread a daemon.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer(true);
		setCustomTheme(currentTheme);
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Queued messages are dropped so that no playNextWord runs after the fragment is
		// destroyed.
		handler.removeMessages(GUIUPDATEIDENTIFIER);
		super.onDestroy();
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 is treated as 1, which keeps the divisor below from being zero.
			if (progress == 0) {
				progress = 1;
			}
			showSpeed(ReaderConstant.RATE * progress);
			// Integer division: a higher bar value gives a shorter delay, and doubling it roughly
			// halves the delay.
			currentSpeed = ReaderConstant.PERMINUTE / (progress * ReaderConstant.RATE);
		}
	};

	private void showSpeed(int value) {
		perWordMinutes.setText(Html.fromHtml(HtmlUtils.readWord(value + "")));
	}

	private void setCustomTheme(int theme) {
		switch (theme) {
		// 自定义主题
		case THEMEDAY:
			showDay();
			break;
		case THEMENIGHT:
			showNight();
			break;
		}
	}

	private void showDay() {
		themeLayout.setBackgroundColor(0xFF000000);// 设置内部颜色
		themeSecondLayout.setBackgroundColor(Color.WHITE);
		titleID.setTextColor(0xFF000000);
		themeLine1.setBackgroundColor(Color.BLACK);
		themeLine2.setBackgroundColor(Color.BLACK);
	}

	private void showNight() {
		themeLayout.setBackgroundColor(Color.WHITE);// 设置内部颜色
		themeSecondLayout.setBackgroundColor(mResources.getColor(R.color.night_bg_color));
		titleID.setTextColor(Color.WHITE);
		themeLine1.setBackgroundColor(Color.WHITE);
		themeLine2.setBackgroundColor(Color.WHITE);
	}

	class HarlanWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning true after confirming means the page's dialog is answered at once and
			// nothing is shown.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// The page's prompt message becomes the title text, passed through redText; the prompt
			// itself is confirmed without a dialog.
			if (message != null)
				titleID.setText(Html.fromHtml(HtmlUtils.redText(message)));
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}

	}

	class HarlanWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this same WebView rather than being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private void textPlayPause() {
		if (mTimerTask != null) {
			// Only the task restarts playNextWord, so cancelling it stops the loop; currentPositon
			// is left in place for resuming.
			mTimerTask.cancel();
		}
	}

	private void textPlayStop() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		// If the box was checked, unchecking fires mCheckListener and textPlayPause runs as well;
		// zeroing currentPositon makes the next play start from the first word.
		textPlay.setChecked(false);
		currentPositon = 0;
	}

	private void resetTextPlay() {
		textPlayStop();
		progress.setProgress(0);
		wordCount = 0;
	}

	private void playNextWord() {

		// Example with wordCount 3: successive calls send changeColor(1), (2) and (3), and the
		// fourth call stops and rewinds; the bar is set from the position before the increment.
		if (currentPositon < wordCount) {
			int progressValue = HtmlUtils.getPercent(currentPositon, wordCount);
			progress.setProgress(progressValue);
			currentPositon++;
			contentID.loadUrl("javascript:changeColor(" + (currentPositon) + ")");
			// After onDestroy the timer is null, so the word is still highlighted but no next step
			// is scheduled.
			if (mTimer != null) {
				if (mTimerTask != null) {
					// A TimerTask can be scheduled only once, so any earlier task is cancelled and
					// a fresh one is scheduled on the shared timer.
					mTimerTask.cancel();
				}
				mTimerTask = new MyTimerTask();
				mTimer.schedule(mTimerTask, currentSpeed);
			}
		} else {
			textPlayStop();
		}
	}

	/**
	 * 初始化
	 * 
	 * @param mSpeedBookUnit
	 */
	private void initReaderPanel(SpeedBookUnit mSpeedBookUnit) {
		if (mSpeedBookUnit != null) {
			// Resetting first stops playback and zeroes wordCount, so handleHtml numbers the tags
			// from 0 for this unit.
			resetTextPlay();
			String content = mSpeedBookUnit.getContent();
			String replaceAll = handleHtml(content);
			String allHtml = HtmlUtils.buildHtml(replaceAll);// 创建完整的HTML
			// HtmlUtils.FILEPATH is the base URL that relative references in the built page
			// resolve against.
			contentID.loadDataWithBaseURL(HtmlUtils.FILEPATH, allHtml, ENTRY_TYPE, DEFAULT_ENCONDING, null);
			contentID.setFocusable(false);
		} else {
			ToastUtil.showShort(mainActivity, "初始化失败！");
		}
	}

	/**
	 * &nbsp; is turned into a space, then the text is split on single spaces. Each non-empty piece gets a
	 * tag numbered with the running wordCount, which sets how many words playNextWord steps
	 * through.
	 */
	private String handleHtml(String src) {
		src = src.replaceAll("&nbsp;", " ");
		String[] desDatas = src.split(" ");
		int allCount = desDatas.length;
		StringBuilder result = new StringBuilder();
		// Example: "a  b" splits into "a", "" and "b", giving a tag numbered 0, a space and a tag
		// numbered 1, so wordCount ends at 2.
		for (int i = 0; i < allCount; i++) {
			String cWord = desDatas[i].trim();
			if (cWord.length() > 0) {// 标签处理
				result.append(HtmlUtils.addATag(cWord, wordCount));
				wordCount++;
			} else {
				// cWord is empty here, so each extra space in the source adds just one space.
				result.append(cWord + " ");
			}
		}

		return result.toString();
	}


	/**
	 * Built when the fragment is constructed and bound to that thread's looper; the timer thread
	 * never touches views itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case GUIUPDATEIDENTIFIER:
				playNextWord();
				break;
			}
		}
	};

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread and only posts a message, so playNextWord and its view and
			// WebView calls run on handler's thread.
			Message msg = handler.obtainMessage(GUIUPDATEIDENTIFIER);
			msg.sendToTarget();
		}
	}

}
