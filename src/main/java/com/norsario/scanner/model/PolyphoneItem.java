package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * One reading of a polyphone: its pinyin, a word using it and the voice.
 */
public class PolyphoneItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String pinYin;
	private String word;
	private String voice;
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getPinYin() {
		return pinYin;
	}

	public String getWord() {
		return word;
	}

	public String getVoice() {
		return voice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
