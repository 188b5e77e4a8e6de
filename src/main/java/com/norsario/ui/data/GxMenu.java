package com.norsario.ui.data;

import java.io.Serializable;

/**
 * One entry of a culture book's contents. Serializable: ActGxMenu hands the entry and the whole
 * list to the player as intent extras.
 */
public class GxMenu implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String date;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}
}
