package com.norsario.scanner.model;

/**
 * A row of the maths exercise list.
 */
public class MathCourse {
	private int id;
	private String pointTitle;

	public int getId() {
		return id;
	}

	public String getPointTitle() {
		return pointTitle;
	}
}
