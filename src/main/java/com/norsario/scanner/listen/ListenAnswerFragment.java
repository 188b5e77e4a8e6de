/*
 * Shows the host activity's listen items as a grid of answer texts that the user can toggle.
 * onAttach keeps the host as a BaseListen, and onCreateView sets up the sound player and binds the
 * grid to an adapter that reads the host's items list directly. Each tap flips the item's
 * answer_selected flag, plays one of two sounds and restyles the cell. The selection lives on the
 * item objects themselves, so it outlasts cell recycling and is seen by anything else holding the
 * same list.
 */
package com.norsario.scanner.listen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.scanner.BaseListen;
import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.xueban.R;

public class ListenAnswerFragment extends Fragment {
	private BaseListen listenActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.zh_listen_view, null);
		SoundPlayer.init(listenActivity);
		setupView(v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity is not a BaseListen. onAttach
		// runs before onCreateView, so listenActivity is already set when setupView and the
		// adapter read it.
		listenActivity = (BaseListen) activity;
		super.onAttach(activity);
	}

	private void setupView(View v) {
		TextView title = (TextView) v.findViewById(com.talmetra.arena.R.id.title);
		GridView grid = (GridView) v.findViewById(R.id.grid);
		title.setText(listenActivity.title);
		grid.setAdapter(adapter);
	}
	
	/**
	 * Each position indexes straight into listenActivity.items. The count and the cells therefore
	 * follow that list as it stands whenever the grid lays out.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return listenActivity.items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell still carries the colours and click listener of its previous item.
			// The style below is therefore always reset from this item's flag, not left as found.
			if(convertView == null){
				convertView = LayoutInflater.from(listenActivity).inflate(R.layout.listen_text, null);
				convertView.setTag(convertView);
			}
			final TextView v = (TextView) convertView;
			final ZhBookListenItem item = listenActivity.items.get(position);
			v.setText(item.getAnswer());
			if (item.answer_selected) {
				v.setTextColor(Color.WHITE);
				v.setBackgroundResource(R.drawable.text_answer_selected);
			}else {
				v.setTextColor(getResources().getColor(R.color.answer_text_color));
				v.setBackgroundResource(R.drawable.answer_text_btn_alive);
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggling changes the item object in the host's list. A cell rebuilt later by
					// getView then shows the same state.
					item.answer_selected = !item.answer_selected;
					if (item.answer_selected) {
						SoundPlayer.playsound(R.raw.error);
						v.setTextColor(Color.WHITE);
						v.setBackgroundResource(R.drawable.text_answer_selected);
					}else {
						SoundPlayer.playsound(R.raw.remove);
						v.setTextColor(getResources().getColor(R.color.answer_text_color));
						v.setBackgroundResource(R.drawable.answer_text_btn_alive);
					}
				}
			});
			return v;
		}
		
	};
}
