package com.norsario.scanner.model;

/**
 * A row of the poem list.
 */
public class PoemContent {
	private int id;
	private String title;
	private String author;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}
}
