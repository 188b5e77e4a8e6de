package com.norsario.ui.data;

import com.norsario.scanner.model.ErrorCode;

import java.util.List;

/**
 * Answer of a chapter's videos: errorCode 0 with one string list per video in datas.
 */
public class VideoCourse extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private List<List<String>> datas;

	public List<List<String>> getDatas() {
		return datas;
	}
}
