package com.norsario.scanner.model;

/**
 * An English word of a listening menu with its Chinese meaning.
 */
public class Word {
	private String chinese;
	private String english;

	public String getChinese() {
		return chinese;
	}

	public String getEnglish() {
		return english;
	}
}
