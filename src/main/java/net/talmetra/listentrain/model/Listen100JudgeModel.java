package net.talmetra.listentrain.model;

/**
 * A true/false question; the answer is 1 for T and 2 for F, the row of the answer list.
 */
public class Listen100JudgeModel {
	private String itemContent;
	private int itemAnswer;

	public String getItemContent() {
		return itemContent;
	}

	public int getItemAnswer() {
		return itemAnswer;
	}
}
