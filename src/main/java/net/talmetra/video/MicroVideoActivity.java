/*
 * Plays one video, whose URI comes from the launching intent's "url" extra, in a full-screen
 * landscape VideoView with its own seek bar, play/pause button, and touch gestures for seeking,
 * volume and brightness. A one-thread pool runs Task, which polls the VideoView every 500 ms to
 * move the seek bar and to post loading-indicator messages to mHandler. mHandler applies those
 * messages and every delayed overlay hide on the main thread. Touches go from onTouch to
 * GestureListener: the first scroll of a touch picks a mode in state, later scrolls apply it, and
 * endGesture commits it on finger lift. When the video completes, an end screen replaces the
 * player and offers replay or a follow-up exercise page. Lifecycle callbacks pause polling, save
 * the position and seek back to it on restart.
 */
package net.talmetra.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.MediaButtonReceiver;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.SoundPlayUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MicroVideoActivity extends Activity implements OnCompletionListener, OnPreparedListener, OnErrorListener, OnInfoListener, OnTouchListener {
	/**
	 * Prefix for the exercise page URL; the click handler for video_over_totrain appends a
	 * shortened form of the video URL to it.
	 */
	public static final String EXCISE_URL="http://api.videocourse.example:8080/CourseManager/video/loadVideoExcise.do?parameter=";
	private int mCurrentProgress;
	/**
	 * Last non-zero seek bar progress in ms, updated by onProgressChanged; onError resumes from it
	 * and onStop copies it into mCurrentProgress for onRestart.
	 */
	private int mLastProgress;
	private boolean restart = false;
	private VideoView mVideoView;
	/**
	 * Rebuilt on every play(); submitted to mPool and removed from its queue on pause, stop and
	 * completion.
	 */
	private Task mTask;
	private ThreadPoolExecutor mPool;
	/**
	 * Loop condition of Task; clearing it ends the running polling loop within one 500 ms sleep.
	 */
	private boolean isPlaying;
	/**
	 * True while the latest seek bar change came from the user, so Task does not overwrite the
	 * progress during a drag.
	 */
	private boolean userAction;
	private SeekBar mSeekBar;
	private ImageButton mPlayBtn;
	private TextView mPlayTime;
	private TextView mTotalTime;

	private GestureDetector mGestureDetector;
	private ImageView mVolIcon;
	private TextView mControlTime;
	/**
	 * Seek bar progress at the start of a drag; the drag offset shown to the user is measured from
	 * it.
	 */
	private int mStartProgress;
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int LOADING_SHOW = 1;
	private static final int LOADING_GONE = 0;
	private static final int CONTROLVIEW_GONE = 2;
	private static final int VOLVIEW_GONE = 3;
	private static final int BRIGHTVIEW_GONE = 4;
	private static final int TIMECONTROL_GONE = 5;

	/**
	 * Values of state; 0 means no mode has been chosen yet for the current touch.
	 */
	private static final int PROGRESS_CONTROL = 12;
	private static final int BRIGHTNESS_CONTROL = 13;
	private static final int VOICE_CONTROL = 11;
	private static final int VIEW_CONTROL = 14;
	private static final int INVALID_URL = 6;
	private static final int FINISH = 7;
	/**
	 * Created as a field of the activity, so it runs on the main thread; the Task and checkVideo
	 * threads post to it so that views change only there. Removing a pending GONE message before
	 * sending it again restarts its delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMECONTROL_GONE:
				mControlTime.setVisibility(View.GONE);
				break;
			case CONTROLVIEW_GONE:
				mControlView.setVisibility(View.GONE);
				break;
			case VOLVIEW_GONE:
				mVolView.setVisibility(View.GONE);
				break;
			case BRIGHTVIEW_GONE:
				mBrightView.setVisibility(View.GONE);
				break;
			case LOADING_SHOW:
				if (isNet) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				break;
			case LOADING_GONE:
				mLoadingView.setVisibility(View.GONE);
				break;
			case INVALID_URL:
				Tools.showToastLong(MicroVideoActivity.this,"抱歉,该视频资源不存在!");
				// Closes the activity two seconds after the toast, so the message stays readable
				// before the screen goes away.
				mHandler.sendEmptyMessageDelayed(FINISH, 2000);
				break;
			case FINISH:
				finish();
				break;
			}
		};
	};
	private AudioManager mAudioManager;
	private int mSeekIndex;
	private View mLoadingView;
	private View mVolView;
	private View mBrightView;

	/**
	 * True when the URL starts with "http"; local sources never show the loading view and are not
	 * probed by checkVideo.
	 */
	private boolean isNet;

	/**
	 * Last buffering percent from the MediaPlayer; Task shows the loading view while it is 0 and
	 * hides it otherwise.
	 */
	private int mPercent;
	private SeekBar mVolBar;
	private TextView mVolPerTV;
	private SeekBar mBrightBar;
	private TextView mBrightPerTV;

	/**
	 * Gesture mode for the current touch: 0 until the first scroll picks a *_CONTROL value, and
	 * reset to 0 by endGesture.
	 */
	private int state;

	private KeyEventReceiver mKeyEventReceiver;

	private String url;

	private View mControlView;

	private android.widget.SeekBar.OnSeekBarChangeListener mChangeListener = new OnSeekBarChangeListener() {

		// Width of mThumb, re-read only while progress is in the first third of the bar; it keeps
		// the thumb from running past the bar's right end.
		private int mThumbWidth;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			userAction = false;
			if (mVideoView != null) {
				// The video seeks only on release, not on every drag step; network sources show
				// the loading view while they rebuffer.
				mVideoView.seekTo(progress);
				if (isNet) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mStartProgress = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			userAction = fromUser;
			int barWidth = mSeekBar.getWidth();
			if (progress < seekBar.getMax() / 3) {
				mThumbWidth = mThumb.getWidth();
			}
			// Progress is in ms because Task sets the bar's max to the duration. Example: a bar
			// 600 px wide, a duration of 120000 and a progress of 30000 give per 0.25 and x 150,
			// so leftMargin is 151.
			float per = (float) progress / mVideoView.getDuration();
			int x = (int) (barWidth * per);
			// Clamps the thumb inside the bar, and snaps it to 0 when it lies within 8 px of the
			// start.
			if (x > (barWidth - mThumbWidth)) {
				x = barWidth - mThumbWidth;
			} else if (x < 8) {
				x = 0;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumb
					.getLayoutParams();
			lp.leftMargin = x + 1;
			mThumb.setLayoutParams(lp);
			mPlayTime.setText(getFormatTime(progress));
			mTotalTime.setText(getFormatTime(mVideoView.getDuration()));
			// For a drag, shows the offset from the drag's start and hides it 500 ms after the
			// last change; showControl then hideControl restart the control panel's 2 s hide
			// timer.
			if (fromUser) {
				if (mPlayBtnState) {
					if (isNet) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
				}
				setControlTime(progress - mStartProgress);
				mHandler.removeMessages(TIMECONTROL_GONE);
				mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);
				showControl();
				hideControl();
			}
			// With no gesture active, an advance of 200 to 1000 ms since the last update means
			// playback is moving, so the loading view is hidden. Example: 10000 then 10500 gives
			// 500, so it hides.
			int deta = progress - mLastProgress;
			if (state == 0 && deta < 1000 && deta > 200) {
				mHandler.sendEmptyMessage(LOADING_GONE);
			}
			// A progress of 0 is not stored, so the last real position survives a reset of the
			// bar.
			if (progress != 0) {
				mLastProgress = progress;
			}

		}
	};
	/**
	 * Whether the user wants playback; onPrepared, the delayed start in play(), and onRestart
	 * start the video only when it is true.
	 */
	private boolean mPlayBtnState = true;

	private View mThumb;

	private View mPlayerView;

	private View mPlayerOver;

	private Button mToTrain;

	/**
	 * Read from the "has_excise" extra, default true; it decides whether the end screen opens the
	 * exercise page or exits.
	 */
	private boolean mHasExcise = true;
	
	private XuebanPlayer mPlayer;

	private View.OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancels the pending panel hide so the panel stays up, and hides the volume,
			// brightness and time overlays after 500 ms.
			case R.id.video_play:
				mHandler.removeMessages(CONTROLVIEW_GONE);
				mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 500);
				mHandler.sendEmptyMessageDelayed(BRIGHTVIEW_GONE, 500);
				mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);
				// Pausing clears isPlaying, which ends the Task loop; resuming sets it again and
				// resubmits mTask so polling restarts.
				if (mVideoView != null && mVideoView.isPlaying()) {
					mPlayBtnState = false;
					isPlaying = false;
					mVideoView.pause();
					mPlayBtn.setImageResource(com.talmetra.diandu.R.drawable.video_play);
				} else if (mVideoView != null && !mVideoView.isPlaying()) {
					mPlayBtnState = true;
					isPlaying = true;
					mVideoView.start();
					mPool.execute(mTask);
					mPlayBtn.setImageResource(R.drawable.video_pause);
					hideControl();
				}
				break;
			case R.id.video_over_totrain:
				if(mHasExcise){
					Intent intent = new Intent(MicroVideoActivity.this,VideoTrain.class);
					String url2 = url.replace("http://d.videocourse.example","").replace("course-service/download/math_video", "mv");
					intent.putExtra("url", EXCISE_URL+url2);
					// onActivityResult closes this activity when the result has no data or carries
					// result_data 99.
					startActivityForResult(intent, 9);
				}else{
					finish();
				}
				break;
			case R.id.video_over_replay:
				// Reloads the video from the start, swaps the end screen back to the player and
				// restores the full-screen landscape mode that onCompletion left.
				play();
				mPlayerOver.setVisibility(View.GONE);
				mPlayerView.setVisibility(View.VISIBLE);
				setFullScreen();
				break;
			}
		}
	};
	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Chinese.canLaunch = false;
		Intent intent = this.getIntent();
		// The "url" extra is required: startsWith is called on it directly, so isNet and the
		// network probe are decided before any view exists.
		url = intent.getStringExtra("url");
		isNet = url.startsWith("http");
		if(isNet){
			checkVideo(url);
		}
		System.out.println("url="+url);
		
		mHasExcise = intent.getBooleanExtra("has_excise", true);

		setFullScreen();
		setContentView(R.layout.video_play_view);
		// One thread, a one-slot queue and DiscardOldestPolicy: while one Task loop runs, at most
		// one more waits, and a newer submission evicts the waiting one.
		mPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(1),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		mSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mVideoView = (VideoView) findViewById(R.id.vv_videoview);
		mPlayBtn = (ImageButton) findViewById(R.id.video_play);
		mControlTime = (TextView) findViewById(R.id.video_progress_time);
		mPlayTime = (TextView) findViewById(R.id.video_play_time);
		mTotalTime = (TextView) findViewById(R.id.video_total_time);
		mVolIcon = (ImageView) findViewById(R.id.video_vol_icon);
		mPlayBtn.setOnClickListener(mClickListener);
		mPlayerView = findViewById(R.id.video_play_view);
		mPlayerOver = findViewById(R.id.video_over);
		mSeekBar.setOnSeekBarChangeListener(mChangeListener);
		mVideoView.setOnTouchListener(this);
		mToTrain = (Button) findViewById(R.id.video_over_totrain);
		mToTrain.setOnClickListener(mClickListener);
		if(mHasExcise){
			mToTrain.setText("去做题");
		}else{
			mToTrain.setText("退出");
		}
		findViewById(R.id.video_over_replay).setOnClickListener(mClickListener);
		mControlView = findViewById(R.id.video_control);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Maximum music-stream volume, used to turn swipe fractions into volume steps.
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mLoadingView = findViewById(R.id.video_loading);
		mVolView = findViewById(R.id.video_vol_view);
		mBrightView = findViewById(R.id.video_brig_view);
		mThumb = findViewById(R.id.video_thumb);

		mVolBar = (SeekBar) findViewById(R.id.video_vol_bar);
		mVolPerTV = (TextView) findViewById(R.id.video_vol_per_tv);

		mBrightBar = (SeekBar) findViewById(R.id.video_brig_bar);
		mBrightPerTV = (TextView) findViewById(R.id.video_brig_per_tv);

		mGestureDetector = new GestureDetector(this, new GestureListener());
		registerKeyEventReceiver();
		Chinese.canLaunch = false;
		// Must follow the creation of mPool and the loading view, because play() submits mTask and
		// may show that view.
		play();
		mPlayer = new XuebanPlayer(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			finish();
		}else{
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			case 99:
				finish();
				break;
			}
		}
	}
	
	
	/**
	 * Attaches the listeners, sets the URI and starts polling. A handler created on the calling
	 * thread starts the video after 10 s unless the activity was destroyed, the user paused, or
	 * isPlaying was cleared.
	 */
	protected void play() {
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mTask = new Task();
		Uri uri = Uri.parse(url);
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		Handler h = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(!flag_destroyed && mPlayBtnState && isPlaying){
					mVideoView.start();
				}
			};
		};
		h.sendMessageDelayed(h.obtainMessage(), 10000);
		mPool.execute(mTask);
		if (isNet) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		hideControl();
	}

	/**
	 * While playing, jumps back to the start without reloading; otherwise performs a full play().
	 */
	protected void replay() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.seekTo(0);
		} else {
			play();
		}
	}

	private void stop() {
		// Acts only while the video is playing; otherwise isPlaying is left unchanged.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
			isPlaying = false;
		}
	}

	/**
	 * Example: -65000 becomes "-01:05", because the sign is taken before getFormatTime formats the
	 * absolute value.
	 */
	private void setControlTime(int time) {
		String pre = "+";
		if (time < 0) {
			pre = "-";
		}
		String text = getFormatTime(Math.abs(time));
		mControlTime.setVisibility(View.VISIBLE);
		mControlTime.setText(pre + text);
	}

	/**
	 * Runs on a finger lift that the gesture detector did not consume. A tap (state 0 or
	 * VIEW_CONTROL) toggles the control panel, and a horizontal swipe applies the position stored
	 * by seek. Then it resets the mode and the -1 sentinels so the next gesture re-reads the
	 * volume and brightness, and schedules the overlays to hide.
	 */
	private void endGesture() {
		if ((state == VIEW_CONTROL) || state == 0) {
			if (mControlView != null) {
				if (mControlView.getVisibility() == View.VISIBLE) {
					mControlView.setVisibility(View.GONE);
				} else {
					mControlView.setVisibility(View.VISIBLE);
					mHandler.removeMessages(CONTROLVIEW_GONE);
				}
			}
		} else if (state == PROGRESS_CONTROL) {
			if (mPlayBtnState) {
				if (isNet) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}
			mVideoView.seekTo(mSeekIndex);
		}
		state = 0;
		mVolume = -1;
		mBrightness = -1f;
		mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 500);
		mHandler.sendEmptyMessageDelayed(BRIGHTVIEW_GONE, 500);
		mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);
		hideControl();
	}

	/**
	 * Cancels the panel's pending hide only when the panel is already visible; a hidden panel
	 * stays hidden.
	 */
	private void showControl() {
		if (mControlView != null && mControlView.getVisibility() == View.VISIBLE) {
			// 有控制器在显示，那么重置Handler
			mHandler.removeMessages(CONTROLVIEW_GONE);
			mControlView.setVisibility(View.VISIBLE);
		}

	}

	private void hideControl() {
		// Schedules the panel to hide after 2 s only when it is visible.
		if (mControlView != null && mControlView.getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(CONTROLVIEW_GONE, 2000);
		}
	}

	private int mMaxVolume;
	private boolean flag_destroyed = false;

	/**
	 * The percent is the horizontal swipe length as a fraction of screen width, measured from the
	 * touch-down point, so the offset is added to the current position. Example: duration 600000,
	 * current 100000 and percent 0.1 give 160000, clamped to 0..duration. Only the bar moves here;
	 * endGesture performs the actual seek.
	 */
	private void seek(float percent) {
		int current = mVideoView.getCurrentPosition();
		int max = mVideoView.getDuration();
		int index = (int) (max * percent) + current;
		if (index > max) {
			index = max;
		} else if (index < 0) {
			index = 0;
		}
		mSeekIndex = index;
		mSeekBar.setProgress(index);
		setControlTime(index - current);
		mControlView.setVisibility(View.VISIBLE);
	}

	/**
	 * -1 means unread; on the first volume step of a gesture it captures the system volume, which
	 * serves as that gesture's base.
	 */
	private int mVolume = -1;

	private void volumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
		}
		// Example: max 15, base 5 and percent 0.2 give round(3) + 5 = 8. A key press uses 0.05, so
		// round(0.75) = 1 step at max 15.
		int index = Math.round(mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		mAudioManager
				.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		mVolView.setVisibility(View.VISIBLE);
		setControlPercent(index, mMaxVolume, mVolBar, mVolPerTV, true);
	}

	/**
	 * Shows current/max as a truncated percent and moves the label to that fraction of the bar,
	 * clamped at the right end. Example: 8 of 15 gives 53%; on a 300 px bar with a 40 px label, x
	 * is 159.
	 */
	private void setControlPercent(int current, int max, SeekBar seekBar,
			TextView textView, boolean vol) {
		seekBar.setMax(max);
		seekBar.setProgress(current);
		int per = (int) ((float) current / max * 100);
		textView.setText(per + "%");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		int barWidth = seekBar.getWidth();
		int tvWidth = textView.getWidth();
		int x = per * barWidth / 100;
		if (x > (barWidth - tvWidth)) {
			x = barWidth - tvWidth;
		}
		lp.leftMargin = x;
		textView.setLayoutParams(lp);
		if (vol) {
			if (current > 0) {
				mVolIcon.setImageResource(R.drawable.video_vol_control_icon);
			} else {
				mVolIcon.setImageResource(R.drawable.video_vol_control_quite);
			}
		}
	}

	/**
	 * -1 means unread; it holds the window brightness at the start of a brightness gesture.
	 */
	private float mBrightness = -1f;

	private void brightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = this.getWindow().getAttributes().screenBrightness;
			// A negative window brightness means the system setting is followed, so 0.5 is used as
			// the base instead; small positive values are raised to 0.01.
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// Example: base 0.5 and an upward swipe of 0.3 give 0.8, shown as 80%; results are clamped
		// to 0.01..1.0.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		getWindow().setAttributes(lpa);
		mBrightView.setVisibility(View.VISIBLE);
		setControlPercent((int) (100 * lpa.screenBrightness), 100,
				mBrightBar, mBrightPerTV, false);

	}

	/**
	 * Runs on the pool thread and sets isPlaying itself, so it loops until other code clears the
	 * flag or an exception, including an interrupted sleep, ends it in the catch. The max is set
	 * to the duration on each pass, which keeps progress in ms; progress is skipped during a drag
	 * or a swipe seek.
	 */
	private class Task implements Runnable {

		@Override
		public void run() {
			try {
				isPlaying = true;
				while (isPlaying) {
					int current = mVideoView.getCurrentPosition();
					mSeekBar.setMax(mVideoView.getDuration());
					if (!userAction) {
						if (state != PROGRESS_CONTROL) {
							mSeekBar.setProgress(current);
						}
					}
					if (mLoadingView != null) {
						if (mPercent == 0) {
							if (mLoadingView.getVisibility() != View.VISIBLE) {
								mHandler.sendEmptyMessage(LOADING_SHOW);
							}
						} else {
							mHandler.sendEmptyMessage(LOADING_GONE);
						}
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Removes only a queued Task; the running loop continues until isPlaying is cleared.
		mPool.remove(mTask);
		mVideoView.stopPlayback();
		// Leaves full screen and switches to portrait for the end screen.
		quitFullScreen();
		mPlayerView.setVisibility(View.GONE);
		mPlayerOver.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each successful prepare allows one more retry in onError.
		mErrorRetried = false;
		if (mPlayBtnState) {
			mVideoView.start();
		}
		mp.setOnInfoListener(this);
		// Feeds mPercent, which drives the loading view in Task.
		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mPercent = percent;
			}
		});
	}

	/**
	 * Reloads the video once and returns to the last stored position. Returning true marks the error
	 * as handled, so VideoView does not report it further. A repeated error before the next prepare
	 * returns false so VideoView reports it.
	 */
	private boolean mErrorRetried = false;

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mErrorRetried) {
			return false;
		}
		mErrorRetried = true;
		play();
		// Issued right after play() sets the URI again, targeting the last non-zero position the
		// seek bar reported.
		mVideoView.seekTo(mLastProgress);
		return true;
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * Clears the full-screen flag and FLAG_LAYOUT_NO_LIMITS, then requests portrait.
	 */
	private void quitFullScreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Treats the ms value as a Date from the epoch in UTC, so the fields read as elapsed time;
	 * hours appear only from one hour up. Example: 3725000 gives "01:02:05" and 65000 gives
	 * "01:05".
	 */
	private String getFormatTime(int mm) {
		String flag;
		if (mm >= 60 * 60 * 1000) {
			flag = "HH:mm:ss";
		} else {
			flag = "mm:ss";
		}
		SimpleDateFormat format = new SimpleDateFormat(flag);
		// the value is a duration, so format it without any local time zone offset
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = format.format(new Date(mm));
		return time;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Both buffering cases do nothing; every info event is reported as handled.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag first ends the running Task loop; stopPlayer only pauses and drops a
		// queued Task.
		isPlaying = false;
		stopPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isPlaying = false;
		// Saves the position for onRestart.
		mCurrentProgress = mLastProgress;
		stopPlayer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		restart=true;
		isPlaying = true;
		if (isNet) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
		// Seeks back to the position saved in onStop, and resumes only if the user had not paused.
		mVideoView.seekTo(mCurrentProgress);
		if (mPlayBtnState) {
			startPlayer();
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so that the pending 10 s start from play() does nothing after destruction.
		flag_destroyed=true;
		super.onDestroy();
		mPool.remove(mTask);
		// Stops new submissions; a loop that is already running still ends only when isPlaying
		// becomes false.
		mPool.shutdown();
		unregisterReceiver(mKeyEventReceiver);
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}
	
	
	/**
	 * Prepares one sound clip, registers MediaButtonReceiver for media buttons, and registers a
	 * receiver for the "bear.action.keydown" broadcast; onDestroy unregisters that receiver.
	 */
	public void registerKeyEventReceiver() {
		SoundPlayUtils.init(this, new int[] { R.raw.audio_initiate });
		ComponentName rec = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(rec);
		mKeyEventReceiver = new KeyEventReceiver();
		registerReceiver(mKeyEventReceiver, new IntentFilter("bear.action.keydown"));
	}

	/**
	 * Closes the activity when the "bear.action.keydown" broadcast arrives.
	 */
	public class KeyEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (("bear.action.keydown").equals(intentAction)) {
				finish();
			}
		}

	}

	private class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		/**
		 * distanceX and distanceY are deltas since the previous scroll event. On the first event,
		 * a move over 20 px picks seek when it is mostly horizontal; a vertical move picks
		 * brightness on the right half of the screen and volume on the left. A smaller move picks
		 * VIEW_CONTROL, which ignores later scrolls so the lift acts as a tap.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getRawY();
			int x = (int) e2.getRawX();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();
			if (state == 0) {
				if (Math.abs(distanceX) > 20 || Math.abs(distanceY) > 20) {
					if (Math.abs(distanceX) >= Math.abs(distanceY)) {
						state = PROGRESS_CONTROL;
					} else {
						if (mOldX > windowWidth / 2) {
							state = BRIGHTNESS_CONTROL;
						} else {
							state = VOICE_CONTROL;
						}
					}

				} else {
					state = VIEW_CONTROL;
				}
			} else {
				switch (state) {
				case VOICE_CONTROL:
					// The fraction is measured from the touch-down point, and moving up is
					// positive. Example: a 144 px upward move on a 720 px screen gives 0.2.
					volumeSlide((mOldY - y) / windowHeight);
					break;
				case BRIGHTNESS_CONTROL:
					brightnessSlide((mOldY - y) / windowHeight);
					break;
				case PROGRESS_CONTROL:
					seek(-(mOldX - x) / windowWidth);
					break;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Pauses only if the video is playing, and drops a queued Task; callers clear isPlaying to end
	 * the running loop.
	 */
	private void stopPlayer() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
		mPool.remove(mTask);
	}

	private void startPlayer() {
		if (mVideoView != null) {
			mVideoView.start();
		}
		mPool.execute(mTask);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A finger lift goes to endGesture only if the detector did not consume it; returning true
		// consumes every touch on the video view.
		if (!mGestureDetector.onTouchEvent(event))
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
			}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isValid = true;
		switch (keyCode) {
		// Each volume key press moves the music volume by 5% of its maximum and shows the overlay;
		// returning true keeps the default key handling from also running.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			volumeSlide(-0.05f);
			handleVol();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			volumeSlide(0.05f);
			handleVol();
			break;
		default:
			isValid = super.onKeyDown(keyCode, event);
			break;
		}
		return isValid;

	}

	private void handleVol() {
		// Resets the base so the next press re-reads the system volume, and restarts the 1.5 s
		// hide timer.
		mVolume = -1;
		mHandler.removeMessages(VOLVIEW_GONE);
		mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 1500);
	}
	
	/**
	 * Runs the request on a new thread; getResponseCode sends it, and any status other than 200
	 * closes the activity through INVALID_URL. Network errors are only printed, so playback goes
	 * on.
	 */
	public void checkVideo(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL murl;
				try {
					murl = new URL(url);
			        HttpURLConnection conn = (HttpURLConnection)murl.openConnection();
			        try {
			        if(conn.getResponseCode()!=200){
			        	mHandler.sendEmptyMessage(INVALID_URL);
			        }
			        } finally {
			        	conn.disconnect();
			        }
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
