package net.talmetra.video;

/**
 * One single-choice question in HTML: two to four options (C and D may be absent), the answer
 * letter and the explanation.
 */
public class ExciseSingleChoiceModel {
	private String itemContent;
	private String choiceAContent;
	private String choiceBContent;
	private String choiceCContent;
	private String choiceDContent;
	private String itemAnswer;
	private String itemDetail;

	public String getItemContent() {
		return itemContent;
	}

	public String getChoiceAContent() {
		return choiceAContent;
	}

	public String getChoiceBContent() {
		return choiceBContent;
	}

	public String getChoiceCContent() {
		return choiceCContent;
	}

	public String getChoiceDContent() {
		return choiceDContent;
	}

	public String getItemAnswer() {
		return itemAnswer;
	}

	public String getItemDetail() {
		return itemDetail;
	}
}
