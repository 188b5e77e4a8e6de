package com.talmetra.arena.module;

/**
 * One arena question with options A to D and the letter of the right one. The daily list names
 * the text questionDetail (Gson); the graded list names it content (QuestionDataUtil).
 */
public class Question {
	private int id;
	private String content;
	private String questionDetail;
	private String itemA;
	private String itemB;
	private String itemC;
	private String itemD;
	private String itemAnswer;
	private String note;

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQuestionDetail() {
		return questionDetail;
	}

	public String getItemA() {
		return itemA;
	}

	public void setItemA(String itemA) {
		this.itemA = itemA;
	}

	public String getItemB() {
		return itemB;
	}

	public void setItemB(String itemB) {
		this.itemB = itemB;
	}

	public String getItemC() {
		return itemC;
	}

	public void setItemC(String itemC) {
		this.itemC = itemC;
	}

	public String getItemD() {
		return itemD;
	}

	public void setItemD(String itemD) {
		this.itemD = itemD;
	}

	public String getItemAnswer() {
		return itemAnswer;
	}

	public void setItemAnswer(String itemAnswer) {
		this.itemAnswer = itemAnswer;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
