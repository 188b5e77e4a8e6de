/*
 * Holds one process-wide SoundPool preloaded with two raw sound effects, plus a static switch that
 * turns sound effects on and off. init must run before playsound, because the pool and the map are
 * created only there. playsound skips unknown IDs and does nothing while the switch is off, and
 * Releasesoundplayer frees the pool.
 */
package com.talmetra.arena.MusicTools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talmetra.arena.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	private static SoundPool soundPool;
	/**
	 * Maps each raw resource ID to the sample ID that SoundPool.load returned for it.
	 */
	private static Map<Integer, Integer> soundMap;
	private static Context context;
	private static boolean playflag=true;     // sound effects on/off

	public static void init(Context cxt) {
		context = cxt.getApplicationContext();
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(R.raw.arena_wrongsound, soundPool.load(context, R.raw.arena_wrongsound, 1));
		soundMap.put(R.raw.arena_rightsounds, soundPool.load(context, R.raw.arena_rightsounds, 1));
	}

	public static void playsound(int id) {
		if (playflag) {
			Integer soundID = soundMap.get(id);
			if (soundID != null) {
				soundPool.play(soundID, 1, 1, 1, 0, 1);
			}
		}
	}
	
	public static boolean getplayflag() {
		return playflag;
	}
	
	public static void setplayflag(boolean flag) {
		 playflag = flag;
	}
	
	public static void Releasesoundplayer() {
		soundPool.release();
	}
}
