// Plain stand-in of iFlytek's speech SDK (MSC), which no registry serves: called members only.
package com.iflytek.cloud;

import android.content.Context;

/**
 * The SDK's process-wide setup, made from "appid=..." parameters. The stand-in engines need no
 * app id and work whether or not it was made.
 */
public class SpeechUtility {
    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }
}
