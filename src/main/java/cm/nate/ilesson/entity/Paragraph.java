/*
 * Serializable paragraph: an index, a voice file path built from a name, and the text content.
 */
package cm.nate.ilesson.entity;

import java.io.Serializable;

/**
 * @description 一段话实体类
 *
 */
public class Paragraph implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int index;
	
	private String voice;
	
	private String content;
	
	public Paragraph() {}
	
	public Paragraph(String voice, String content) {
		// A name becomes a relative path: "a1" gives "voice/a1.mp3".
		this.voice = "voice/"+voice+".mp3";
		this.content = content;
	}
	
	public Paragraph(int index, String voice, String content) {
		this.index = index;
		this.voice = "voice/"+voice+".mp3";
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

	public void setVoice(String voice) {
		// Unlike the constructors, this adds a leading slash: "a1" gives "/voice/a1.mp3".
		this.voice = "/voice/"+voice+".mp3";
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "Paragraph [index=" + index + ", voice=" + voice + ", content="
				+ content + "]";
	}
}
