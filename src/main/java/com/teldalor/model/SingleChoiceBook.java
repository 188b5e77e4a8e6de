/*
 * Holds one book of single-choice exercises as Gson parses it in SingleChoice: an id, a name, its
 * units, and the inherited error code that SingleChoice treats as failure when it is 1.
 */
package com.teldalor.model;

import java.util.List;

public class SingleChoiceBook extends ErrorCode {
	private int bookId;
	private String bookName;
	private List<SingleChoiceUnit> units;

	public SingleChoiceBook() {
	}

	public SingleChoiceBook(int bookId, String bookName,
			List<SingleChoiceUnit> list) {
		super();
		this.bookId = bookId;
		this.bookName = bookName;
		this.units = list;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Exposes the units field under the name list. Gson fills fields by name, so the JSON key is
	 * units.
	 */
	public List<SingleChoiceUnit> getList() {
		return units;
	}

	public void setList(List<SingleChoiceUnit> list) {
		this.units = list;
	}

	@Override
	public String toString() {
		return "SingleChoiceBook [bookId=" + bookId + ", bookName=" + bookName
				+ ", list=" + units + "]";
	}

}
