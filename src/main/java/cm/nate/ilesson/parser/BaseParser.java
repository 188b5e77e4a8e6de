package cm.nate.ilesson.parser;

import cm.nate.ilesson.entity.BookMenu;

/**
 * What Menu reads from a downloaded book folder, whatever its kind.
 */
public abstract class BaseParser {

	public abstract String getBookName();

	public abstract String getBookCoverPath();

	public abstract BookMenu getBookMenu();

}
