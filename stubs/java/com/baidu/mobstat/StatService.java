// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), an outside analytics SDK that no
// registry serves. The real SDK only reports page visits to Baidu's servers, an effect outside the app, so
// the stand-in records nothing and sends nothing: both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /** A page became visible: the real SDK starts timing a visit to report; nothing is reported here. */
    public static void onResume(Context context) {
    }

    /** The page is left: the real SDK reports the visit; nothing is reported here. */
    public static void onPause(Context context) {
    }
}
