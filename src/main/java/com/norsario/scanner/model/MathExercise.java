package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * Answer of the maths exercise list.
 */
public class MathExercise extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private ArrayList<MathCourse> rows;

	public ArrayList<MathCourse> getRows() {
		return rows;
	}
}
