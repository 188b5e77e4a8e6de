package com.talmetra.arena.module;

import java.util.List;

/**
 * The graded question list: errorCode is the answer's backCode, the list is set only for 0.
 */
public class ListQuestionModule {
	public int errorCode;
	private List<Question> mList;

	public List<Question> getmList() {
		return mList;
	}

	public void setmList(List<Question> mList) {
		this.mList = mList;
	}
}
