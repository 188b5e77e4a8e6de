/*
 * Response wrapper pairing a list of WordMenuData with an error code and error text. The code
 * stays 0 and the list and text stay null until their setters run.
 */
package com.norsario.xueban.entity;

import java.util.List;

public class WordResBase{
	
	private List<WordMenuData> datas;
	private int errorCode; // 错误代码
	private String errorString; // 错误描述
	
	public void setDatas(List<WordMenuData> datas) {
		this.datas = datas;
	}
	public List<WordMenuData> getDatas() {
		return datas;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
	public String getErrorString() {
		return errorString;
	}
}
