package cm.nate.ilesson.parser;

import com.norsario.xueban.entity.BookMenu;

/**
 * What the offline book screen asks of a downloaded book's parser, whatever the subject. The
 * online parsers (com.norsario.xueban.parser) build the same BookMenu.
 */
public abstract class BaseParser {

	public abstract String getBookName();

	public abstract String getBookCoverPath();

	public abstract BookMenu getBookMenu();

}
