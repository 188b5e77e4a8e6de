package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A unit of a Chinese book.json: its lessons, and its own pages when it is read as a whole.
 * Serializable: the offline player receives it as an intent extra.
 */
public class Unit implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String name;
	private ArrayList<Chapter> chapters;
	private ArrayList<Page> pages;

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Chapter> getChapters() {
		return chapters;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}
}
