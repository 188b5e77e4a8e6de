package cm.nate.ilesson.utils;

import android.content.SharedPreferences;

/**
 * Reads and writes single settings of a preferences file; each put is committed at once.
 */
public class ConfigTool {

	public static void putInt(SharedPreferences shared, String key, int value) {
		shared.edit().putInt(key, value).commit();
	}

	public static int getInt(SharedPreferences shared, String key, int defValue) {
		return shared.getInt(key, defValue);
	}

	public static void putString(SharedPreferences shared, String key, String value) {
		shared.edit().putString(key, value).commit();
	}

	public static String getString(SharedPreferences shared, String key, String defValue) {
		return shared.getString(key, defValue);
	}
}
