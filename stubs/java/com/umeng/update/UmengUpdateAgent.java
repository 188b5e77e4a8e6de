// Stand-in for the UMeng update agent (com.umeng.update.UmengUpdateAgent), an outside SDK that no registry
// serves (the served UMeng analytics jar holds no update agent). The real agent asks UMeng's servers for a
// newer build and offers it in a dialog; no such server is reachable here, so the check finds no newer
// version: no request, no dialog.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", context.getPackageName() + ": no update server, no newer version");
    }
}
