package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A word tile of the pairing games; the two words of a pair share the id. state is 1 while the
 * tile is picked.
 */
public class MyString implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String content;
	private String voice;
	private int state;

	public MyString(int id, String content, String voice) {
		this.id = id;
		this.content = content;
		this.voice = voice;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getVoice() {
		return voice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
