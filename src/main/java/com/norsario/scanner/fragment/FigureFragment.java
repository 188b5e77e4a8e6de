/*
 * Runs a pairing game on a grid. Each word of a Figure is split into its first character and the
 * rest, both halves keep the word's id, and all halves are shuffled into one list. The host must
 * be a FigureMain, which gets startTime on every tap, an errorCount increment for each wrong
 * pairing, and nextPage once every pair has been removed. refresh rebuilds and reshuffles the list
 * for a new Figure without recreating the view.
 */
package com.norsario.scanner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.norsario.scanner.act.FigureMain;
import com.norsario.scanner.model.Figure;
import com.norsario.scanner.model.FigureItem;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.SimilarText;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class FigureFragment extends Fragment {

	private Figure figure;
	
	/**
	 * The first tile of a pending pair, or null when none is chosen. It is compared by identity
	 * with the next tapped tile.
	 */
	private FigureItem selected;
	
	private FigureMain cx;
	
	private View view;
	
	private GridView grid;
	
	private ArrayList<FigureItem> items;
	
	public FigureFragment() {
	}
	
	public FigureFragment(Figure figure) {
		this.figure = figure;
		ArrayList<FigureItem> tmps = figure.getItems();
		items = new ArrayList<FigureItem>();
		// For a word "ABC" this adds "A" and "BC" with the same id, so n words give 2n tiles.
		for (int i = 0; i < tmps.size(); i++) {
			FigureItem tmp = tmps.get(i);
			items.add(new FigureItem(tmp.getId(), subFirst(tmp.getWord()), tmp.getVoice()));
			items.add(new FigureItem(tmp.getId(), subLast(tmp.getWord()), tmp.getVoice()));
		}
		Collections.shuffle(items);
	}
	
	/**
	 * The word needs at least one character, since substring throws on an empty word. A
	 * one-character word gets an empty second half from subLast.
	 */
	private String subFirst(String word) {
		return word.substring(0, 1);
	}
	
	private String subLast(String word) {
		return word.substring(1);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the host activity is a FigureMain.
		cx = (FigureMain) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.figure_page, null);
		setupView();
		return view;
	}
	
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimilarText v;
			if (convertView == null) {
				v = (SimilarText) LayoutInflater.from(cx).inflate(R.layout.similar_text, null);
			}
			else
				v = (SimilarText) convertView;
			
			FigureItem item = items.get(position);
			v.setText(item.getWord());
			// Redraws follow the item's selected flag, so a tile's highlight comes from its item,
			// not from earlier setSlct calls on a recycled view.
			if (item.isSelected()) {
				v.setSlct(true);
			}
			else {
				v.setSlct(false);
			}
			return v;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return items.size();
		}
	};
	
	private void setupView() {
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cx.startTime();
				SimilarText v = (SimilarText) view;
				// A first tap marks only the tapped view, not the item's flag.
				if (selected == null) {
					selected = items.get(position);
					SoundPlayer.playsound(R.raw.click);
					v.setSlct(true);
				}
				else {
					FigureItem data = items.get(position);
					// Identity is checked before id. Both halves share an id, so this separates
					// tapping the same tile again from tapping its partner.
					if (data == selected) {
						SoundPlayer.playsound(R.raw.remove);
						selected.setSelected(false);
						v.setSlct(false);
						selected = null;
					}
					else if (data.getId() == selected.getId()) {
						// A matching partner plays the voice at the fixed host plus the item's
						// voice path, removes both halves, and clears the pending choice.
						Tools.playInThread("http://d.kidsapp.example" + selected.getVoice());
						items.remove(selected);
						items.remove(data);
						selected = null;
						adapter.notifyDataSetChanged();
					}
					else {
						// A tile from a different word moves the selection to it and counts one
						// error.
						selected.setSelected(false);
						data.setSelected(true);
						adapter.notifyDataSetChanged();
						
						selected = data;
						SoundPlayer.playsound(R.raw.click);
						cx.errorCount ++;
					}
					// Checked only after a second tap, since pairs are removed only then.
					if (items.isEmpty()) {
						cx.nextPage();
					}
				}
			}
		});
	}
	
	public void refresh(Figure figure) {
		ArrayList<FigureItem> tmps = figure.getItems();
		items = new ArrayList<FigureItem>();
		for (int i = 0; i < tmps.size(); i++) {
			FigureItem tmp = tmps.get(i);
			items.add(new FigureItem(tmp.getId(), subFirst(tmp.getWord()), tmp.getVoice()));
			items.add(new FigureItem(tmp.getId(), subLast(tmp.getWord()), tmp.getVoice()));
		}
		Collections.shuffle(items);
		adapter.notifyDataSetChanged();
	}
}
