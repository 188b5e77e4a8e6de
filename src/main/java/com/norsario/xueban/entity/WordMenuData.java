package com.norsario.xueban.entity;

/**
 * A word list of a book (WordResBase); only lists whose extras carry extra_2 are shown.
 */
public class WordMenuData {
	private String name;
	private int menuIndex;
	private int bookId;
	private Extras extras;

	public String getName() {
		return name;
	}

	public int getMenuIndex() {
		return menuIndex;
	}

	public int getBookId() {
		return bookId;
	}

	public Extras getExtras() {
		return extras;
	}
}
