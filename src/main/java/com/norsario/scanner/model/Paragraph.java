/*
 * One serializable paragraph: an index, a voice path and its text. Both full constructors and
 * setVoice wrap the given name as voice/<name>.mp3, while the empty constructor leaves voice null.
 */
package com.norsario.scanner.model;

import java.io.Serializable;

public class Paragraph implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String voice;
	private String content;

	public Paragraph() {
	}

	public Paragraph(String voice, String content) {
		this.voice = "voice/" + voice + ".mp3";
		this.content = content;
	}

	public Paragraph(int index, String voice, String content) {
		super();
		this.index = index;
		this.voice = "voice/" + voice + ".mp3";
		this.content = content;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getVoice() {
		return voice;
	}

	/**
	 * setVoice("p1") stores "voice/p1.mp3". Passing getVoice() back in would wrap it again, giving
	 * "voice/voice/p1.mp3.mp3".
	 */
	public void setVoice(String voice) {
		this.voice = "voice/" + voice + ".mp3";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "Paragraph [index=" + index + ", voice=" + voice + ", content=" + content + "]";
	}

}
