/*
 * Menu entry pairing a title string with its list of XuebanBean items. toString prints both,
 * relying on each bean's own toString for the list.
 */
package com.norsario.xueban.lib.model;

import java.util.List;

/**
 * 菜单
 */

public class XuebanMenu {

	private String menu;
	private List<XuebanBean> beans;
	public String getMenu() {
		return menu;
	}
	public void setMenu(String menu) {
		this.menu = menu;
	}
	public List<XuebanBean> getBeans() {
		return beans;
	}
	public void setBeans(List<XuebanBean> beans) {
		this.beans = beans;
	}
	@Override
	public String toString() {
		return "XuebanMenu [menu=" + menu + ", beans=" + beans + "]";
	}

	
}
