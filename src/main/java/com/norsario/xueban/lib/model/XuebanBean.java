package com.norsario.xueban.lib.model;

/**
 * An entry of a content menu (XuebanMenu.beans).
 */
public class XuebanBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
