/*
 * A plain mutable record: every field starts null, and nothing here checks that correct is one of
 * the letters in item or that its option text is set.
 */
package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * The choices of a picture-book question, filled by ReaderVoiceHandler. item holds the option
 * letters (e.g. "ABCD"), correct the right one.
 */
public class Answers implements Serializable {
	/**
	 * Fixed so serialization does not derive an ID from the class shape, which would change with
	 * any edit.
	 */
	private static final long serialVersionUID = 1L;
	private String item;
	private String correct;
	/**
	 * The four option texts; each setter stores the reference as given.
	 */
	private String answer_a;
	private String answer_b;
	private String answer_c;
	private String answer_d;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCorrect() {
		return correct;
	}

	public void setCorrect(String correct) {
		this.correct = correct;
	}

	public String getAnswer_a() {
		return answer_a;
	}

	public void setAnswer_a(String answer_a) {
		this.answer_a = answer_a;
	}

	public String getAnswer_b() {
		return answer_b;
	}

	public void setAnswer_b(String answer_b) {
		this.answer_b = answer_b;
	}

	public String getAnswer_c() {
		return answer_c;
	}

	public void setAnswer_c(String answer_c) {
		this.answer_c = answer_c;
	}

	public String getAnswer_d() {
		return answer_d;
	}

	public void setAnswer_d(String answer_d) {
		this.answer_d = answer_d;
	}
}
