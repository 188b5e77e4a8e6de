/*
 * Plays short effect sounds through one static SoundPool. init must run before any playback: it
 * loads six raw resources into soundMap, keyed by resource ID, and four correct-answer sounds into
 * randomRightMap, keyed 0 to 3. Playback does nothing while playflag is off.
 */
package com.norsario.scanner.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norsario.xueban.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SoundPlayer {
	private static SoundPool soundPool;
	private static Map<Integer, Integer> soundMap;
	private static Map<Integer, Integer> randomRightMap;
	private static Context context;
	/**
	 * Global mute switch; it starts as true and init does not reset it.
	 */
	private static boolean playflag = true;

	public static void init(Context c) {
		context = c.getApplicationContext();
		// 创建SoundPool
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		randomRightMap = new HashMap<Integer, Integer>();
		// 添加声音到SoundPool中
		soundMap.put(R.raw.remove,
				soundPool.load(context, R.raw.remove, 1));
		soundMap.put(R.raw.bombo,
				soundPool.load(context, R.raw.bombo, 1));
		soundMap.put(R.raw.click,
				soundPool.load(context, R.raw.click, 1));
		soundMap.put(R.raw.error,
				soundPool.load(context, R.raw.error, 1));
		soundMap.put(R.raw.failure,
				soundPool.load(context, R.raw.failure, 1));
		soundMap.put(R.raw.success,
				soundPool.load(context, R.raw.success, 1));
		// 增加随机答对的声音
		randomRightMap.put(0, soundPool.load(context, R.raw.result_right_random_1, 1));
		randomRightMap.put(1, soundPool.load(context, R.raw.result_right_random_2, 1));
		randomRightMap.put(2, soundPool.load(context, R.raw.result_right_random_3, 1));
		randomRightMap.put(3, soundPool.load(context, R.raw.result_right_random_4, 1));
	}

	// 播放声音。参数是R.raw.什么
	public static void playsound(int rID) {
		if (!playflag) { // 如果关闭所有声音则立即返回
			return;
		}
		// 根据ID取在HashMap中取对应的声音ID
		Integer soundID = soundMap.get(rID);

		// 如果取得到，表示加载成功

		if (soundID != null) {
			// 播放声音的按钮事件
			soundPool.play(soundID, 1, 1, 1, 0, 1);
		}
	}

	// 随机播放答对的声音：
	public static void playRandomRight() {
		// Like playsound, this checks playflag.
		if (!playflag) { // 如果关闭所有声音则立即返回
			return;
		}
		Random rand = new Random();
		// nextInt(4) returns 0 to 3, which are exactly the keys loaded into randomRightMap.
		int rand_no = rand.nextInt(4);
		// 根据ID取在HashMap中取对应的声音ID
		Integer soundID = randomRightMap.get(rand_no);
		// 如果取得到，表示加载成功
		if (soundID != null) {
			// Plays at volume 1 on both channels with priority 1, loop 0 so the sound plays once,
			// and rate 1.
			soundPool.play(soundID, 1, 1, 1, 0, 1);
		}
	}

	// 声音提示开关
	public static boolean getplayflag() {
		return playflag;
	}

	public static void setplayflag(boolean flag) {
		playflag = flag;
	}

	// 销毁SoundPool
	public static void Releasesoundplayer() {

		// Call init again before playing, because the maps still hold IDs from this released pool.
		soundPool.release();
	}
}
