/*
 * Lists a book's units by name for FastReaderMainActivity's unit list, one text row per unit, with
 * the position as the row id. refreshData swaps in a whole new list and redraws; the adapter never
 * copies or changes the list.
 */
package com.talmetra.reader.client.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.reader.client.FastReaderMainActivity;
import com.talmetra.reader.client.module.SpeedBookUnit;

import java.util.List;

/**
 * The book's units by name, for the unit list.
 */
public class MenuListAdapter extends BaseAdapter {
	/**
	 * Replaced by refreshData; a null list fails when the list view asks for the count.
	 */
	private List<SpeedBookUnit> mList;
	/**
	 * Used only as the context for inflating rows.
	 */
	private final FastReaderMainActivity mActivity;

	public MenuListAdapter(List<SpeedBookUnit> list, FastReaderMainActivity activity) {
		this.mList = list;
		this.mActivity = activity;
	}

	public void refreshData(List<SpeedBookUnit> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// This platform layout's root is a single TextView, which is why the row itself is
			// cast to one below.
			convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getName());
		return convertView;
	}
}
