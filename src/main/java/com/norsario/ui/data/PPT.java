package com.norsario.ui.data;

/**
 * Answer of the courseware request; obj holds the page image paths joined by "|".
 */
public class PPT {
	private String obj;

	public String getObj() {
		return obj;
	}
}
