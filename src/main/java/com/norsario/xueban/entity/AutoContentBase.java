package com.norsario.xueban.entity;

import com.norsario.scanner.model.ErrorCode;

import java.util.List;

/**
 * Answer of the bear's idle-content request.
 */
public class AutoContentBase extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private List<AutoContent> datas;

	public List<AutoContent> getDatas() {
		return datas;
	}
}
