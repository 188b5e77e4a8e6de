package cm.nate.ilesson.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the device.
 */
public class DevTool {

	/** The phone's device id (IMEI) as the telephony service reports it; null when it has none. */
	@SuppressWarnings({ "deprecation", "MissingPermission" })
	public static String getIMEI(Context cx) {
		TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
