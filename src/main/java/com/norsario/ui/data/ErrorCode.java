package com.norsario.ui.data;

/**
 * A reply with a code and a payload of type T ("data"), as JsonFormat parses it. An empty
 * ErrorCode (made when parsing fails) has code -1 and no data.
 */
public class ErrorCode<T> extends ErrorBase {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
