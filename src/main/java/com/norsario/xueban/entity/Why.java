package com.norsario.xueban.entity;

/**
 * A "why" question with three choices; answer names the right one. The mp3 fields and image
 * are paths on the media host.
 */
public class Why {
	private String question;
	private String itemA;
	private String itemB;
	private String itemC;
	private String answer;
	private String question_mp3;
	private String answer_mp3;
	private String image;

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

	public String getAnswer() {
		return answer;
	}

	public String getQuestion_mp3() {
		return question_mp3;
	}

	public String getAnswer_mp3() {
		return answer_mp3;
	}

	public String getImage() {
		return image;
	}
}
