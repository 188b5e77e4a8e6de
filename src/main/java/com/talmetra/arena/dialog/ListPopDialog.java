/*
 * Builds a white ListView over the names when the dialog is created. A tap reports its position
 * and name to the callback, then closes the dialog.
 */
package com.talmetra.arena.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A pop-up list of names (the grades of a subject); a tap hands the position and name to the
 * callback and closes the list.
 */
public class ListPopDialog extends Dialog {

	public interface UserSelectCallBack {
		void userClick(int position, String name);
	}

	private final String[] mItems;
	private final UserSelectCallBack mCallBack;

	public ListPopDialog(Context context, int theme, String[] items, UserSelectCallBack callBack) {
		super(context, theme);
		mItems = items;
		mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(getContext());
		list.setBackgroundColor(0xFFFFFFFF);
		// The adapter lists mItems in order, so the click position indexes that same array.
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mItems));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss, while the dialog is still showing.
				mCallBack.userClick(position, mItems[position]);
				dismiss();
			}
		});
		setContentView(list);
	}
}
