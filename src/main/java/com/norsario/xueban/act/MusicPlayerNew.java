/*
 * Lists the entries of an unpacked listening book and keeps track of which ListenItem row is
 * active. onCreate reads the name and path extras, strips ".zip" from the path, and initData loads
 * entry strings with FileTool.getListenContent, attaching the adapter only when a list comes back.
 * Each row is a ListenItem built once per position and cached in map. setCurrent and next switch
 * the active item, resetting the previous one.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.scanner.utils.FileTool;
import com.norsario.xueban.R;
import com.norsario.xueban.view.ListenItem;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicPlayerNew extends Activity{

	private String bookName;
	private ListView list;
	private ListenItem currentItem;
	private int current = -1;
	/**
	 * Rows are kept per position instead of recycled, so each one keeps its state while scrolled;
	 * next uses the same map.
	 */
	private HashMap<Integer, ListenItem> map = new HashMap<Integer, ListenItem>();



	public  ArrayList<String> data;

	public String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_new);
		Intent i = getIntent();
		bookName=i.getStringExtra("name");
		path = i.getStringExtra("path");
		// Removes every ".zip" in the path, so it points at the unpacked content.
		path=path.replace(".zip", "");
		Log.d(tag, "path="+path);
		setupView();
		initData();
	}
	/**
	 *初始化控件
	 */
	private void setupView() {
		list = (ListView) findViewById(R.id.listen_list);
		findViewById(R.id.listen_top_bar_back).setOnClickListener(clicked);
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(bookName);
	}
	
	public void initData() {
				try {
					data = FileTool.getListenContent(path);
					// The adapter is attached only when data is non-null, because getCount calls
					// data.size().
					if(data!=null){
						list.setAdapter(adapter);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}


	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.listen_top_bar_back:
				finish();
				break;
			}
		}
	};
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListenItem view = map.get(position);
			if (view == null) {
				view = new ListenItem(MusicPlayerNew.this, position, data.get(position));
				map.put(position, view);
			}
			return view;
		}
	};


	String tag = "MusicPlayerNew";
	/**
	 * The previous item is reset only when a different index becomes current, so re-selecting the
	 * same row leaves it alone.
	 */
	public void setCurrent(int current, ListenItem currentItem) {
		if(current!=this.current&&this.currentItem!=null)this.currentItem.reset();
		this.current = current;
		this.currentItem = currentItem;
	}
	/**
	 * Advances with wrap-around. With 3 entries, current 2 goes to 0, and the initial -1 goes to
	 * 0. The target row is created and cached if it was never displayed.
	 */
	public void next(){
		if(data==null||data.isEmpty())return;
		if(current<data.size()-1)current++;
		else current = 0;
		
		list.setSelection(current);
		currentItem = map.get(current);
		if (currentItem == null) {
			currentItem = new ListenItem(MusicPlayerNew.this, current, data.get(current));
			map.put(current, currentItem);
		}
		currentItem.btn.setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Resets the active item before the activity is destroyed.
		if(currentItem!=null)currentItem.reset();
		super.onDestroy();

	}
}
