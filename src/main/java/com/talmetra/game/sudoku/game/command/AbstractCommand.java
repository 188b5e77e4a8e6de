/*
 * Defines undoable commands that can save and restore their state in a Bundle. newInstance turns
 * the simple class name from getCommandClass back into an empty command, which restoreState can
 * then fill.
 */
package com.talmetra.game.sudoku.game.command;

import android.os.Bundle;

public abstract class AbstractCommand {
	abstract void execute();

	abstract void undo();

	abstract void saveState(Bundle outState);

	abstract void restoreState(Bundle inState);

	public String getCommandClass() {
		return getClass().getSimpleName();
	}

	public static AbstractCommand newInstance(String commandName) {
		if (commandName.equals(ClearAllNotesCommand.class.getSimpleName())) {
			return new ClearAllNotesCommand();
		} else if (commandName.equals(EditCellNoteCommand.class
				.getSimpleName())) {
			return new EditCellNoteCommand();
		} else if (commandName.equals(FillInNotesCommand.class.getSimpleName())) {
			return new FillInNotesCommand();
		} else if (commandName.equals(SetCellValueCommand.class
				.getSimpleName())) {
			return new SetCellValueCommand();
		} else {
			// Only the four names above are known, so each new subclass needs its own branch here.
			throw new IllegalArgumentException(String.format(
					"Unknown command class '%s'.", commandName));
		}
	}
}
