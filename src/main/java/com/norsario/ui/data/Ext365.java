package com.norsario.ui.data;

/**
 * One daily essay of Ext365Servlet; image and voice are paths on the media host.
 */
public class Ext365 {
	private int index;
	private String title;
	private String content;
	private String image;
	private String voice;

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

	public String getVoice() {
		return voice;
	}
}
