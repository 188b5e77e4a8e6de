package com.norsario.ui.util;

import android.content.Context;

public class ShareUtil {

	/** The height of the system status bar in pixels, 0 where the system has none. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
