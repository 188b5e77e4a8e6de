/*
 * Shows the word-link cards in a grid, one cell per card. A matched card stays in the list but
 * turns invisible, so the other cards keep their cells. The card at selectId is highlighted, and
 * every other card is coloured by its side. setSelectId redraws the grid, so moving the selection
 * also clears the old highlight.
 */
package com.talmetra.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.game.R;
import com.talmetra.game.model.LinkModel;

import java.util.List;

/**
 * The cards of the word-link grid: a matched card (not visual) is hidden but keeps its cell, the
 * selected card is highlighted.
 */
public class WordLinkAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<LinkModel> mList;
	/**
	 * -1 means no card is selected, and no position matches it.
	 */
	private int selectId = -1;

	public WordLinkAdapter(Context context, List<LinkModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	/** The position of the selected card, -1 for none. */
	public void setSelectId(int selectId) {
		this.selectId = selectId;
		// Redraws every cell, so the previously selected card loses its highlight.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts matched cards too, so positions stay the same for the whole game.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled view; every branch below sets the text, colours
		// and visibility again, so a reused cell keeps nothing from its old card.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.game_word_link_item, parent, false);
		}
		LinkModel model = mList.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(model.getmText());
		boolean selected = position == selectId;
		// Selection takes precedence; otherwise English cards and their partner cards get
		// different backgrounds.
		text.setBackgroundColor(selected ? 0xFFFFB300 : model.isEnglish() ? 0xFFE3F2FD : 0xFFFFF3E0);
		text.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		// INVISIBLE rather than GONE keeps the cell's space, so the grid does not shift when a
		// pair is matched.
		convertView.setVisibility(model.isVisual() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
