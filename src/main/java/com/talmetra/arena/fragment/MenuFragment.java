/*
 * Shows the ItemModel list from the arguments as a three-column grid, each cell an icon above a
 * name. A tap on a subject with id up to 9 opens UserSelectActivity with the ItemModel wrapped in
 * a Bundle. Any other subject opens GameActivity with only its id.
 */
package com.talmetra.arena.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talmetra.arena.ArenaMainActivity;
import com.talmetra.arena.GameActivity;
import com.talmetra.arena.UserSelectActivity;
import com.talmetra.arena.module.ItemModel;

import java.util.List;

/**
 * One page of the arena menu: a grid of the subjects in its arguments. A subject with grades (1 to
 * 9) goes to the grade pick; the others (poems, idioms, characters, classics) go straight to the
 * day's round.
 */
public class MenuFragment extends Fragment {
	/**
	 * Ids up to 9 lead to the grade pick, and any higher id leads to GameActivity; for example, id
	 * 10 opens GameActivity.
	 */
	private static final int LAST_GRADED_SUBJECT = 9;
	private List<ItemModel> mData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold the list under DATA_KEY. It is read again each time the view is
		// created.
		mData = getArguments().getParcelableArrayList(ArenaMainActivity.DATA_KEY);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setVerticalSpacing(24);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return mData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when one is given; text, gravity and icon are all set
				// again, so nothing stale shows.
				TextView tv = convertView == null ? new TextView(getActivity()) : (TextView) convertView;
				ItemModel item = mData.get(position);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getSubjectName());
				// The icon is a drawable resource id drawn above the text; 0 draws no icon.
				tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemModel item = mData.get(position);
				Intent intent;
				if (item.getSubjectID() <= LAST_GRADED_SUBJECT) {
					Bundle bundle = new Bundle();
					// This Bundle-inside-an-extra shape, under one key, is what GamingActivity
					// unwraps with getBundleExtra and then get.
					bundle.putParcelable(ArenaMainActivity.LEITAI_ITEM_MODEL, item);
					intent = new Intent(getActivity(), UserSelectActivity.class);
					intent.putExtra(ArenaMainActivity.LEITAI_ITEM_MODEL, bundle);
				} else {
					intent = new Intent(getActivity(), GameActivity.class);
					intent.putExtra(ArenaMainActivity.LEITAI_SUBJECT_ID, item.getSubjectID());
				}
				startActivity(intent);
			}
		});
		return grid;
	}
}
