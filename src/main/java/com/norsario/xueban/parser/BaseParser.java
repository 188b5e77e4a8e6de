/*
 * Abstract contract for book parsers; errorCode starts at -1 until a subclass marks success with
 * 0.
 */
package com.norsario.xueban.parser;

import com.norsario.xueban.entity.BookMenu;

public abstract class BaseParser {
	
	protected int errorCode = -1;

	public abstract String getBookName();
	
	public abstract String getBookCoverPath();
	
	public abstract BookMenu getBookMenu();
	
	public abstract int getErrorCode();
	
}
