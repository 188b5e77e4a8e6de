package com.norsario.xueban.entity;

/**
 * A textbook lesson found for a spoken question: its book and its index in the book.
 */
public class Menu {
	private int book_id;
	private int index;

	public int getBook_id() {
		return book_id;
	}

	public int getIndex() {
		return index;
	}
}
