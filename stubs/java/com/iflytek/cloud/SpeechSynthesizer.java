// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
//
// It makes no sound and writes no audio file. startSpeaking logs the text (tag "SpeechSynthesizer")
// and reports on the main looper onSpeakBegin, onSpeakProgress in steps of 10 percent and
// onCompleted(null), taking as long as speaking the text would: 200 ms a character at the default
// "speed" 50, proportionally faster or slower for other speeds (1..100). stopSpeaking() ends it
// with no further report.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private static final int MS_PER_CHAR_AT_50 = 200;
    private static final int STEPS = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    /** Bumped whenever speech starts or stops, so posts of older speech do nothing. */
    private int mSession;
    private boolean mSpeaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    /** Speaks text; speech already running is stopped first, without a report. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        mSpeaking = true;
        final int session = mSession;
        final int length = text == null ? 0 : text.length();
        Log.i(TAG, String.valueOf(text));
        long total = (long) Math.max(length, 1) * MS_PER_CHAR_AT_50 * 50 / speed();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession) {
                    listener.onSpeakBegin();
                }
            }
        });
        for (int step = 1; step <= STEPS; step++) {
            final int percent = step * 100 / STEPS;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session == mSession) {
                        listener.onSpeakProgress(percent, 0, length * percent / 100);
                    }
                }
            }, total * step / STEPS);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (session == mSession) {
                    mSession++;
                    mSpeaking = false;
                    listener.onCompleted(null);
                }
            }
        }, total);
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        mSession++;
        mSpeaking = false;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private int speed() {
        try {
            int speed = Integer.parseInt(mParams.get(SpeechConstant.SPEED));
            return Math.min(100, Math.max(1, speed));
        } catch (NumberFormatException e) {
            return 50;
        }
    }
}
