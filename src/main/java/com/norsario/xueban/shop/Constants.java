package com.norsario.xueban.shop;

import java.util.ArrayList;

/**
 * The columns of each shop item. The id of a column is the childItem by which NewsFragment
 * picks its resources, so the titles follow NewsFragment's filters: item 0 (books) by subject,
 * 1 (listening) by type, 5 (classics) by school stage, 7 (read-along) by type, 10 (fast
 * reading) by topic.
 */
public class Constants {

	private static final String[][] COLUMNS = {
			/* 0 */ { "英语", "语文", "数学" },
			/* 1 */ { "英语", "语文", "音乐", "其它" },
			null, null, null,
			/* 5 */ { "小学", "初中", "高中" },
			null,
			/* 7 */ { "英文", "中文", "音乐" },
			null, null,
			/* 10 */ { "阅读浏览", "中考专题", "高考专题" } };

	/** The columns of shop item; an item without columns gives an empty list. */
	public static ArrayList<NewsClassify> getData(int item) {
		ArrayList<NewsClassify> list = new ArrayList<NewsClassify>();
		if (item < 0 || item >= COLUMNS.length || COLUMNS[item] == null) {
			return list;
		}
		for (int i = 0; i < COLUMNS[item].length; i++) {
			NewsClassify classify = new NewsClassify();
			classify.setId(i);
			classify.setTitle(COLUMNS[item][i]);
			list.add(classify);
		}
		return list;
	}
}
