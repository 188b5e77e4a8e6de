package com.norsario.xueban.lib.model;

/**
 * A row of the local "book" table (DBUtils): a textbook the user has opened. _id is the row id;
 * id is the book's own id. download is not stored: the shelf sets it when the book's files are
 * on the device.
 */
public class Book {
	private int _id;
	private int item;
	private int id;
	private String name;
	private String cover;
	private int subject;
	private String date;
	private int tag;
	private String info;
	private boolean download;

	public Book() {
	}

	public Book(int item, int id, String name, String cover, int subject, String date) {
		this.item = item;
		this.id = id;
		this.name = name;
		this.cover = cover;
		this.subject = subject;
		this.date = date;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getSubject() {
		return subject;
	}

	public void setSubject(int subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
