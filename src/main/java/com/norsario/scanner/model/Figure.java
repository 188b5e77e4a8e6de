package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One round of the character-parts game. Serializable for Tools.deepCopy.
 */
public class Figure implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<FigureItem> items;

	public ArrayList<FigureItem> getItems() {
		return items;
	}
}
