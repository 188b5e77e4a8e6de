/*
 * Reads book.json below the base path in the constructor, maps it with Gson to a ZhBook, and turns
 * its units and chapters into a two-level BookMenu. errorCode becomes 0 only when the fetch and
 * the mapping finish without JsonSyntaxException or IOException; otherwise menu and book stay null
 * and getBookName returns null.
 */
package com.norsario.xueban.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Unit;
import com.norsario.scanner.model.ZhBook;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.xueban.entity.BookMenu;

import java.io.IOException;
import java.util.ArrayList;

public class ChineseParser extends BaseParser{
	
	private BookMenu menu;
	private String path;
	private ZhBook book;

	public ChineseParser(String path) {
		this.path = path;
		parse();
	}
	
	@Override
	public String getBookName() {
		return menu != null ? menu.getName() : null;
	}

	@Override
	public String getBookCoverPath() {
		// Built from the base path alone, so it is returned even when parsing failed.
		return path + "/picture/cover.jpg";
	}

	@Override
	public BookMenu getBookMenu() {
		return menu;
	}
	
	public ZhBook getBook(){
		return book;
	}
	
	private void parse(){
		try {
			String response = HTTPTool.getString(path + "/book.json", null, 0, "UTF-8");
			Gson gson = new Gson();
			// Gson yields null for empty input; getMenuFromBook then skips, leaving menu null
			// while errorCode still becomes 0.
			ZhBook book = gson.fromJson(response, new TypeToken<ZhBook>(){}.getType());
			getMenuFromBook(book);

			this.book = book;
			errorCode = 0;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getMenuFromBook(ZhBook book){
		if (book != null) {
			// menu has to be assigned before getItems, because its MenuItem and MenuItemChild
			// objects are inner instances created from it.
			menu = new BookMenu();
			menu.setName(book.getName());
			menu.setItem(getItems(book));
		}
	}
	
	private ArrayList<BookMenu.MenuItem> getItems(ZhBook book){
		ArrayList<BookMenu.MenuItem> items = new ArrayList<BookMenu.MenuItem>();
		ArrayList<Unit> units = book.getUnits();
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			BookMenu.MenuItem item = menu.new MenuItem();
			// Unit and chapter indexes are copied from the data, not renumbered, and each
			// chapter's title becomes the child's name.
			item.setIndex(unit.getIndex());
			item.setName(unit.getName());
			ArrayList<BookMenu.MenuItemChild> itemChilds = new ArrayList<BookMenu.MenuItemChild>();
			ArrayList<Chapter> chapters = unit.getChapters();
			for (int j = 0; j < chapters.size(); j++) {
				BookMenu.MenuItemChild itemChild = menu.new MenuItemChild();
				Chapter chapter = chapters.get(j);
				itemChild.setIndex(chapter.getIndex());
				itemChild.setName(chapter.getTitle());
				itemChilds.add(itemChild);
			}
			item.setChapters(itemChilds);
			items.add(item);
		}
		return items;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

}
