/*
 * Wraps a MediaPlayer that prepares a URL synchronously and starts playback from the prepared
 * callback. A timer task checks every 500 ms whether audio is playing and posts messages to a
 * Handler, which moves the SeekBar and reports the position to the listener. The timer task, the
 * Handler and stop all share the mediaPlayer field, which stop releases and sets to null.
 */
package com.norsario.ui.data;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer; // 媒体播放器
	private SeekBar skbProgress; // 拖动条
	private Timer mTimer; // 计时器
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_TIME = 2;
	private OnStateChangeListener listener;

	public Player(SeekBar skbProgress, OnStateChangeListener onTimeChange) {
		this.listener = onTimeChange;
		this.skbProgress = skbProgress;
		mTimer = new Timer();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		// Polling starts at once, before any URL is set; the task does nothing while audio is not
		// playing.
		mTimer.schedule(mTimerTask, 0, 500);
	}
	
	public void setOnTimeChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	public void playUrl(String videoUrl) {
		try {
			// reset returns the player to idle so a new data source can be set even after an
			// earlier track.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			System.out.println("guoxue url="+videoUrl);
			// Starting playback is left to onPrepared; errors here are only printed.
			mediaPlayer.prepare();// 准备
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void pause() {
		mediaPlayer.pause();
	}
	
	public void start() {
		mediaPlayer.start();
	}
	
	public synchronized void stop() {
		// Cancelling the Timer is final, so polling never resumes for this Player; the lock is
		// shared with the timer task so it never sees a half-released player.
		mTimer.cancel();
		if(mediaPlayer != null){
			mediaPlayer.stop();// 停止
			mediaPlayer.release();// 释放
			mediaPlayer = null;
		}
	}

	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() { 
			synchronized (Player.this) {
			if (mediaPlayer != null) {
				boolean isPlaying = false;
				try {
					isPlaying = mediaPlayer.isPlaying();
				}catch (IllegalStateException e) {
					mediaPlayer.release();
					mediaPlayer = null;
					mediaPlayer = new MediaPlayer();// 实例化
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置类型
					mediaPlayer.setOnBufferingUpdateListener(Player.this);// 设置监听器
					mediaPlayer.setOnPreparedListener(Player.this);// 预处理监听器
					mediaPlayer.setOnCompletionListener(Player.this);
				}
				if (isPlaying && skbProgress.isPressed() == false) {
					handleProgress.sendEmptyMessage(MSG_PROGRESS);
				}
				if (listener != null && isPlaying) {
					handleProgress.sendEmptyMessage(MSG_TIME);
				}
			}
			}
		}
	};
	
	/**
	 * Bound to the Looper of the thread that created this Player, so SeekBar and listener calls
	 * run there.
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();// 当前歌曲播放到的时间
				int duration = mediaPlayer.getDuration();// 歌曲的总时间
				switch (msg.what) {
				case MSG_PROGRESS:
					if (duration > 0) {
						// Scales position to the bar range: max 100, position 30000 ms and
						// duration 120000 ms give 25.
						long pos = skbProgress.getMax() * position / duration;
						skbProgress.setProgress((int) pos);
					}
					break;
				case MSG_TIME:
					listener.onTimeChange(mediaPlayer.getCurrentPosition() );
					break;
				}
			}
		};
	};
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		listener.onReceivedDuration(mediaPlayer.getDuration());
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.onCompletion();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// 赋值给拖动条的次要进度，实现缓冲区域的显示
		skbProgress.setSecondaryProgress(bufferingProgress);
    }
	
	public static interface OnStateChangeListener {
		public void onTimeChange(int seconds);
		public void onReceivedDuration(int seconds);
		public void onCompletion();
	}

}
