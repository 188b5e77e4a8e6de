package com.norsario.xueban.entity;

import java.util.ArrayList;

/**
 * The contents of a textbook built by the parsers: the book's name, its first page (start),
 * whether pages come in left/right pairs, the page count, and one item per unit or chapter with
 * its children.
 */
public class BookMenu {
	private String name;
	private int start;
	private boolean flag_left_right;
	private int count;
	private ArrayList<MenuItem> item;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public boolean isFlag_left_right() {
		return flag_left_right;
	}

	public void setFlag_left_right(boolean flag_left_right) {
		this.flag_left_right = flag_left_right;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<MenuItem> getItem() {
		return item;
	}

	public void setItem(ArrayList<MenuItem> item) {
		this.item = item;
	}

	public class MenuItem {
		private int index;
		private String name;
		private ArrayList<MenuItemChild> chapters;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<MenuItemChild> getChapters() {
			return chapters;
		}

		public void setChapters(ArrayList<MenuItemChild> chapters) {
			this.chapters = chapters;
		}
	}

	public class MenuItemChild {
		private int index;
		private String name;

		public void setIndex(int index) {
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
