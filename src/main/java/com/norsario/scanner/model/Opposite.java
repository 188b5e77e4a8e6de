package com.norsario.scanner.model;

/**
 * A word pair (similar or opposite meaning) with its voice.
 */
public class Opposite {
	private String question;
	private String answer;
	private String voice;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getVoice() {
		return voice;
	}
}
