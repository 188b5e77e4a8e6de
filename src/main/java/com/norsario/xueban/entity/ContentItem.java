package com.norsario.xueban.entity;

/**
 * A row of a mixed text and picture page: type 1 is text, type 0 a picture at imgUrl.
 */
public class ContentItem {
	private int type;
	private String text;
	private String imgUrl;

	public ContentItem(int type, String text, String imgUrl) {
		this.type = type;
		this.text = text;
		this.imgUrl = imgUrl;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
