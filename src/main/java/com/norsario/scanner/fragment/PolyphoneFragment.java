/*
 * Runs a matching game with two grids. One grid shows the pinyin of each item of a Polyphone; the
 * other shows the words from a list made by Tools.deepCopy and then shuffled. A pinyin and a word
 * match when their ids are equal. Each grid keeps its own current selection, and check compares
 * the two once both are set. A match removes both items, while a mismatch counts an error on the
 * PolyphoneMain host. When the pinyin list runs out the host is asked for the next page.
 */
package com.norsario.scanner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.scanner.act.PolyphoneMain;
import com.norsario.scanner.model.Polyphone;
import com.norsario.scanner.model.PolyphoneItem;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.SimilarText;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This is suppressed because of the argument constructor. The polyphone also goes into the
 * arguments, so a recreation through the empty constructor builds both lists again from them.
 */
@SuppressLint("ValidFragment")
public class PolyphoneFragment extends Fragment {

	/**
	 * Null after a recreation through the empty constructor until onCreateView restores it.
	 * setupView reads its word.
	 */
	private Polyphone polyphone;
	
	private PolyphoneMain cx;
	
	private View view;
	
	private GridView grid;
	
	private GridView grid_answer;
	
	/**
	 * Current choice in the word grid; null until a word is tapped and again after a match.
	 */
	private PolyphoneItem selectedAnswer;
	
	/**
	 * Current choice in the pinyin grid, with the same lifecycle as selectedAnswer.
	 */
	private PolyphoneItem selectedQuestion;
	
	private ArrayList<PolyphoneItem> items;
	
	/**
	 * Entries shown in the word grid, in shuffled order; ids pair them with entries of items.
	 */
	private ArrayList<PolyphoneItem> answerItems;
	
	public PolyphoneFragment() {
	}
	
	public PolyphoneFragment(Polyphone polyphone) {
		this.polyphone = polyphone;
		items = polyphone.getItems();
		answerItems = (ArrayList<PolyphoneItem>) Tools.deepCopy(items);
		Collections.shuffle(answerItems);
		Bundle args = new Bundle();
		args.putSerializable("polyphone", polyphone);
		setArguments(args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException unless the host is a PolyphoneMain.
		cx = (PolyphoneMain) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.polyphone_page, null);
		// A fragment built with a polyphone already has both lists, so this restore runs only
		// after a recreation, before setupView reads polyphone.
		if (polyphone == null) {
			refresh((Polyphone) getArguments().getSerializable("polyphone"));
		}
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
			
			// items supplies the pinyin side here; answerItems supplies the word side in
			// adapter_answer.
			PolyphoneItem item = items.get(position);
			v.setText(item.getPinYin());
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
	
	BaseAdapter adapter_answer = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimilarText v;
			if (convertView == null) {
				v = (SimilarText) LayoutInflater.from(cx).inflate(R.layout.similar_text, null);
			}
			else
				v = (SimilarText) convertView;
			
			PolyphoneItem item = answerItems.get(position);
			v.setText(item.getWord());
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
			return answerItems.size();
		}
	};
	
	private void setupView() {
		TextView answer = (TextView) view.findViewById(R.id.answer);
		answer.setText(polyphone.getWord());
		grid = (GridView) view.findViewById(R.id.grid);
		grid_answer = (GridView) view.findViewById(R.id.grid_answer);
		grid.setAdapter(adapter);
		grid_answer.setAdapter(adapter_answer);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cx.startTime();
				SimilarText v = (SimilarText) view;
				// The old flag is cleared before the new one is set, so at most one pinyin stays
				// highlighted after the redraw.
				if (selectedQuestion != null) {
					selectedQuestion.setSelected(false);
					adapter.notifyDataSetChanged();
				}
				selectedQuestion = items.get(position);
				selectedQuestion.setSelected(true);
				v.setSlct(true);
				
				// Every tap goes through check, which plays only a click while the other grid has
				// no choice.
				check(v);
			}
		});
		
		grid_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cx.startTime();
				SimilarText v = (SimilarText) view;
				if (selectedAnswer != null) {
					selectedAnswer.setSelected(false);
					adapter_answer.notifyDataSetChanged();
				}
				selectedAnswer = answerItems.get(position);
				selectedAnswer.setSelected(true);
				v.setSlct(true);
				check(v);
			}
		});
	}
	
	private void check(SimilarText v) {
		if (selectedQuestion == null || selectedAnswer == null) {
			SoundPlayer.playsound(R.raw.click);
		}
		else {
			// Equal ids mean the word and the pinyin belong to the same entry. Both are removed
			// and both selections cleared, so the next pair starts fresh.
			if (selectedAnswer.getId() == selectedQuestion.getId()) {
				Tools.playInThread("http://d.kidsapp.example" + selectedQuestion.getVoice());
				items.remove(selectedQuestion);
				answerItems.remove(selectedAnswer);
				selectedAnswer = null;
				selectedQuestion = null;
				adapter.notifyDataSetChanged();
				adapter_answer.notifyDataSetChanged();
			}
			else {
				// On a mismatch only the tapped view loses its highlight. Both selections and
				// their flags stay set, so the next tap in either grid is checked against the
				// other side's choice.
				SoundPlayer.playsound(R.raw.error);
				v.setSlct(false);
				cx.errorCount ++;
			}
			// Reached only when both sides were chosen. Each match removes one entry from each
			// list, so testing the pinyin list alone is enough.
			if (items.isEmpty()) {
				cx.nextPage();
			}
		}
	}
	
	/**
	 * Uses view, so it must be called once onCreateView has inflated it. Rebuilds both lists and
	 * reshuffles the answers.
	 */
	public void refresh(Polyphone polyphone) {
		this.polyphone = polyphone;
		// Storing the new polyphone in the arguments means a recreated fragment rebuilds this one
		// rather than the first.
		getArguments().putSerializable("polyphone", polyphone);
		TextView answer = (TextView) view.findViewById(R.id.answer);
		answer.setText(polyphone.getWord());
		items = polyphone.getItems();
		answerItems = (ArrayList<PolyphoneItem>) Tools.deepCopy(items);
		Collections.shuffle(answerItems);
		adapter.notifyDataSetChanged();
		adapter_answer.notifyDataSetChanged();
	}
}
