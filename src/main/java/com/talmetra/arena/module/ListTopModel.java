package com.talmetra.arena.module;

import java.io.Serializable;
import java.util.List;

/**
 * The ranking after a round: errorCode is the answer's backCode, the list is set only for 0. It
 * travels to UserTopActivity as an intent extra.
 */
public class ListTopModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int errorCode;
	private List<UserTopModel> mList;

	public List<UserTopModel> getmList() {
		return mList;
	}

	public void setmList(List<UserTopModel> mList) {
		this.mList = mList;
	}
}
