/*
 * Holds one reader listing: an id, a grade id, a type and a count, plus text fields for name, url,
 * info, bak and image url, all stored as given. It does not implement Serializable. Only grade_id
 * is boxed, and its getter turns a null into 0.
 */
package com.norsario.scanner.model;

public class ReadList {

	private int reader_id;
	/**
	 * grade_id is a boxed Integer, but getGrade_id returns int, so a null grade_id is read as 0,
	 * like the other ints left unset.
	 */
	private Integer grade_id;
	private int reader_type;
	private int reader_count;
	private String reader_name;
	private String reader_url;
	private String reader_info;
	private String reader_bak;
	private String reader_image_url;
	public ReadList() {
		super();
	}
	/**
	 * grade_id arrives as an int and is autoboxed, so an instance built here never holds null in
	 * it; only the empty constructor leaves it null.
	 */
	public ReadList(int reader_id, int grade_id, int reader_type, int reader_count, String reader_name,
			String reader_url, String reader_info, String reader_bak, String reader_image_url) {
		super();
		this.reader_id = reader_id;
		this.grade_id = grade_id;
		this.reader_type = reader_type;
		this.reader_count = reader_count;
		this.reader_name = reader_name;
		this.reader_url = reader_url;
		this.reader_info = reader_info;
		this.reader_bak = reader_bak;
		this.reader_image_url = reader_image_url;
	}
	public int getReader_id() {
		return reader_id;
	}
	public void setReader_id(int reader_id) {
		this.reader_id = reader_id;
	}
	public int getGrade_id() {
		// The null check is needed because unboxing a null Integer to int throws
		// NullPointerException.
		return grade_id == null ? 0 : grade_id;
	}
	/**
	 * Takes an int, so once a value is set no setter call can put null back.
	 */
	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}
	public int getReader_type() {
		return reader_type;
	}
	public void setReader_type(int reader_type) {
		this.reader_type = reader_type;
	}
	public int getReader_count() {
		return reader_count;
	}
	public void setReader_count(int reader_count) {
		this.reader_count = reader_count;
	}
	public String getReader_name() {
		return reader_name;
	}
	public void setReader_name(String reader_name) {
		this.reader_name = reader_name;
	}
	public String getReader_url() {
		return reader_url;
	}
	public void setReader_url(String reader_url) {
		this.reader_url = reader_url;
	}
	public String getReader_info() {
		return reader_info;
	}
	public void setReader_info(String reader_info) {
		this.reader_info = reader_info;
	}
	public String getReader_bak() {
		return reader_bak;
	}
	public void setReader_bak(String reader_bak) {
		this.reader_bak = reader_bak;
	}
	public String getReader_image_url() {
		return reader_image_url;
	}
	public void setReader_image_url(String reader_image_url) {
		this.reader_image_url = reader_image_url;
	}
	
}
