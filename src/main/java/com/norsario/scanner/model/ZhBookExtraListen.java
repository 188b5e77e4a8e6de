/*
 * Serializable listening chapter: a chapter name and index with its list of ZhBookListenItem
 * entries. These are the same item type that the listen fragments show from the host's items list.
 */
package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ZhBookExtraListen implements Serializable  {
	private static final long serialVersionUID = 1L;
	private String chapterName;
	private int chapterindex;
	public int getChapterindex() {
		return chapterindex;
	}
	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	/**
	 * Like the other references, this list stays null until setItems is called.
	 */
	private ArrayList<ZhBookListenItem> items;
	public ArrayList<ZhBookListenItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<ZhBookListenItem> items) {
		this.items = items;
	}
	
}
