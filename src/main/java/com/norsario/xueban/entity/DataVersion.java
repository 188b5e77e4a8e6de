package com.norsario.xueban.entity;

/**
 * The current version of one data set (item "common", "chengyu" or the spoken-English set).
 */
public class DataVersion {
	private String item;
	private int version;

	public String getItem() {
		return item;
	}

	public int getVersion() {
		return version;
	}
}
