package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A page of a picture book, filled by ReaderVoiceHandler. Serializable: the pages go to the
 * player screens as an intent extra.
 */
public class ReaderVoicePage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String image;
	private String txt;
	private String voice;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
