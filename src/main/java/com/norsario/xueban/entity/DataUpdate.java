package com.norsario.xueban.entity;

import java.util.List;

/**
 * Answer of the data version request: error 0 with one version per data set.
 */
public class DataUpdate {
	private int error;
	private List<DataVersion> data;

	public int getError() {
		return error;
	}

	public List<DataVersion> getData() {
		return data;
	}
}
