package com.norsario.xueban.lib.model;

/**
 * One piece of content (song, story, riddle...): voice and image are paths on the media host;
 * bak carries extra text, "|"-separated where a page has several parts.
 */
public class XuebanContent {
	private int id;
	private String name;
	private String voice;
	private String image;
	private String bak;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVoice() {
		return voice;
	}

	public String getImage() {
		return image;
	}

	public String getBak() {
		return bak;
	}
}
