package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * A hot area of an English page: where it lies and what it says.
 */
public class Hot implements Serializable {
	private static final long serialVersionUID = 1L;
	private Point point;
	private Detail detail;

	public Point getPoint() {
		return point;
	}

	public Detail getDetail() {
		return detail;
	}
}
