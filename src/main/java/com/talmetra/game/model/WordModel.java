package com.talmetra.game.model;

/**
 * A word and its meaning, before they become the two cards of a pair.
 */
public class WordModel {
	private String enText;
	private String cnText;

	public String getEnText() {
		return enText;
	}

	public void setEnText(String enText) {
		this.enText = enText;
	}

	public String getCnText() {
		return cnText;
	}

	public void setCnText(String cnText) {
		this.cnText = cnText;
	}
}
