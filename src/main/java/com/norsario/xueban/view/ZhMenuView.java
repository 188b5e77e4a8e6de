package com.norsario.xueban.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Unit;
import com.norsario.scanner.model.ZhBook;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActBookMenu;
import com.norsario.xueban.entity.BookMenu;

import java.util.ArrayList;

/**
 * The contents page of a Chinese book in ActBookMenu: each unit's name, then one row per chapter
 * of the unit. A row opens its chapter through ActBookMenu.startChinesePlayer.
 */
public class ZhMenuView extends ScrollView {

	/**
	 * The row of the chapter whose index equals the host's selectedIndex, or null when none is
	 * selected (chapters count from 1, so the default 0 selects nothing).
	 */
	public View selectedView;

	private final ActBookMenu host;
	private final LinearLayout container;

	public ZhMenuView(Context context) {
		super(context);
		host = (ActBookMenu) context;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Lists the units and chapters of book. The menu, built from the same book by ChineseParser,
	 * holds the same names; the rows are built from the book because the player is started with
	 * its Unit and Chapter.
	 */
	public void addView(BookMenu menu, ZhBook book) {
		container.removeAllViews();
		selectedView = null;
		if (book == null || book.getUnits() == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int padding = Tools.dip2px(getContext(), 10);
		int row = 0;
		for (final Unit unit : book.getUnits()) {
			TextView title = new TextView(getContext());
			title.setText(unit.getName());
			title.setTextSize(18);
			title.setTextColor(Color.BLACK);
			title.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
			title.setPadding(padding, padding, padding, padding);
			container.addView(title);
			ArrayList<Chapter> chapters = unit.getChapters();
			if (chapters == null) {
				continue;
			}
			for (final Chapter chapter : chapters) {
				View item = inflater.inflate(R.layout.pt_menu_item, container, false);
				TextView num = (TextView) item.findViewById(R.id.item_num);
				num.setText("" + chapter.getIndex());
				num.setBackgroundColor(Tools.getColorByNameLength(row++));
				((TextView) item.findViewById(R.id.item_text)).setText(chapter.getTitle());
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						host.startChinesePlayer(unit, chapter);
					}
				});
				if (host.selectedIndex > 0 && chapter.getIndex() == host.selectedIndex) {
					selectedView = item;
				}
				container.addView(item);
			}
		}
	}
}
