package com.norsario.ui.data;

/**
 * A membership's end, in milliseconds since the epoch.
 */
public class VipDate {
	private long end;

	public long getEnd() {
		return end;
	}
}
