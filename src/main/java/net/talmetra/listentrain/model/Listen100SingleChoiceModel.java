package net.talmetra.listentrain.model;

/**
 * A single-choice question with its own mp3; the answer is 1 to 4 for A to D.
 */
public class Listen100SingleChoiceModel {
	private String itemContent;
	private String choiceAContent;
	private String choiceBContent;
	private String choiceCContent;
	private String choiceDContent;
	private int itemAnswer;
	private String itemMp3;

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

	public int getItemAnswer() {
		return itemAnswer;
	}

	public String getItemMp3() {
		return itemMp3;
	}
}
