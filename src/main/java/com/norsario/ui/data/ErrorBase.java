package com.norsario.ui.data;

/**
 * Base of the location/pay servlets' JSON replies: code 0 is success. A reply without a code
 * keeps -1, so it never reads as success.
 */
public class ErrorBase {
	private int code = -1;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
