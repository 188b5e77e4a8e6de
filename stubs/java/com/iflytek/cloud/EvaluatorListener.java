// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

import android.os.Bundle;

/** What a SpeechEvaluator reports, on the main thread. */
public interface EvaluatorListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
