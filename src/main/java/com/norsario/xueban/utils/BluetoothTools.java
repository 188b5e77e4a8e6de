package com.norsario.xueban.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * State of the Bluetooth link to the companion speaker (a headset or A2DP audio device).
 */
public class BluetoothTools {

	/** True when Bluetooth is on and a headset or A2DP device is connected. */
	@SuppressWarnings("MissingPermission")
	public static boolean isBluetoothConnected(Context cx) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
				|| adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
	}
}
