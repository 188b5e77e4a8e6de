package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * Base of the server's JSON replies: errorCode (0 is success) and errorString, its description.
 * Gson fills the fields by name.
 */
public class ErrorCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errorCode; // 错误代码
	private String errorString; // 错误描述

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	@Override
	public String toString() {
		return "ErrorCode [errorCode=" + errorCode + ", errorString="
				+ errorString + "]";
	}
}
