/*
 * Wraps a list of AnimalData entries with a plain getter and setter.
 */
package com.norsario.ui.data;

import java.util.List;

public class AnimalBase {
private List<AnimalData> datas;

public List<AnimalData> getDatas() {
	return datas;
}

public void setDatas(List<AnimalData> datas) {
	this.datas = datas;
}
}
