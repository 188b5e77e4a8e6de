/*
 * Sets up the window, then starts the VideoView on the "url" extra at once. A loading view covers
 * the video until the player reports it is prepared. The back button finishes the activity, and
 * onPause pauses playback.
 */
package com.norsario.xueban.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.norsario.xueban.R;

/**
 * Plays a video full screen: extra "url" (a web address or a saved file), with its "videoName"
 * above; "land" turns the screen sideways. The controller pauses, seeks and plays again.
 */
public class PlayerActivity extends Activity {

	private VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("land", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Hides the status bar and keeps the screen on while this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_player);
		((TextView) findViewById(R.id.player_name)).setText(getIntent().getStringExtra("videoName"));
		findViewById(R.id.player_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Final so that the prepared listener below can hide it.
		final View loading = findViewById(R.id.player_loading);
		video = (VideoView) findViewById(R.id.player_video);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
			}
		});
		// Calling start() right after setVideoPath is allowed: VideoView begins playing once
		// preparation completes.
		video.setVideoPath(getIntent().getStringExtra("url"));
		video.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback when the activity leaves the front; video is set in onCreate, before
		// this runs.
		video.pause();
	}
}
