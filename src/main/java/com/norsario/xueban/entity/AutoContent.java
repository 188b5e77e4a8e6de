package com.norsario.xueban.entity;

/**
 * What the bear says when left alone: a tip, then content. Each is spoken as text (type 0) or
 * played from its url.
 */
public class AutoContent {
	private int tipsType;
	private String tipsContent;
	private String tipsUrl;
	private int contentType;
	private String content;
	private String contentUrl;

	public int getTipsType() {
		return tipsType;
	}

	public String getTipsContent() {
		return tipsContent;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
