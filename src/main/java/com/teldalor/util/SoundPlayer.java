/*
 * Plays short effects from a shared static SoundPool: init loads five raw clips keyed by resource
 * id, and playsound plays a loaded clip while the global playflag is on. init must run before
 * playsound or Releasesoundplayer, because both use the pool it creates.
 */
package com.teldalor.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.teldalor.singlechoice.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	private static SoundPool soundPool;
	private static Map<Integer, Integer> soundMap;
	private static Context context;
	private static boolean playflag = true;

	public static void init(Context c) {
		context = c.getApplicationContext();
		// With a maximum of one stream, starting a clip stops any clip still playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(R.raw.game_match_ok, soundPool.load(context,R.raw.game_match_ok, 1));
		soundMap.put(R.raw.click, soundPool.load(context, R.raw.click, 1));
		soundMap.put(R.raw.result_wrong_random_2, soundPool.load(context,R.raw.result_wrong_random_2, 1));
		soundMap.put(R.raw.failure, soundPool.load(context, R.raw.failure, 1));
		soundMap.put(R.raw.get_achievement, soundPool.load(context,R.raw.get_achievement, 1));
	}

	public static void playsound(int resId) {
		if(playflag)
		{
			Integer soundID = soundMap.get(resId);
			// A resource id that init did not load has no entry and is ignored without error.
			if (soundID != null)
			{
				soundPool.play(soundID, 1f, 1f, 1, 0, 1f);
			}
		}
	}

	public static boolean getplayflag() {
		return playflag;
	}

	public static void setplayflag(boolean flag) {
		// Turning the flag off silences every later playsound call until it is turned on again.
		playflag = flag;
	}
	public static void Releasesoundplayer() {
		soundPool.release();
	}
}
