/*
 * Holds one book from the fast reader's book list. Gson fills it through parseBookList, and it has
 * only getters, so its values come only from parsing.
 */
package com.talmetra.reader.client.module;

/**
 * A fast-reading book in the book list.
 */
public class SpeedBook {
	private int id;
	private String bookName;
	private String bookURL;
	private int type;
	private String description;

	public int getId() {
		return id;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookURL() {
		return bookURL;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
