/*
 * Reads and writes the user's id, grade values, a second integer and a stored number string in one
 * private preferences file named config. Missing integers read back as -1.
 */
package com.talmetra.arena.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

	/**
	 * Every method opens this same file, so all keys, including caller-supplied tags, share one
	 * namespace.
	 */
	private static final String APP_SHARED_PREFS = "config";

	private static final String LEITAI_USERID = "LEITAI_USERID";

	private static final String LEITAIUSER_LEMETER = "LEITAIUSER_LEMETER";

	private static final String REG_NUMBER = "register_number";
	

	/**
	 * commit writes synchronously on the calling thread before it returns.
	 */
	public static boolean saveUserID(Context mContext, int userID) {
		SharedPreferences spf = mContext.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		spf.edit().putInt(LEITAI_USERID, userID).commit();
		return true;
	}

	public static int getUserID(Context context) {
		SharedPreferences spf = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		// Returns -1 when no id has been saved.
		int userID = spf.getInt(LEITAI_USERID, -1);
		return userID;
	}
	
	public static String getUserRegNumber(Context context){
		SharedPreferences spf = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		// Falls back to the empty default when this key has never been written.
		String regNumber = spf.getString(REG_NUMBER, "");
		return regNumber;
	}
	

	/**
	 * The caller's tag is used as the preference key itself, so each tag keeps its own grade.
	 * Reading a grade back with getUserGradeID needs the same tag.
	 */
	public static boolean saveUserGrade(Context mContext, int gradeID,
			String tag) {
		SharedPreferences spf = mContext.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Chained on the editor from spf.edit(); commit stores the value synchronously.
		editor.putInt(tag, gradeID).commit();
		return true;
	}

	public static int getUserGradeID(Context context, String tag) {
		SharedPreferences spf = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		int gradeID = spf.getInt(tag, -1);
		return gradeID;
	}

	public static boolean saveUserLemeter(Context mContext, int lemeter) {
		SharedPreferences spf = mContext.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		spf.edit().putInt(LEITAIUSER_LEMETER, lemeter).commit();
		return true;
	}

	public static int getUserLemeter(Context context) {
		SharedPreferences spf = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		// Returns -1 when nothing was saved under this key.
		int lemeter = spf.getInt(LEITAIUSER_LEMETER, -1);
		return lemeter;
	}
}
