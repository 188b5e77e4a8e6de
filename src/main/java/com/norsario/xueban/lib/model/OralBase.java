/*
 * Response wrapper that adds a list of Oral items to the error fields inherited from ErrorCode.
 */
package com.norsario.xueban.lib.model;

import com.norsario.scanner.model.ErrorCode;

import java.util.List;

/**
 * 口语素材
 */
public class OralBase extends ErrorCode{
		
	private List<Oral> datas;
		
	public List<Oral> getDatas() {
		return datas;
	}
	public void setDatas(List<Oral> datas) {
		this.datas = datas;
	}
}
