package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A unit of a Chinese textbook: its number, name and lessons, and its pages when it is read as
 * a whole (the offline player).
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
