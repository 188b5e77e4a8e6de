package com.norsario.xueban.shop;

/**
 * One column of a shop screen: its tab title and the id its NewsFragment filters by.
 */
public class NewsClassify {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
