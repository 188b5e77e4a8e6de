package com.talmetra.reader.client.module;

import java.util.List;

/**
 * One page of a fast-reader list as the server sends it: errorCode 0 means the page holds list.
 */
public class PageModel<T> {
	private int errorCode = -1;
	private List<T> list;

	public int getErrorCode() {
		return errorCode;
	}

	public List<T> getList() {
		return list;
	}
}
