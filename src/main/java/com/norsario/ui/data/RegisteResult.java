package com.norsario.ui.data;

/**
 * Answer of the login and register requests: code 0 on success, message to show otherwise.
 */
public class RegisteResult {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
