package com.teldalor.model;

/**
 * One question of a unit, as parsed from the server's JSON: the text, options A to D and the
 * letter of the right one.
 */
public class SingleChoiceTrain {
	private String question;
	private String itemA;
	private String itemB;
	private String itemC;
	private String itemD;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getItemA() {
		return itemA;
	}

	public String getItemB() {
		return itemB;
	}

	public String getItemC() {
		return itemC;
	}

	public String getItemD() {
		return itemD;
	}

	public String getAnswer() {
		return answer;
	}

}
