/*
 * Serializable holder for two content strings and two voice strings, each in an _en and a _zh
 * variant. The getters and setters store and return the values with no conversion.
 */
package com.norsario.scanner.model;

import java.io.Serializable;

public class Detail implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String content_en;
	private String content_zh;
	private String voice_en;
	private String voice_zh;

	public Detail() {
		super();
	}

	/**
	 * Arguments go straight into the fields in the order content_en, content_zh, voice_en,
	 * voice_zh. Swapping two strings still compiles but mixes up the variants.
	 */
	public Detail(String content_en, String content_zh, String voice_en, String voice_zh) {
		super();
		this.content_en = content_en;
		this.content_zh = content_zh;
		this.voice_en = voice_en;
		this.voice_zh = voice_zh;
	}

	public String getContent_en() {
		return content_en;
	}

	public void setContent_en(String content_en) {
		this.content_en = content_en;
	}

	public String getContent_zh() {
		return content_zh;
	}

	public void setContent_zh(String content_zh) {
		this.content_zh = content_zh;
	}

	public String getVoice_en() {
		return voice_en;
	}

	public void setVoice_en(String voice_en) {
		this.voice_en = voice_en;
	}

	public String getVoice_zh() {
		return voice_zh;
	}

	public void setVoice_zh(String voice_zh) {
		this.voice_zh = voice_zh;
	}

	@Override
	public String toString() {
		return "Detail [content_en=" + content_en + ", content_zh=" + content_zh + ", voice_en=" + voice_en
				+ ", voice_zh=" + voice_zh + "]";
	}

}
