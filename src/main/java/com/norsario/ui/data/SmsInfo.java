package com.norsario.ui.data;

/**
 * The JSON message of a failed SMS request; detail is the text to show.
 */
public class SmsInfo {
	private String detail;

	public String getDetail() {
		return detail;
	}
}
