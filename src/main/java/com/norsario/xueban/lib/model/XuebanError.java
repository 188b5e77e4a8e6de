package com.norsario.xueban.lib.model;

/**
 * The wrapper of the content servlets' answers: error 0 with the answer in content.
 */
public class XuebanError<T> {
	private int error;
	private T content;

	public int getError() {
		return error;
	}

	public T getContent() {
		return content;
	}
}
