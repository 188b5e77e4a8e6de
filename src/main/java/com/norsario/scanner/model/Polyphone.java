package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A character with several readings and one item per reading. Serializable for Tools.deepCopy.
 */
public class Polyphone implements Serializable {
	private static final long serialVersionUID = 1L;
	private String word;
	private ArrayList<PolyphoneItem> items;

	public String getWord() {
		return word;
	}

	public ArrayList<PolyphoneItem> getItems() {
		return items;
	}
}
