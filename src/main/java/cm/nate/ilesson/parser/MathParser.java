/*
 * Builds a menu for a math book from path/math.json. The constructor only stores the path and
 * name. Each getBookMenu call reads and parses the file again, replacing chapters and making one
 * item per chapter. getChapter depends on that list, so getBookMenu must run first.
 */
package cm.nate.ilesson.parser;

import com.norsario.xueban.entity.BookMenu;
import com.norsario.scanner.model.MathChapter;
import cm.nate.ilesson.utils.FileTool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 
 * @description 数学部分解析工具类，获取相关json数据
 * 
 */
public class MathParser extends BaseParser {
	
	private ArrayList<MathChapter> chapters;
	
	private String path;
	private String name;
	
	public MathParser(String path, String name) {
		this.path = path;
		this.name = name;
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
		// Rebuilt on every call; no menu is cached.
		return getMenuFromJson();
	}
	
	private BookMenu getMenuFromJson() {
		BookMenu menu = new BookMenu();
		menu.setName(name);
		try {
			String json = FileTool.read(path + "/math.json");
			Gson gson = new Gson();
			chapters = gson.fromJson(json, new TypeToken<ArrayList<MathChapter>>(){}.getType());
			ArrayList<BookMenu.MenuItem> items = new ArrayList<BookMenu.MenuItem>();
			for (int i = 0; i < chapters.size(); i++) {
				BookMenu.MenuItem item = menu.new MenuItem();
				// Item indexes start at 1, so the item with index 1 matches getChapter(0).
				item.setIndex(i + 1);
				item.setName(chapters.get(i).getName());
				items.add(item);
			}
			menu.setItem(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menu;
	}
	
	public MathChapter getChapter(int position) {
		// chapters is null until getBookMenu has parsed the file; position is 0-based.
		return chapters.get(position);
	}
}
