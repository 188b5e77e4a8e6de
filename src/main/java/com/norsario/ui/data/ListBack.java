package com.norsario.ui.data;

import java.util.ArrayList;

import com.norsario.scanner.model.ErrorCode;

/**
 * A list reply: errorCode (0 is success) and the list "datas" of T, null until set.
 */
public class ListBack<T> extends ErrorCode {

	private static final long serialVersionUID = 1L;
	private ArrayList<T> datas;

	public ArrayList<T> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<T> datas) {
		this.datas = datas;
	}
}
