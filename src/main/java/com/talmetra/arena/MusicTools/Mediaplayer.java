package com.talmetra.arena.MusicTools;

import android.content.Context;
import android.media.MediaPlayer;

import com.talmetra.arena.R;

/**
 * The looping background music of the poem screen; init makes the player, ReleaseMediaplayer ends it.
 */
public class Mediaplayer {
	private static MediaPlayer mediaPlayer;

	public static void init(Context context) {
		ReleaseMediaplayer();
		mediaPlayer = MediaPlayer.create(context, R.raw.arena_poem_bg);
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(true);
		}
	}

	public static void PlayBackgroundMusic() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public static void ReleaseMediaplayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
