/*
 * Plays one audio source at a time from a local file path or an http URL, using a single
 * MediaPlayer inside a lazily created singleton. Each play call stores the path and fully resets
 * the player before starting. finish releases the player and clears the singleton, so the next
 * newInstance builds a fresh one.
 */
package com.talmetra.game.utils;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class Player {
	private MediaPlayer mediaPlayer;
	private String path;
	private static Player player=null;

	private Player() {
		mediaPlayer = new MediaPlayer();
	}

	public static Player newInstance(){
		if (player==null) {
			player = new Player();
		}
		return player;
	}
	
	public void registerListener(
			MediaPlayer.OnCompletionListener mediacompletelistener) {
		mediaPlayer.setOnCompletionListener(mediacompletelistener);
	}

	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	/**
	 * The path is stored even when it is neither an existing file nor an http address, but in that
	 * case nothing plays.
	 */
	public void play(String path) {
		this.path = path;
		File recordingFile = new File(path);
		if (recordingFile.exists()) {
			playMediaPlayer();
		} else if (path.startsWith("http")) {
			playMediaPlayer();
		}
	}

	/**
	 * Current position in milliseconds while playing, otherwise 0.
	 */
	public int dd() {
		return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer
				.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * reset returns the player to idle so that setDataSource is allowed. prepare blocks until the
	 * source is ready, which for http can take network time. Errors are printed and swallowed.
	 */
	public void playMediaPlayer() {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare(); // 准备
			mediaPlayer.start(); // 开始播放
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void do_pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void do_continue() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * If the player was already released, the singleton reference is kept.
	 */
	public void finish() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			player=null;
		}
	}

}
