package com.norsario.scanner.model;

/**
 * A row of the grammar list.
 */
public class GrammarContent {
	private int id;
	private String gTitle;

	public int getId() {
		return id;
	}

	public String getgTitle() {
		return gTitle;
	}
}
