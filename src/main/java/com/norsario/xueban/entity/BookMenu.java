package com.norsario.xueban.entity;

import java.util.ArrayList;

/**
 * A textbook's contents as the parsers build them: the book's name, its items (units or
 * chapters) and, for English books, the first page, page count and whether pages start on the
 * left. Items are inner classes, created through the menu (menu.new MenuItem()).
 */
public class BookMenu {
	private String name;
	private int start;
	private int count;
	private boolean flag_left_right;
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isFlag_left_right() {
		return flag_left_right;
	}

	public void setFlag_left_right(boolean flag_left_right) {
		this.flag_left_right = flag_left_right;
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
	}
}
