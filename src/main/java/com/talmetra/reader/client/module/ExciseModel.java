package com.talmetra.reader.client.module;

/**
 * One exercise: the question (HTML), up to four options and the 1-based number of the right one.
 */
public class ExciseModel {
	private String itemTitle;
	private String item1;
	private String item2;
	private String item3;
	private String item4;
	private int iAnswer;

	public String getItemTitle() {
		return itemTitle;
	}

	public String getItem1() {
		return item1;
	}

	public String getItem2() {
		return item2;
	}

	public String getItem3() {
		return item3;
	}

	public String getItem4() {
		return item4;
	}

	public int getiAnswer() {
		return iAnswer;
	}
}
