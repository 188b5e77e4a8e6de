package com.norsario.ui.data;

import java.io.Serializable;

/**
 * One entry of a culture book's contents. Serializable: ActGxMenu hands the entry and the whole
 * list to the player as intent extras. voice is the entry's audio and txt its timed text file
 * (paths on the book host), which ActGxPlayer plays and shows.
 */
public class GxMenu implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String date;
	private String voice;
	private String txt;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getVoice() {
		return voice;
	}

	public String getTxt() {
		return txt;
	}
}
