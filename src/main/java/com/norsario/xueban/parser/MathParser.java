/*
 * Fetches math.json below the base path as a list of MathChapter through Gson and builds a flat
 * BookMenu named by the constructor argument. Any exception is caught and printed, leaving
 * errorCode at -1 and a menu with a name but no items, while success sets errorCode to 0. chapters
 * stays available for getChapter.
 */
package com.norsario.xueban.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.MathChapter;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.xueban.entity.BookMenu;

import java.util.ArrayList;

public class MathParser extends BaseParser{
	
	private String name;
	private String path;
	private BookMenu menu;
	private ArrayList<MathChapter> chapters;

	public MathParser(String path, String name) {
		this.path = path;
		this.name = name;
		this.menu = getMenuFromJson();
	}
	
	@Override
	public String getBookName() {
		return name;
	}

	@Override
	public String getBookCoverPath() {
		return path + "/book.png";
	}

	@Override
	public BookMenu getBookMenu() {
		return menu;
	}
	
	private BookMenu getMenuFromJson(){
		BookMenu menu = new BookMenu();
		menu.setName(name);
		
		try {
			String json = HTTPTool.getString(path + "/math.json", null, 0, "UTF-8");
			Gson gson = new Gson();
			chapters = gson.fromJson(json, new TypeToken<ArrayList<MathChapter>>(){}.getType());
			ArrayList<BookMenu.MenuItem> items = new ArrayList<BookMenu.MenuItem>();
			for (int i = 0; i < chapters.size(); i ++) {
				BookMenu.MenuItem menuItem = menu.new MenuItem();
				// Items are numbered from 1 in list order: the chapter at position 0 gets index 1,
				// so getChapter expects the index minus one.
				menuItem.setIndex(i + 1);
				menuItem.setName(chapters.get(i).getName());
				items.add(menuItem);
			}
			menu.setItem(items);
			errorCode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return menu;
	}
	
	public MathChapter getChapter(int position){
		return chapters.get(position);
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

}
