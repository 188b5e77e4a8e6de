package net.talmetra.video;

import java.util.List;

/**
 * A video's exercise set: the point it tests and its questions (the server's "rows", renamed to
 * mExcises before parsing).
 */
public class VideoExciseModel {
	private String pointTitle;
	private List<ExciseSingleChoiceModel> mExcises;

	public String getPointTitle() {
		return pointTitle;
	}

	public List<ExciseSingleChoiceModel> getmExcises() {
		return mExcises;
	}
}
