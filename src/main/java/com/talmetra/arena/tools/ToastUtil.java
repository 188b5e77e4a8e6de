/*
 * Shows short toasts in three ways: plain text through one shared Toast, or an image centred on
 * screen. The image is either added to the platform's default toast view or placed in an inflated
 * custom layout. Only showShort reuses a toast; the image methods build a new one on each call.
 */
package com.talmetra.arena.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmetra.arena.R;

public class ToastUtil {

	private static Toast mToast = null;

	public static void showShort(Context mContext, String info) {
		// Created once, with the application context of the first context passed. Later calls
		// reuse it, and the static field keeps that context alive.
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), info, Toast.LENGTH_SHORT);
		}
		// Duration and text are set again on every call because the same toast object is shared
		// between calls.
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(info);
		mToast.show();
	}

	public static void showToastWithImage(Context mContext, int resid) {
		// Uses the given context directly, unlike showShort, which uses the application context.
		Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Casts the platform's default toast view to LinearLayout; adding at index 0 puts the
		// image before its existing text child.
		LinearLayout toastView = (LinearLayout) toast.getView();
		// A transparent background leaves only the image visible.
		toastView.setBackgroundResource(android.R.color.transparent);
		ImageView imageCodeProject = new ImageView(mContext);
		imageCodeProject.setImageResource(resid);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}

	@SuppressLint({ "InflateParams", "InflateParams" })
	public static void showToastSingleImage(Context context, int resId) {
		Toast result = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout parameters are not applied. The layout
		// must contain imageView1.
		View layout = inflater.inflate(R.layout.arena_custom_toast, null); // 加载布局
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
		imageView.setImageResource(resId);
		result.setView(layout); // 设置Toast 要显示的view
		result.setGravity(Gravity.CENTER, 0, 0); // 设置Toast的位置
		result.setDuration(Toast.LENGTH_SHORT); // 设置显示时间
		result.show();
	}
}
