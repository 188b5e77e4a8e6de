/*
 * Has getters only, and nothing in the class sets a field, so each list stays null unless
 * something fills it from outside.
 */
package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * One chapter of a ZhData answer with the items of each word game.
 */
public class ChapterData {
	private String name;
	private ArrayList<Analyze> analyzes;
	private ArrayList<Figure> figures;
	private ArrayList<Polyphone> polyphones;
	/**
	 * similars and opposite both hold Opposite pairs; only the list tells similar meanings from
	 * opposite ones.
	 */
	private ArrayList<Opposite> similars;
	private ArrayList<Opposite> opposite;

	public String getName() {
		return name;
	}

	public ArrayList<Analyze> getAnalyzes() {
		return analyzes;
	}

	public ArrayList<Figure> getFigures() {
		return figures;
	}

	public ArrayList<Polyphone> getPolyphones() {
		return polyphones;
	}

	public ArrayList<Opposite> getSimilars() {
		return similars;
	}

	public ArrayList<Opposite> getOpposite() {
		return opposite;
	}
}
