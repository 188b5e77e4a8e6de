package com.talmetra.game.sudoku.utils;

import android.content.Context;

import com.norsario.xueban.lib.utils.Tools;

public class AndroidUtils {

	/**
	 * The versionName of the installed app, or null when the package manager cannot tell it.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return Tools.getVersionName(context);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
