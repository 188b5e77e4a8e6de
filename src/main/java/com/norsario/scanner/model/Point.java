package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * The rectangle of a hot area in the 512x768 page space.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;
	private int start_x;
	private int start_y;
	private int width;
	private int height;

	public int getStart_x() {
		return start_x;
	}

	public int getStart_y() {
		return start_y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
