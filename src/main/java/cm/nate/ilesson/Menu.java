package cm.nate.ilesson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.nate.ilesson.parser.BaseParser;
import cm.nate.ilesson.parser.ChineseParser;
import cm.nate.ilesson.parser.EnglishParser;
import cm.nate.ilesson.parser.MathParser;

import com.norsario.scanner.model.Unit;
import com.norsario.xueban.entity.BookMenu;
import com.talmetra.diandu.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The contents of a downloaded, unpacked book (extras name, path, id). The file in the folder tells
 * its kind: book.json a Chinese book, config.xml an English one, math.json a maths one. Each row
 * opens the kind's player at that unit, chapter or page.
 */
public class Menu extends Activity implements AdapterView.OnItemClickListener {

	private static final int KIND_CHINESE = 1;
	private static final int KIND_ENGLISH = 2;
	private static final int KIND_MATH = 3;

	private String path;
	private String name;
	private int id;
	private int kind;
	private BaseParser parser;
	private BookMenu menu;

	/** Per row: the item's position and the child's position, -1 for the item's own row. */
	private ArrayList<int[]> rows = new ArrayList<int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ilesson_menu);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		path = intent.getStringExtra("path");
		id = intent.getIntExtra("id", -1);
		findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (new File(path, "book.json").exists()) {
			kind = KIND_CHINESE;
			parser = new ChineseParser(path);
		} else if (new File(path, "config.xml").exists()) {
			kind = KIND_ENGLISH;
			parser = new EnglishParser(path);
		} else if (new File(path, "math.json").exists()) {
			kind = KIND_MATH;
			parser = new MathParser(path, name);
		}
		if (parser != null) {
			menu = parser.getBookMenu();
		}

		TextView title = (TextView) findViewById(R.id.menu_title);
		String bookName = parser != null ? parser.getBookName() : null;
		title.setText(bookName != null ? bookName : name);

		ArrayList<String> names = new ArrayList<String>();
		if (menu != null && menu.getItem() != null) {
			ArrayList<BookMenu.MenuItem> items = menu.getItem();
			for (int i = 0; i < items.size(); i++) {
				rows.add(new int[] { i, -1 });
				names.add(items.get(i).getName());
				ArrayList<BookMenu.MenuItemChild> children = items.get(i).getChapters();
				for (int j = 0; children != null && j < children.size(); j++) {
					rows.add(new int[] { i, j });
					names.add("        " + children.get(j).getName());
				}
			}
		}
		Bitmap cover = parser != null ? BitmapFactory.decodeFile(parser.getBookCoverPath()) : null;
		if (cover != null) {
			((ImageView) findViewById(R.id.menu_cover)).setImageBitmap(cover);
		}

		ListView list = (ListView) findViewById(R.id.menu_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.ilesson_menu_item, names));
		list.setEmptyView(findViewById(R.id.menu_empty));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		int[] row = rows.get(position);
		Intent intent = new Intent();
		if (kind == KIND_CHINESE) {
			Unit unit = ((ChineseParser) parser).getBook().getUnits().get(row[0]);
			intent.setClass(this, ChinesePlayer.class);
			if (row[1] >= 0) {
				intent.putExtra("chapter", unit.getChapters().get(row[1]));
			} else if (unit.getPages() != null && !unit.getPages().isEmpty()) {
				intent.putExtra("unit", unit);
			} else {
				// A unit without pages of its own is only the heading of its chapters.
				return;
			}
			intent.putExtra("id", id);
		} else if (kind == KIND_ENGLISH) {
			intent.setClass(this, EnglishPlayer.class);
			intent.putExtra("count", menu.getCount());
			intent.putExtra("first", menu.getStart());
			intent.putExtra("flag_left_right", menu.isFlag_left_right());
			intent.putExtra("index", menu.getItem().get(row[0]).getIndex());
			intent.putExtra("id", id);
		} else {
			intent.setClass(this, MathPlayer.class);
			intent.putExtra("chapter", ((MathParser) parser).getChapter(row[0]));
		}
		intent.putExtra("path", path);
		startActivity(intent);
	}
}
