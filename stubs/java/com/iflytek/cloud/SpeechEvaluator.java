// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
//
// It scores nothing it did not hear. It shares the recognizer's microphone: the host's part says
// what the user reads with SpeechRecognizer.hear(text) (see SpeechRecognizer). After
// startEvaluating(expected, ...) it reports onBeginOfSpeech; once words were heard, the session
// ends on stopEvaluating() or "vad_eos" milliseconds later (1800 unless set) with onEndOfSpeech and
// onResult(result, isLast=true). The result is XML in the engine's shape whose total_score (0..5)
// says how much of the expected text was read: 5 times the units (words for "en_us", characters
// otherwise) that the heard text matches in order, over the longer of the two texts. With nothing
// heard it reports onError(ErrorCode.MSP_ERROR_NO_DATA) after "vad_bos" milliseconds (5000 unless
// set), or at once on stopEvaluating(). It writes no audio file.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SpeechEvaluator {
    private static final int DEFAULT_VAD_BOS = 5000;
    private static final int DEFAULT_VAD_EOS = 1800;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private EvaluatorListener mListener;
    /** Bumped whenever a session starts or ends, so posts of an older session do nothing. */
    private int mSession;
    private boolean mEvaluating;
    private String mExpected;
    private String mHeard;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return evaluator;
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

    /** Starts scoring how the user reads text; a session already running is dropped without a report. */
    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        end();
        mListener = listener;
        mExpected = text;
        mEvaluating = true;
        final int session = mSession;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession) {
                    listener.onBeginOfSpeech();
                }
            }
        });
        String heard = Microphone.poll();
        if (heard != null) {
            onHeard(heard);
        } else {
            Microphone.listen(mEar);
            mHandler.postDelayed(mSilence, intParam(SpeechConstant.VAD_BOS, DEFAULT_VAD_BOS));
        }
        return ErrorCode.SUCCESS;
    }

    /** Ends the session now: with words heard it gives its result, otherwise the "no speech" error. */
    public void stopEvaluating() {
        if (!mEvaluating) {
            return;
        }
        Runnable end = mHeard != null ? mFinish : mSilence;
        mHandler.removeCallbacks(end);
        mHandler.post(end);
    }

    public boolean isEvaluating() {
        return mEvaluating;
    }

    /** Drops the running session without a report. */
    public void cancel() {
        end();
    }

    /** Drops the running session; the evaluator is not used again. */
    public boolean destroy() {
        end();
        return true;
    }

    private final Microphone.Ear mEar = new Microphone.Ear() {
        @Override
        public void heard() {
            if (mEvaluating && mHeard == null) {
                String text = Microphone.poll();
                if (text != null) {
                    onHeard(text);
                }
            }
        }
    };

    private void onHeard(String text) {
        mHeard = text;
        Microphone.unlisten(mEar);
        mHandler.removeCallbacks(mSilence);
        mHandler.postDelayed(mFinish, intParam(SpeechConstant.VAD_EOS, DEFAULT_VAD_EOS));
    }

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            EvaluatorListener listener = mListener;
            String xml = score(mExpected, mHeard);
            end();
            listener.onEndOfSpeech();
            listener.onResult(new EvaluatorResult(xml), true);
        }
    };

    private final Runnable mSilence = new Runnable() {
        @Override
        public void run() {
            EvaluatorListener listener = mListener;
            end();
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
        }
    };

    private void end() {
        mSession++;
        mEvaluating = false;
        mHeard = null;
        Microphone.unlisten(mEar);
        mHandler.removeCallbacks(mSilence);
        mHandler.removeCallbacks(mFinish);
    }

    private int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(mParams.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The result XML for how heard reads expected (see the top of this file). */
    private String score(String expected, String heard) {
        String language = mParams.get(SpeechConstant.LANGUAGE);
        boolean english = language != null && language.startsWith("en");
        String category = mParams.get(SpeechConstant.ISE_CATEGORY);
        if (category == null) {
            category = "read_sentence";
        }
        // Text may open with the engine's markers, as in "[word]\napple".
        String text = expected == null ? "" : expected.replaceAll("\\[[a-z_]+\\]", " ").trim();
        List<String> want = units(text, english);
        List<String> got = units(heard, english);
        boolean[] read = new boolean[want.size()];
        int matched = matchInOrder(want, got, read);
        int longer = Math.max(want.size(), got.size());
        float total = longer == 0 ? 0 : 5f * matched / longer;
        String score = String.format(Locale.US, "%.6f", total);

        StringBuilder words = new StringBuilder();
        for (int i = 0; i < want.size(); i++) {
            // dp_message 0: read; 16: left out.
            words.append("<word content=\"").append(escape(want.get(i)))
                    .append("\" dp_message=\"").append(read[i] ? 0 : 16).append("\"/>");
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result><" + category + " lan=\""
                + (english ? "en" : "cn") + "\" type=\"study\"><rec_paper><" + category + " content=\""
                + escape(text) + "\" total_score=\"" + score + "\"><sentence content=\"" + escape(text)
                + "\" total_score=\"" + score + "\">" + words + "</sentence></" + category
                + "></rec_paper></" + category + "></xml_result>";
    }

    /** Words (lower case) for English; each letter or digit otherwise. Punctuation and spaces drop out. */
    private static List<String> units(String text, boolean english) {
        List<String> units = new ArrayList<String>();
        String lower = text.toLowerCase(Locale.US);
        if (english) {
            for (String word : lower.split("[^\\p{L}\\p{N}']+")) {
                if (!word.isEmpty()) {
                    units.add(word);
                }
            }
        } else {
            for (int i = 0; i < lower.length(); ) {
                int cp = lower.codePointAt(i);
                if (Character.isLetterOrDigit(cp)) {
                    units.add(new String(Character.toChars(cp)));
                }
                i += Character.charCount(cp);
            }
        }
        return units;
    }

    /** Longest common subsequence; marks the expected units it uses in read. */
    private static int matchInOrder(List<String> want, List<String> got, boolean[] read) {
        int n = want.size();
        int m = got.size();
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = want.get(i).equals(got.get(j)) ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (want.get(i).equals(got.get(j))) {
                read[i] = true;
                i++;
                j++;
            } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return lcs[0][0];
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
