package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A Chinese book.json: the book's name and its units.
 */
public class ZhBook {
	private String name;
	private ArrayList<Unit> units;

	public String getName() {
		return name;
	}

	public ArrayList<Unit> getUnits() {
		return units;
	}
}
