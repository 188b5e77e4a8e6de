/*
 * Extends MathChapter with a video name, a url and a book id. Its index comes from MathChapter,
 * which is why toString reads it through getIndex.
 */
package com.norsario.scanner.model;

public class MathVideo extends MathChapter {

	private static final long serialVersionUID = 1L;
	private String v_name;
	private String v_url;
	private int book_id;

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public String getV_name() {
		return v_name;
	}

	public void setV_name(String v_name) {
		this.v_name = v_name;
	}

	public String getV_url() {
		return v_url;
	}

	/**
	 * Stores the argument with a /mv/ prefix: setV_url("a.mp4") makes getV_url return "/mv/a.mp4".
	 * Passing a getter result back in would add the prefix a second time.
	 */
	public void setV_url(String v_url) {
		this.v_url = "/mv/" + v_url;
	}

	@Override
	public String toString() {
		super.toString();
		return "MathVideo [book_id=" + book_id + ", index=" + super.getIndex() + ", v_name=" + v_name + ", v_url="
				+ v_url + "]";
	}

}
