package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Chinese lesson of book.json: its pages and the texts of the study modules. Serializable: the
 * offline player receives it as an intent extra.
 */
public class Chapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String title;
	private String path;
	private String word;
	private String objective;
	private String idea;
	private String section;
	private String author;
	private ArrayList<Page> pages;

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public String getWord() {
		return word;
	}

	public String getObjective() {
		return objective;
	}

	public String getIdea() {
		return idea;
	}

	public String getSection() {
		return section;
	}

	public String getAuthor() {
		return author;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}
}
