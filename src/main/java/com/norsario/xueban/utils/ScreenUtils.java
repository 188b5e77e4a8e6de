/*
 * Reads the display's width and height in pixels from the context's resources each time it is
 * called.
 */
package com.norsario.xueban.utils;

import android.content.Context;

/**
 * The screen's size in pixels.
 */
public class ScreenUtils {

	public static int getScreenWidth(Context cx) {
		return cx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context cx) {
		return cx.getResources().getDisplayMetrics().heightPixels;
	}
}
