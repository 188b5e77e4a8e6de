package com.norsario.xueban.lib.model;

/**
 * A spoken-English exercise of OralBase: an English question and answer, the question in
 * Chinese, and their voices. grade is the grade it belongs to.
 */
public class Oral {
	private int grade;
	private String question;
	private String question_voice;
	private String question_zh;
	private String question_zh_voice;
	private String answer;
	private String answer_voice;

	public int getGrade() {
		return grade;
	}

	public String getQuestion() {
		return question;
	}

	public String getQuestion_voice() {
		return question_voice;
	}

	public String getQuestion_zh() {
		return question_zh;
	}

	public String getQuestion_zh_voice() {
		return question_zh_voice;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswer_voice() {
		return answer_voice;
	}
}
