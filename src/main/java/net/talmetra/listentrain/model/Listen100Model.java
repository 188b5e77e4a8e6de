package net.talmetra.listentrain.model;

import java.util.List;

/**
 * A listening passage from getListenDetail.do: its title and mp3, then judge and single-choice
 * questions. errorCode 0 means success.
 */
public class Listen100Model {
	private int errorCode;
	private String listenTitle;
	private String listenMp3;
	private List<Listen100JudgeModel> jModels;
	private List<Listen100SingleChoiceModel> cModels;

	public int getErrorCode() {
		return errorCode;
	}

	public String getListenTitle() {
		return listenTitle;
	}

	public String getListenMp3() {
		return listenMp3;
	}

	public List<Listen100JudgeModel> getjModels() {
		return jModels;
	}

	public List<Listen100SingleChoiceModel> getcModels() {
		return cModels;
	}
}
