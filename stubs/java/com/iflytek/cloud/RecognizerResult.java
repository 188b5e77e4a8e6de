// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

/**
 * One recognition result: JSON in the engine's shape, the words under "ws", each with its
 * candidates under "cw" and their text under "w".
 */
public class RecognizerResult {
    private final String mJson;

    RecognizerResult(String json) {
        mJson = json;
    }

    public String getResultString() {
        return mJson;
    }
}
