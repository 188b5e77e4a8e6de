/*
 * Holds one unit of a book: its index, its name and its questions. SingleChoice picks the unit
 * whose unitIndex equals the "index" Intent extra.
 */
package com.teldalor.model;

import java.util.List;

public class SingleChoiceUnit {
	private int unitIndex;
	private String unitName;
	private List<SingleChoiceTrain> trains;

	public SingleChoiceUnit() {
	}

	public SingleChoiceUnit(int unitIndex, String unitName,
			List<SingleChoiceTrain> list) {
		super();
		this.unitIndex = unitIndex;
		this.unitName = unitName;
		this.trains = list;
	}

	public int getUnitIndex() {
		return unitIndex;
	}

	public void setUnitIndex(int unitIndex) {
		this.unitIndex = unitIndex;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * Returns the trains field under the name list. Gson maps the JSON key trains, not list.
	 */
	public List<SingleChoiceTrain> getList() {
		return trains;
	}

	public void setList(List<SingleChoiceTrain> list) {
		this.trains = list;
	}

	@Override
	public String toString() {
		return "SingleChoiceUnit [unitIndex=" + unitIndex + ", unitName="
				+ unitName + ", list=" + trains + "]";
	}

}
