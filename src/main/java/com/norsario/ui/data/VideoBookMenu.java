package com.norsario.ui.data;

import com.norsario.scanner.model.ErrorCode;

import java.util.List;

/**
 * Answer of a video book's contents: errorCode 0 with the chapter titles in datas.
 */
public class VideoBookMenu extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private List<String> datas;

	public List<String> getDatas() {
		return datas;
	}
}
