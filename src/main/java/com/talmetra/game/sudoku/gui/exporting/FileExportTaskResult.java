/*
 * Carries the file, an error message and a success flag as one result.
 */
package com.talmetra.game.sudoku.gui.exporting;

import java.io.File;

public class FileExportTaskResult {
	public File file;
	public String error;
	public boolean successful;

}
