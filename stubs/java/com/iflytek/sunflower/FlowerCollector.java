// Plain stand-in of iFlytek's usage-statistics SDK, which no registry serves: called members only.
// It sends nothing anywhere; events go to the log (tag "FlowerCollector").
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
    private static final String TAG = "FlowerCollector";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, eventId);
    }
}
