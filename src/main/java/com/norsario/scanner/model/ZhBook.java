package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Chinese textbook as its book.json gives it: its name and its units.
 */
public class ZhBook implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private ArrayList<Unit> units;

	public String getName() {
		return name;
	}

	public ArrayList<Unit> getUnits() {
		return units;
	}
}
