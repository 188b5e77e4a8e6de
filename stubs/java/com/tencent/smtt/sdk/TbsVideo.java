// Stand-in for the Tencent X5 (TBS) video player entry (com.tencent.smtt.sdk.TbsVideo), an outside SDK that no
// registry serves. It hands on to the platform: the TBS player is usable when the device has an activity that
// plays a video URL (ACTION_VIEW, video/*), and openVideo starts that activity.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TbsVideo {

    private static Intent videoIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean canUseTbsPlayer(Context context) {
        return videoIntent("http://localhost/video.mp4").resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean openVideo(Context context, String videoUrl) {
        Intent intent = videoIntent(videoUrl);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
