/*
 * Plays one audio source at a time through a single MediaPlayer held by a lazily created Player
 * singleton. play records the path and starts it when a local file exists or the path starts with
 * http. finish releases the MediaPlayer and clears the singleton, so the next newInstance call
 * builds a fresh Player.
 */
package com.norsario.scanner.utils;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class Player {
	private String path;
	private MediaPlayer mp = new MediaPlayer();
	private static Player player = null;

	private Player() {

	}

	public static Player newInstance() {
		if (player == null) {
			player = new Player();
		}
		return player;
	}

	public void registerListener(MediaPlayer.OnCompletionListener list) {
		mp.setOnCompletionListener(list);
	}

	public void registerErrorListener(MediaPlayer.OnErrorListener errorlist) {
		mp.setOnErrorListener(errorlist);
	}

	public int getDuration() {
		if (mp != null) {
			return mp.getDuration();
		}
		return 0;
	}

	public void play(String path) {
		this.path = path;
		File file = new File(path);
		// A path that is neither an existing file nor starts with http is ignored without any
		// error.
		if (file.exists()) {
			playMediaPlayer();
		} else if (path.startsWith("http")) {
			playMediaPlayer();
		}
	}

	// 当前播放位置
	public int dd() {
		// Returns 0 while paused or stopped, not the paused position.
		if (mp != null && mp.isPlaying()) {
			return mp.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying() {
		if (mp != null) {
			return mp.isPlaying();
		}
		return false;
	}

	public void playMediaPlayer() {
		try {
			if (mp == null) {
				// A player recreated here after finish has no completion or error listener.
				mp = new MediaPlayer();
			}
			// reset lets the same player take a new source; prepare is synchronous, so a remote
			// path blocks this thread until the player is ready.
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			mp.start();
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
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	public void do_continue() {
		if (mp != null && !mp.isPlaying()) {
			mp.start();
		}
	}

	public void finish() {
		try {

			if (mp != null) {
				mp.release();
				mp = null;
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
