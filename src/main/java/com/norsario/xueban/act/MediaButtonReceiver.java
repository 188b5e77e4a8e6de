package com.norsario.xueban.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media button (the bear's hardware key, a headset button) for the screen that
 * registered it with AudioManager, and tells the app with the broadcast "bear.action.keydown",
 * once per press.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				context.sendBroadcast(new Intent("bear.action.keydown"));
			}
		}
	}
}
