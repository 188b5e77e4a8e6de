package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A lesson of a Chinese textbook: its number and title, the folder of its files (path), its
 * pages, its new words (word, a JSON list) and the notes on it (objective, idea, section,
 * author).
 */
public class Chapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int index;
	private String title;
	private String path;
	private ArrayList<Page> pages;
	private String word;
	private String objective;
	private String idea;
	private String section;
	private String author;

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<Page> getPages() {
		return pages;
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
}
