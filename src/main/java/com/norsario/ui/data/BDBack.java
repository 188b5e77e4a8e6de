/*
 * Extends ErrorCode with a list of BD entries, kept by reference through its getter and setter.
 */
package com.norsario.ui.data;

import com.norsario.scanner.model.ErrorCode;

import java.util.ArrayList;

public class BDBack extends ErrorCode {
	private static final long serialVersionUID = 1L;

	public ArrayList<BD> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<BD> datas) {
		this.datas = datas;
	}

	private ArrayList<BD> datas;
}
