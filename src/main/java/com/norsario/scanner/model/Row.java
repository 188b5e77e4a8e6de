/*
 * One row holding two text values, jj and jjsx, each paired with a voice string, plus an index.
 * Unlike Paragraph, the voice strings are stored exactly as passed, with no path prefix or
 * extension added.
 */
package com.norsario.scanner.model;

public class Row {

	private int index;
	private String jj;
	private String jj_voice;
	private String jjsx;
	private String jjsx_voice;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getJj() {
		return jj;
	}

	public void setJj(String jj) {
		this.jj = jj;
	}

	public String getJj_voice() {
		return jj_voice;
	}

	public void setJj_voice(String jj_voice) {
		this.jj_voice = jj_voice;
	}

	public String getJjsx() {
		return jjsx;
	}

	public void setJjsx(String jjsx) {
		this.jjsx = jjsx;
	}

	public String getJjsx_voice() {
		return jjsx_voice;
	}

	public void setJjsx_voice(String jjsx_voice) {
		this.jjsx_voice = jjsx_voice;
	}

	public Row() {
		super();
	}

	/**
	 * Parameters follow the field order index, jj, jj_voice, jjsx, jjsx_voice, with each text
	 * placed just before its voice.
	 */
	public Row(int index, String jj, String jj_voice, String jjsx, String jjsx_voice) {
		super();
		this.index = index;
		this.jj = jj;
		this.jj_voice = jj_voice;
		this.jjsx = jjsx;
		this.jjsx_voice = jjsx_voice;
	}

}
