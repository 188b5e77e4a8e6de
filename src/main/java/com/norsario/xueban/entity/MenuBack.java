package com.norsario.xueban.entity;

import com.talmetra.model.ErrorCode;

import java.util.ArrayList;

/**
 * Extends com.talmetra.model.ErrorCode, not the scanner one. datas is null until set.
 */
public class MenuBack extends ErrorCode {

	private static final long serialVersionUID = 1L;
	private ArrayList<Menu> datas;

	public ArrayList<Menu> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<Menu> datas) {
		this.datas = datas;
	}

}
