package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * An English lesson: its name and pages with their hot areas.
 */
public class EnChapter extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private String name;
	private ArrayList<EnPage> pages;

	public String getName() {
		return name;
	}

	public ArrayList<EnPage> getPages() {
		return pages;
	}
}
