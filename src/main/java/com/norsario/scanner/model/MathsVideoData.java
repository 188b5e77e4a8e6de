/*
 * Adds a list of MathVideo entries to what ErrorCode holds; the list is null until setDatas is
 * called.
 */
package com.norsario.scanner.model;

import java.util.ArrayList;

public class MathsVideoData extends ErrorCode {

	private static final long serialVersionUID = 1L;
	private ArrayList<MathVideo> datas;

	public ArrayList<MathVideo> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<MathVideo> datas) {
		this.datas = datas;
	}

}
