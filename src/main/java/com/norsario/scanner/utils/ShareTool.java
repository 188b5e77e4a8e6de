/*
 * Both methods send text only: wechatShare wraps it in a WeChat text message sent through the
 * given api, and share hands it to whichever app the user picks from a chooser titled with the app
 * name.
 */
package com.norsario.scanner.utils;

import android.app.Activity;
import android.content.Intent;

import com.norsario.xueban.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares a text: to WeChat (scene 0 a chat, 1 the moments timeline) or through the system's
 * share chooser.
 */
public class ShareTool {

	public static void wechatShare(IWXAPI api, Activity cx, int scene, String text) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is "text" plus the current milliseconds, so each request gets its own tag.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// Any scene other than 1, including 0 or an unexpected value, sends to a chat.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	public static void share(Activity cx, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		cx.startActivity(Intent.createChooser(intent, cx.getString(R.string.app_name)));
	}
}
