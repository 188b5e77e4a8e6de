/*
 * Recitation practice screen: it shows a title and text from the intent, records the user's voice
 * to a file, plays the recording back and can share it. flag_recording and flag_playing keep
 * recording and playback apart: starting either one first stops the other. While recording, the
 * text is hidden and an animated image with a timer is shown. Stopping fades the text back in. The
 * Player's completion callback ends playback and resets the play button.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChineseBei extends Activity implements MediaPlayer.OnCompletionListener {
	private AnimationDrawable ad;
	private LinearLayout txt_container;
	private LinearLayout time_container;
	private Chronometer time;
	private ImageView record_btn;
	private ImageView record_image;
	private ImageView play_btn, share;
	private String voice;
	private Recorder recorder;
	/**
	 * Only click handling and onPause read these flags to choose between starting and stopping.
	 */
	private boolean flag_recording;
	private boolean flag_playing;
	private String recorder_path;
	private View top_container;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_bei);
		setupView();
		// Every recording overwrites this single file, and playback and sharing read the same
		// file.
		recorder_path = FileTool.getDir(this, "/com.norsario.xueban")+"/ilesson_recorder.mp3";
	}
	private void setupView() {
		findViewById(R.id.bei_back).setOnClickListener(click);
		findViewById(R.id.bei_back).setOnClickListener(click);
		TextView txt_title = (TextView) findViewById(R.id.bei_title);
		txt_title.setText(getIntent().getStringExtra("title"));
		top_container = findViewById(R.id.top_container);
		TextView txt_content = (TextView) findViewById(R.id.bei_txt);
		txt_content.setText(getIntent().getStringExtra("content"));
		txt_content.setScrollContainer(true);
		txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		voice = getIntent().getStringExtra("voice");
		record_image = (ImageView) findViewById(R.id.bei_record_image);
		// The recording image must hold an AnimationDrawable, or this cast fails; it loops until
		// txtVisible's animation ends.
		ad = (AnimationDrawable) record_image.getDrawable();
		ad.setOneShot(false);
		
		txt_container=(LinearLayout)findViewById(R.id.bei_txt_container);
		time_container = (LinearLayout) findViewById(R.id.bei_time_container);
		
		time = (Chronometer) findViewById(R.id.bei_time);
		record_btn = (ImageView) findViewById(R.id.bei_record_btn);
		play_btn = (ImageView) findViewById(R.id.bei_play_btn);
		share = (ImageView) findViewById(R.id.bei_share);
		share.setOnClickListener(click);
		record_btn.setOnClickListener(click);
		play_btn.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bei_back:
				finish();
				break;
			case R.id.bei_share:
				File file = new File(recorder_path);
				if (file.exists()) {
					Tools.shareFile(ChineseBei.this, file);
				}
				break;
			case R.id.bei_record_btn:
				// Each tap toggles, so a second tap on the same button stops what the first
				// started.
				if (!flag_recording) 
					startRecord();
				else 
					stopRecord();
				break;
			case R.id.bei_play_btn:
				if (!flag_playing)
					startPlay();
				else 
					stopPlay();
				break;
			}
		}
	};

	public void startRecord() {
		// Playback of the old file must end before the recorder writes the same path.
		if (flag_playing)
			stopPlay();
		
		recorder = Recorder.newInstance();
		recorder.start(recorder_path);
		flag_recording = true;
		// Setting the base to the current elapsed time makes the timer count from zero for every
		// recording.
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
		ad.start();
		record_btn.setImageResource(R.drawable.bei_record_pause_alive);
		play_btn.setVisibility(View.GONE);
		
		top_container.setBackgroundResource(R.drawable.study_item_bg_top);
		
		txt_container.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		time_container.setBackgroundResource(R.drawable.translate);
		// The image is GONE on first use and after every stopRecord, so the swap animation runs
		// each time recording starts.
		if (record_image.getVisibility() == View.GONE) {
			record_image.setVisibility(View.VISIBLE);
			txt_container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bei_fade_out));
			record_image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			time_container.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	public void stopRecord() {
		flag_recording = false;
		time.stop();
		if (recorder != null)
			recorder.release();
		// Hiding the image here lets the next startRecord run its swap animation again.
		record_image.setVisibility(View.GONE);
		txtVisible();
		record_btn.setImageResource(R.drawable.bei_record_start_alive);
		play_btn.setVisibility(View.VISIBLE);
	}
	
	private void txtVisible(){
		top_container.setPadding(0,0,0,0);
		txt_container.setVisibility(View.VISIBLE);
		record_image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bei_fade_in);
		txt_container.startAnimation(anim);
		// The frame animation is stopped only once the text has faded in, so it keeps moving while
		// the image fades out.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ad.stop();
				top_container.setBackgroundResource(R.drawable.translate);
			}
		});
		play_btn.setImageResource(R.drawable.bei_play_start_alive);
		time_container.setGravity(Gravity.CENTER);
		share.setVisibility(View.VISIBLE);
		time_container.setBackgroundResource(R.drawable.study_item_bg_top);
		
	}
	public void startPlay() {
		// stopRecord does not touch flag_playing, so setting it first is harmless.
		flag_playing = true;
		if (flag_recording) 
			stopRecord();
		
		Player.newInstance().play(recorder_path);
		// The listener is registered after play() starts, so onCompletion resets the button once
		// the recording ends.
		Player.newInstance().registerListener(this);
		play_btn.setImageResource(R.drawable.bei_play_stop_alive);
	}

	public void stopPlay() {
		Player.newInstance().finish();
		flag_playing = false;
		play_btn.setImageResource(R.drawable.bei_play_start_alive);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Releases the recorder and stops playback when the screen is left, and resets both flags
		// and the buttons.
		if (flag_recording)
			stopRecord();
		else if (recorder != null) 
			recorder.release();
		if (flag_playing)
			stopPlay();
		else
			Player.newInstance().finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends playback the same way as tapping stop, resetting flag_playing and the button icon.
		stopPlay();
	}
}
