package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * One menu of ArgsBookMenu: its index, title and its words as a JSON array of Word.
 */
public class BookMenu implements Serializable {
	private static final long serialVersionUID = 1L;
	private int menu_index;
	private String menu;
	private String word;

	public int getMenu_index() {
		return menu_index;
	}

	public String getMenu() {
		return menu;
	}

	public String getWord() {
		return word;
	}
}
