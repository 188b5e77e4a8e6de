package com.norsario.xueban.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;
import com.norsario.xueban.act.MediaButtonReceiver;
import com.norsario.xueban.utils.SoundPlayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speech input of the voice screens, over the iFlytek cloud recognizer. It shows nothing itself:
 * screens place it in their layouts or make it in code, and show their own record button and
 * RecordAnimView.
 * start() listens for one utterance; its text goes to MessageListener.onReceiverMessage, or ""
 * when nothing was understood. The hardware key ("bear.action.keydown", sent by
 * MediaButtonReceiver) starts listening in the widget whose class type is CURRENT_CLASS.
 */
public class IfeyVoiceWidget extends View {
    /** Class name of the screen in front; screens set it when they come to the front. */
    public static String CURRENT_CLASS = "";

    public interface MessageListener {
        void onReceiverMessage(String message);

        void onStateChanged(boolean listening);
    }

    public interface OnVolumeChangeListener {
        /** Volume 0..7. */
        void onVolumeChanged(int volume);
    }

    public interface OnStartRecordingListener {
        void onStartRecord();
    }

    private SpeechRecognizer mRecognizer;
    private MessageListener mMessageListener;
    private OnVolumeChangeListener mVolumeListener;
    private OnStartRecordingListener mStartListener;
    private boolean mListening;
    private final StringBuilder mText = new StringBuilder();
    private String mClassType;
    private BroadcastReceiver mKeyEventReceiver;

    public IfeyVoiceWidget(Context context) {
        this(context, null);
    }

    public IfeyVoiceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener and the language (english: en_us, else Mandarin). keywords are the words
     * the screen listens for, as hints for the engine; the recognizer hears every word anyway.
     */
    public void initIfey(MessageListener listener, String[] keywords, boolean english) {
        mMessageListener = listener;
        SpeechRecognizer recognizer = recognizer();
        recognizer.setParameter(SpeechConstant.LANGUAGE, english ? "en_us" : "zh_cn");
        recognizer.setParameter(SpeechConstant.ACCENT, english ? null : "mandarin");
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        mVolumeListener = listener;
    }

    public void setOnStartRecordingListener(OnStartRecordingListener listener) {
        mStartListener = listener;
    }

    public void setClassType(String className) {
        mClassType = className;
    }

    /** Listens for one utterance, unless already listening. */
    public void start() {
        if (mListening) {
            return;
        }
        mListening = true;
        mText.setLength(0);
        if (mMessageListener != null) {
            mMessageListener.onStateChanged(true);
        }
        if (mStartListener != null) {
            mStartListener.onStartRecord();
        }
        recognizer().startListening(mRecognizerListener);
    }

    /** Stops listening and drops what was heard so far. */
    public void stop() {
        if (!mListening) {
            return;
        }
        mListening = false;
        mRecognizer.cancel();
        if (mMessageListener != null) {
            mMessageListener.onStateChanged(false);
        }
    }

    public void destroy() {
        stop();
        unregist();
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    /** Takes the media button and listens for the hardware key while this screen is in front. */
    public void registerKeyEventReceiver() {
        Context context = getContext();
        SoundPlayUtils.init(context, new int[] { R.raw.audio_initiate });
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(mediaButton());
        if (mKeyEventReceiver == null) {
            mKeyEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("bear.action.keydown".equals(intent.getAction()) && CURRENT_CLASS.equals(mClassType)) {
                        // The start beep, then a fresh session.
                        SoundPlayUtils.play(1);
                        stop();
                        start();
                    }
                }
            };
            context.registerReceiver(mKeyEventReceiver, new IntentFilter("bear.action.keydown"));
        }
    }

    /** Undoes registerKeyEventReceiver. */
    public void unregist() {
        if (mKeyEventReceiver != null) {
            Context context = getContext();
            context.unregisterReceiver(mKeyEventReceiver);
            mKeyEventReceiver = null;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(mediaButton());
        }
    }

    private ComponentName mediaButton() {
        return new ComponentName(getContext().getPackageName(), MediaButtonReceiver.class.getName());
    }

    private SpeechRecognizer recognizer() {
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createRecognizer(getContext(), null);
            mRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            mRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
            // No punctuation: screens compare the text with their keywords and titles.
            mRecognizer.setParameter(SpeechConstant.ASR_PTT, "0");
        }
        return mRecognizer;
    }

    /** Ends the session and hands its text on. */
    private void finish(String text) {
        mListening = false;
        if (mMessageListener != null) {
            mMessageListener.onStateChanged(false);
            mMessageListener.onReceiverMessage(text);
        }
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The engine's 0..30 as 0..7.
            if (mVolumeListener != null) {
                mVolumeListener.onVolumeChanged(volume / 4);
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // Every "w" of every "cw" of every "ws", in order.
            try {
                JSONArray ws = new JSONObject(result.getResultString()).getJSONArray("ws");
                for (int i = 0; i < ws.length(); i++) {
                    JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
                    for (int j = 0; j < cw.length(); j++) {
                        mText.append(cw.getJSONObject(j).getString("w"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (isLast) {
                finish(mText.toString().trim());
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Nothing understood: screens treat the empty text as a miss.
            finish("");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
}
