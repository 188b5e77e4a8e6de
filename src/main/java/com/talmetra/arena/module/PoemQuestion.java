/*
 * Holds one multiple-choice exercise on a poem: the question, four option texts a to d and the
 * letter of the right one. It is Serializable so a list of them can travel inside PoemEntry as an
 * intent extra, and it only stores values, checking nothing.
 */
package com.talmetra.arena.module;

import java.io.Serializable;

/**
 * One exercise on the poem: the question, options a to d and the letter of the right one.
 */
public class PoemQuestion implements Serializable {
	/**
	 * A fixed serial version lets a stored or passed instance read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int poem_Id;
	private String question_content;
	private String item_a;
	private String item_b;
	private String item_c;
	private String item_d;
	/**
	 * Kept as given; nothing here checks that it names one of the four items.
	 */
	private String answer;

	public void setId(int id) {
		this.id = id;
	}

	public void setPoem_Id(int poem_Id) {
		this.poem_Id = poem_Id;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getItem_a() {
		return item_a;
	}

	public void setItem_a(String item_a) {
		this.item_a = item_a;
	}

	public String getItem_b() {
		return item_b;
	}

	public void setItem_b(String item_b) {
		this.item_b = item_b;
	}

	public String getItem_c() {
		return item_c;
	}

	public void setItem_c(String item_c) {
		this.item_c = item_c;
	}

	public String getItem_d() {
		return item_d;
	}

	public void setItem_d(String item_d) {
		this.item_d = item_d;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
