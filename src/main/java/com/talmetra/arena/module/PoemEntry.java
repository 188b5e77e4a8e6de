package com.talmetra.arena.module;

import java.io.Serializable;
import java.util.List;

/**
 * The poem answer: back_code (0 for success), the poem, its questions and its author. It travels
 * to PoemGamingActivity as an intent extra.
 */
public class PoemEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private int back_code;
	private PoemBody mPoemBody;
	private List<PoemQuestion> mAnswers;
	private PoemAuthor mPoemAuthor;

	public int getBack_code() {
		return back_code;
	}

	public void setBack_code(int back_code) {
		this.back_code = back_code;
	}

	public PoemBody getmPoemBody() {
		return mPoemBody;
	}

	public void setmPoemBody(PoemBody mPoemBody) {
		this.mPoemBody = mPoemBody;
	}

	public List<PoemQuestion> getmAnswers() {
		return mAnswers;
	}

	public void setmAnswers(List<PoemQuestion> mAnswers) {
		this.mAnswers = mAnswers;
	}

	public PoemAuthor getmPoemAuthor() {
		return mPoemAuthor;
	}

	public void setmPoemAuthor(PoemAuthor mPoemAuthor) {
		this.mPoemAuthor = mPoemAuthor;
	}
}
