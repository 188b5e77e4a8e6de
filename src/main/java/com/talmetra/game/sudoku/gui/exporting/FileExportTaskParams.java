/*
 * Bundles a sudoku ID, a folder ID and a file as one parameter object.
 */
package com.talmetra.game.sudoku.gui.exporting;

import java.io.File;

public class FileExportTaskParams {
	public Long sudokuID;
	public File file;
	public Long folderID;
}
