package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A maths lesson: its pages and learning target. Serializable through ErrorCode: the offline
 * player receives it as an intent extra.
 */
public class MathChapter extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private int index;
	private String name;
	private String target;
	private ArrayList<MathPage> pages;

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	public ArrayList<MathPage> getPages() {
		return pages;
	}
}
