/*
 * Adds a Type tag and a list of ChapterData entries to what ErrorCode holds; both are null until
 * set.
 */
package com.norsario.scanner.model;

import java.util.ArrayList;

public class ZhData extends ErrorCode {

	/**
	 * Four constants whose ordinals follow declaration order, from 0 for similar to 3 for figure;
	 * the trailing comma is legal Java.
	 */
	public enum Type {
		similar, analyze, polyphone,figure,
	}

	private static final long serialVersionUID = 1L;

	private Type type;

	private ArrayList<ChapterData> datas;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ArrayList<ChapterData> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<ChapterData> datas) {
		this.datas = datas;
	}

}
