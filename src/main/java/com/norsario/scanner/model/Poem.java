/*
 * Same shape as Grammar: ErrorCode's status plus a rows list, with no setter.
 */
package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * Answer of the poem list.
 */
public class Poem extends ErrorCode {
	private static final long serialVersionUID = 1L;
	private ArrayList<PoemContent> rows;

	public ArrayList<PoemContent> getRows() {
		return rows;
	}
}
