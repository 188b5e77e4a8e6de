package com.norsario.ui.data;

/**
 * One book of the culture shelf; cover is a path on the image host.
 */
public class GxBook {
	private int id;
	private String name;
	private String cover;
	private String date;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	public String getDate() {
		return date;
	}
}
