/*
 * Extends ErrorCode with a list of RobotData entries, stored and returned by reference through its
 * accessors.
 */
package com.norsario.ui.data;

import com.norsario.scanner.model.ErrorCode;

import java.util.List;

public class RobotBase extends ErrorCode {
	private List<RobotData> datas;

	public List<RobotData> getDatas() {
		return datas;
	}

	public void setDatas(List<RobotData> datas) {
		this.datas = datas;
	}
}
