/*
 * Measures an Activity's default display and derives a drawing area from it: the width less 12
 * pixels, and the height less Tools.dip2px(context, 50.0f) and another 12. getXscale and getYscale
 * divide a real size by that area.
 */
package com.norsario.scanner.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ImageTools {
	public static float getXscale(float realWidth, Activity context) {
		float show_width = getShowWidth(context);
		// On a 1080-pixel-wide screen the show width is 1068, so realWidth 2136 gives an x scale
		// of 2.0.
		float xscale = realWidth / show_width;
		return xscale;
	}

	public static float getYscale(float realHeight, Activity context) {
		float show_height = getShowHeight(context);
		float yscale = realHeight / show_height;
		return yscale;
	}

	public static int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static float getShowWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float show_width = dm.widthPixels - 12;
		return show_width;
	}

	public static float getShowHeight(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float show_height = dm.heightPixels - Tools.dip2px(context, 50.0f) - 12;
		return show_height;
	}
}
