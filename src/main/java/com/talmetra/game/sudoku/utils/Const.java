/*
 * Shared constants: a log tag and a custom MIME type string.
 */
package com.talmetra.game.sudoku.utils;

public class Const {
	public static final String TAG = "OpenSudoku";
	public static final String MIME_TYPE_OPENSUDOKU = "application/x-opensudoku";
}
