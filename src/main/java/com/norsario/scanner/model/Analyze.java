package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A sentence-analysis question with its answer and their voices. Serializable for
 * Tools.deepCopy.
 */
public class Analyze implements Serializable {
	private static final long serialVersionUID = 1L;
	private String question;
	private String answer;
	private String questionVoice;
	private String answerVoice;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getQuestionVoice() {
		return questionVoice;
	}

	public String getAnswerVoice() {
		return answerVoice;
	}
}
