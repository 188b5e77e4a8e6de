package com.norsario.xueban.shop;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

	/** The width of the activity's display in pixels. */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
