package net.talmetra.grammar.model;

import java.io.Serializable;
import java.util.List;

/**
 * A grammar lesson from getGrammerDetail.do: the explanation, its mp3 and the exercises.
 * errorCode 1 marks a failed request.
 */
public class Grammar implements Serializable {
	private static final long serialVersionUID = 1L;
	private int errorCode;
	private String gContent;
	private String gMp3;
	private List<Excise> excise;

	public int getErrorCode() {
		return errorCode;
	}

	public String getgContent() {
		return gContent;
	}

	public String getgMp3() {
		return gMp3;
	}

	public List<Excise> getExcise() {
		return excise;
	}
}
