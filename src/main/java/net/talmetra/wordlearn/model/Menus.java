package net.talmetra.wordlearn.model;

import java.util.List;

/**
 * One menu (unit) of a word book: the book, the menu's index in it and its English words.
 */
public class Menus {
	private int book_id;
	private int menu_index;
	private List<String> word;

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public void setMenu_index(int menu_index) {
		this.menu_index = menu_index;
	}

	public List<String> getWord() {
		return word;
	}

	public void setWord(List<String> word) {
		this.word = word;
	}
}
