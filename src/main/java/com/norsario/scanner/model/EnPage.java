package com.norsario.scanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page image of an English lesson with its hot areas. Serializable: the pages go to other
 * screens as an intent extra.
 */
public class EnPage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private ArrayList<Hot> hots;

	public String getImage() {
		return image;
	}

	public ArrayList<Hot> getHots() {
		return hots;
	}
}
