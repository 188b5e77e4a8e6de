/*
 * Shows twelve early-learning categories in a grid and starts a screen for the one tapped. The
 * icon array and the title array are parallel and are indexed by grid position.
 * startActivityByIndex maps each position to an intent: MenuActivity with a "type_server" code, a
 * dedicated activity for the animal and stroke items, or a toast for the last three.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.norsario.ui.act.ActAnimalList;
import com.norsario.ui.act.ActWordAdd;
import com.norsario.ui.act.DetailActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.MenuActivity;
import com.norsario.ui.data.BD;
import com.norsario.xueban.R;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;

public class ZaoJiaoFragment extends Fragment {
	private static final int ID=0;
	private GridView mGridView;
	/**
	 * Icons in grid order; entry i must match title i in mTitle, and both arrays hold twelve
	 * entries.
	 */
	private int[] img = { R.drawable.ico1_04, R.drawable.ico1_02,
			R.drawable.ico1_06, R.drawable.ico1_01,
			R.drawable.ico1_05, R.drawable.ico1_03, R.drawable.animal,R.drawable.hanzi,
			R.drawable.ico3_02 , R.drawable.mssxico , R.drawable.zynico , R.drawable.logoico
			 };
	private ArrayList<BD> bds;
	private LayoutInflater inflater;
	private Main cx;
	private int count = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cx = (Main)getActivity();
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fm_zaojiao,null);
		setupViews(view);
		return view;
	}
	/**
	 * Titles in grid order; each is also sent as the "type_title" extra for its position.
	 */
	private String[] mTitle = { "经典故事", "跟我认一认", "陪我听童谣", "养成好习惯", "唐诗入门",
			"国学启蒙", "有声动物园", "汉字笔画" ,"右脑识字" , "蒙氏数学" , "左右脑开发" , "乐高机器人"
			 };
	private void setupViews(View view){
		mGridView=(GridView)view.findViewById(R.id.grid_zaojiao);
		// GridAdapter gets both parallel arrays, so a reorder must be made in img, mTitle and the
		// switch in startActivityByIndex together.
		mGridView.setAdapter(new GridAdapter(getActivity(), mTitle, img));
		mGridView.setOnItemClickListener(new ItemClick());
		mGridView.setSelector(new ColorDrawable(0));
	}
	

	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			Main act = (Main)getActivity();
				// Tapping a cell always uses the non-voice path, so fromListen is false here.
				IfeyVoiceWidget.CURRENT_CLASS=this.getClass().getName();
				startActivityByIndex(position, false);
		}
	}
	/**
	 * Builds an intent carrying "index" and "type_title" for the position. When fromListen is true
	 * it targets DetailActivity with the activity's VOICECMD flag, otherwise MenuActivity; the
	 * switch then adds the server category or swaps the target.
	 */
	private void startActivityByIndex(int position, boolean fromListen) {
		Main activity=(Main)getActivity();
		Intent intent = new Intent();
		intent.putExtra("index", position);
		if (fromListen) {
			intent.setClass(getActivity(), DetailActivity.class);
			intent.putExtra(activity.VOICECMD, true);
		} else{
			intent.setClass(getActivity(), MenuActivity.class);
		}
		intent.putExtra("type_title", mTitle[position]);
		// Example: position 4 keeps MenuActivity and adds type_server 3, while position 8 adds
		// type_server 14.
		switch (position) {
		case 0:
			intent.putExtra("type_server", 1);
			break;
		case 1:
			intent.putExtra("type_server", 5);
			break;
		case 2:
			intent.putExtra("type_server", 2);
			break;
		case 3:
			intent.putExtra("type_server", 6);
			break;
		case 4:
			intent.putExtra("type_server", 3);
			break;
		case 5:
			intent.putExtra("type_server", 4);
			break;
		case 6:
			// Positions 6 and 7 replace the target class and add no type_server, though "index"
			// and "type_title" are still attached.
			intent.setClass(getActivity(),ActAnimalList.class);
			break;
		case 7:
			intent.setClass(getActivity(),ActWordAdd.class);
			break;
		case 8:
			intent.putExtra("type_server", 14);
			break;
		case 9:
			// Positions 9 to 11 only show a toast and return, so no activity is started for them.
			Toast.makeText(getActivity(), "正在建设中", Toast.LENGTH_LONG).show();
			return;
		case 10:
			Toast.makeText(getActivity(), "正在建设中", Toast.LENGTH_LONG).show();
			return;
		case 11:
			Toast.makeText(getActivity(), "正在建设中", Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(intent);
	}
	
}
