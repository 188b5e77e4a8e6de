/*
 * Plays short sound effects from one shared SoundPool. init loads the given resources into the
 * pool, and play starts a loaded sound by the ID the pool assigns it.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayUtils {
    public static SoundPlayUtils soundPlayUtils;
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
    static Context mContext;

    /**
     * Each call loads the given resources again into the same pool with priority 1, and keeps the
     * application context rather than the caller's.
     */
    public static SoundPlayUtils init(Context context, int[] soundId) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }
        mContext = context.getApplicationContext();
        for (int i = 0; i < soundId.length; i++) {
            mSoundPlayer.load(mContext, soundId[i], 1);
        }

        return soundPlayUtils;
    }

    public static void play(int soundId) {
        // Plays at full volume on both channels, with priority 0, no looping and a normal playback
        // rate.
        mSoundPlayer.play(soundId, 1, 1, 0, 0, 1);

    }
}
