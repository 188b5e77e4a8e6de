/*
 * Serializable practice entry: an index, a question string and its Answers object, all stored
 * exactly as given.
 */
package com.norsario.scanner.model;

import java.io.Serializable;

public class Practice implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String question;
	private Answers anwers;

	public Practice() {
		super();
	}

	public Practice(int index, String question, Answers anwers) {
		super();
		this.index = index;
		this.question = question;
		this.anwers = anwers;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public Answers getAnwers() {
		return anwers;
	}

	public void setAnwers(Answers anwers) {
		this.anwers = anwers;
	}

	/**
	 * The label printed here is ReaderVoicePractice, not the class name, so searches through
	 * logged output need that text.
	 */
	@Override
	public String toString() {
		return "ReaderVoicePractice [index=" + index + ", question=" + question + ", anwers=" + anwers + "]";
	}

}
