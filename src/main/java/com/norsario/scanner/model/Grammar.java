/*
 * Adds only the rows list to ErrorCode's status fields; rows has no setter and starts null.
 */
package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * Answer of the grammar list.
 */
public class Grammar extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private ArrayList<GrammarContent> rows;

	public ArrayList<GrammarContent> getRows() {
		return rows;
	}
}
