/*
 * Reads path/book.json with Gson into a ZhBook as soon as it is constructed. It then turns the
 * book into a BookMenu, with one menu item for each unit and one child for each chapter of that
 * unit. If reading or JSON parsing fails, the error is printed, book and menu stay null, and
 * getBookName returns null.
 */
package cm.nate.ilesson.parser;

import com.norsario.xueban.entity.BookMenu;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Unit;
import com.norsario.scanner.model.ZhBook;
import cm.nate.ilesson.utils.FileTool;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @description 汉语部分解析工具类，获取相关json数据
 * 
 */
public class ChineseParser extends BaseParser {
	
	private ZhBook book;
	
	private BookMenu menu;
	
	private String path;
	
	public ChineseParser(String path) {
		this.path = path;
		// Parsing runs here, so the getters are ready once the constructor returns.
		parse();
	}
	
	@Override
	public String getBookName() {
		// menu is null when parsing failed or the JSON held no book.
		return (menu != null) ? menu.getName() : null;
	}

	@Override
	public String getBookCoverPath() {
		return path + "/picture/cover.jpg";
	}

	@Override
	public BookMenu getBookMenu() {
		return menu;
	}
	
	public ZhBook getBook() {
		return book;
	}

	private void parse() {
		try {
			String json = FileTool.read(path + "/book.json");
			Gson gson = new Gson();
			ZhBook book = gson.fromJson(json, new TypeToken<ZhBook>(){}.getType());
			getMenuFromBook(book);
			// The field is set only after the menu has been built from the local book.
			this.book = book;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getMenuFromBook(ZhBook book) {
		if (book != null) {
			// menu must exist before getItems runs, because getItems creates its inner-class items
			// through this instance.
			menu = new BookMenu();
			menu.setName(book.getName());
			menu.setItem(getItems(book));
		}
	}

	private ArrayList<BookMenu.MenuItem> getItems(ZhBook book) {
		ArrayList<BookMenu.MenuItem> items = new ArrayList<BookMenu.MenuItem>();
		ArrayList<Unit> units = book.getUnits();
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			// MenuItem is an inner class, so each item belongs to the current menu instance.
			BookMenu.MenuItem item = menu.new MenuItem();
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
}
