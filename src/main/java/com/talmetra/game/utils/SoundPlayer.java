/*
 * Plays short effect sounds from a shared static SoundPool. init loads five raw resources and maps
 * each resource ID to its pool sample ID. playsound then plays a sound only when the global flag
 * is on. init must run before playsound, and again after Releasesoundplayer.
 */
package com.talmetra.game.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talmetra.game.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	private static Map<Integer, Integer> soundMap;
	private static SoundPool soundPool;
	private static Context context;
	/**
	 * Global sound switch, on by default and shared by all callers.
	 */
	private static boolean playflag = true;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		// A maximum of one stream means only one effect sounds at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		// The key is the raw resource ID and the value is the sample ID returned by load.
		soundMap.put(R.raw.game_match_ok,
				soundPool.load(context, R.raw.game_match_ok, 1));
		soundMap.put(R.raw.click, soundPool.load(context, R.raw.click, 1));
		soundMap.put(R.raw.result_wrong_random_2,
				soundPool.load(context, R.raw.result_wrong_random_2, 1));
		soundMap.put(R.raw.failure,
				soundPool.load(context, R.raw.failure, 1));
		
		soundMap.put(R.raw.get_achievement,
				soundPool.load(context, R.raw.get_achievement, 1));
	}

	/**
	 * 播放音效
	 * 
	 * @param sound
	 */
	public static void playsound(int sound) {
		if (playflag) {
			Integer soundID = soundMap.get(sound);

			// Resource IDs that were never loaded in init are silently ignored.
			if (soundID != null) {
				// Full volume on both channels, no looping, normal playback rate.
				soundPool
						.play(soundID, 1, 1, 1, 0, (float) 1.0);
			}
		}

	}

	public static boolean getplayflag() {
		return playflag;
	}

	public static void setplayflag(boolean playflag) {
		SoundPlayer.playflag = playflag;
	}

	/**
	 * 释放播放器
	 */
	public static void Releasesoundplayer() {
		soundPool.release();
	}
}
