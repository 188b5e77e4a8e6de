package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A listening question with its answer and voice. selected marks it picked on the questions
 * page, answer_selected on the answers page.
 */
public class ZhBookListenItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String qustion;
	private String answer;
	private String voice;
	public boolean selected;
	public boolean answer_selected;

	public String getQustion() {
		return qustion;
	}

	public void setQustion(String qustion) {
		this.qustion = qustion;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
