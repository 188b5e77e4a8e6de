package com.norsario.xueban.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the user for runtime permissions.
 */
public class PermissionUtil {

	/**
	 * Asks at once for those of the permissions not granted yet; the answer comes to the
	 * activity's onRequestPermissionsResult with requestCode. Nothing is asked when all are granted.
	 */
	public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
		}
	}
}
