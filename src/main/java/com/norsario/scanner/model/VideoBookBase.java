/*
 * Adds a list of VideoBook entries to what ErrorCode holds; the list is null until setDatas is
 * called.
 */
package com.norsario.scanner.model;

import java.util.List;

public class VideoBookBase extends ErrorCode {
	private List<VideoBook> datas;

	public List<VideoBook> getDatas() {
		return datas;
	}

	public void setDatas(List<VideoBook> datas) {
		this.datas = datas;
	}

}
