// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
//
// It recognizes no audio and makes no answer up. The host's part (the start command's input, or a
// test) says what the user speaks:
//     SpeechRecognizer.hear("我想听故事");
// Each call queues one utterance. The engine that is listening (a recognizer, or a
// SpeechEvaluator, which share one microphone) takes it at once; otherwise the next
// startListening or startEvaluating does. SpeechRecognizer.clearHeard() drops what no engine took.
// A recognizer that hears an utterance reports, on the main looper, onBeginOfSpeech,
// onEndOfSpeech, then onResult(result, isLast=true) with the text in the engine's JSON shape. One
// that hears nothing reports onError(ErrorCode.MSP_ERROR_NO_DATA) after "vad_bos" milliseconds
// (5000 unless set), or as soon as stopListening() is called.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {
    private static final int DEFAULT_VAD_BOS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private RecognizerListener mListener;
    /** Bumped whenever a session starts or ends, so posts of an older session do nothing. */
    private int mSession;
    private boolean mListening;
    private boolean mHeard;

    /** The host's part: the user says text (see the top of this file). */
    public static void hear(String text) {
        Microphone.say(text);
    }

    /** The host's part: forgets what nobody has heard yet, and any engine left listening. */
    public static void clearHeard() {
        Microphone.clear();
    }

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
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

    /**
     * Builds a grammar and reports its id. The stand-in hears the host's words as said, so a
     * grammar narrows nothing; the id names the grammar's content.
     */
    public int buildGrammar(String grammarType, String grammarContent, final GrammarListener listener) {
        final String id = Integer.toHexString((grammarType + "\n" + grammarContent).hashCode());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBuildFinish(id, null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** Starts a session; one already running is dropped without a report. */
    public int startListening(RecognizerListener listener) {
        end();
        mListener = listener;
        mListening = true;
        String text = Microphone.poll();
        if (text != null) {
            deliver(text);
        } else {
            Microphone.listen(mEar);
            mHandler.postDelayed(mSilence, intParam(SpeechConstant.VAD_BOS, DEFAULT_VAD_BOS));
        }
        return ErrorCode.SUCCESS;
    }

    /** Stops capturing: heard words still give their result, silence gives the "no speech" error now. */
    public void stopListening() {
        if (mListening && !mHeard) {
            mHandler.removeCallbacks(mSilence);
            mHandler.post(mSilence);
        }
    }

    /** Ends the session with no further report. */
    public void cancel() {
        end();
    }

    public boolean isListening() {
        return mListening;
    }

    public boolean destroy() {
        end();
        return true;
    }

    private final Microphone.Ear mEar = new Microphone.Ear() {
        @Override
        public void heard() {
            if (mListening && !mHeard) {
                String text = Microphone.poll();
                if (text != null) {
                    deliver(text);
                }
            }
        }
    };

    private final Runnable mSilence = new Runnable() {
        @Override
        public void run() {
            RecognizerListener listener = mListener;
            end();
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
        }
    };

    private void deliver(final String text) {
        mHeard = true;
        Microphone.unlisten(mEar);
        mHandler.removeCallbacks(mSilence);
        final int session = mSession;
        final RecognizerListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                listener.onBeginOfSpeech();
                if (session != mSession) {
                    return;
                }
                listener.onEndOfSpeech();
                if (session != mSession) {
                    return;
                }
                // The session is over before the result, so the listener may start the next one.
                end();
                listener.onResult(new RecognizerResult(toJson(text)), true);
            }
        });
    }

    private void end() {
        mSession++;
        mListening = false;
        mHeard = false;
        Microphone.unlisten(mEar);
        mHandler.removeCallbacks(mSilence);
    }

    private int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(mParams.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The engine's result shape: {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"sc":0,"w":text}]}]}. */
    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
