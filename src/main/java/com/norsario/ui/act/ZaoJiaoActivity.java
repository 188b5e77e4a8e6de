/*
 * Shows a grid of nine early-learning categories and, on a tap, opens the screen for that
 * position. Titles and icons are parallel arrays read by the same index, and startActivityByIndex
 * turns the position into an intent carrying the index, the title and, for most entries, a numeric
 * "type_server" code. The screen title comes from the launching intent's "type_title" extra when
 * that extra is not empty.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsario.ui.data.BD;
import com.norsario.ui.fragment.GridAdapter;
import com.norsario.xueban.R;

import java.util.ArrayList;

public class ZaoJiaoActivity extends BaseActivity{
	private GridView mGridView;
	private ArrayList<BD> bds;
	private Main cx;
	private LayoutInflater inflater;
	private static final int ID = 0;
	/**
	 * The order must match img and the switch in startActivityByIndex, since all three use the
	 * same index.
	 */
	private String[] mTitle = new String[] { "经典故事","跟我认一认","陪我听童谣", "养成好习惯", "唐诗入门", "国学启蒙", "有声动物园", "汉字笔画", "右脑识字"};
	private int[] img = {R.drawable.ico1_04, R.drawable.ico1_02, R.drawable.ico1_06,R.drawable.ico1_01, R.drawable.ico1_05,R.drawable.ico1_03,R.drawable.animal,R.drawable.hanzi,R.drawable.ico3_02};
	private int count=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zaojiao);
		setupViews();
	}
	private void setupViews(){
		mGridView=(GridView) findViewById(R.id.grid_zaojiao);
		mGridView.setAdapter(new GridAdapter(this, mTitle, img));
		mGridView.setOnItemClickListener(new ItemClick());
		// A transparent selector, so tapped cells show no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView textView = (TextView) findViewById(com.talmetra.arena.R.id.title);
		String title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(title))
			textView.setText(title);
		
	}
	class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			startActivityByIndex(position, false);
		}
		
	}
	
	/**
	 * The target is MenuActivity, or DetailActivity flagged as a voice-command start when
	 * fromListen is true; positions 6 and 7 swap in their own screens and get no "type_server".
	 * For example, position 8 opens MenuActivity with "type_server" 14 and the title mTitle[8].
	 */
	private void startActivityByIndex(int position,boolean fromListen){
		Intent i = new Intent();
		i.putExtra("index", position);
		if (fromListen) {
			i.setClass(ZaoJiaoActivity.this, DetailActivity.class);
			i.putExtra(Main.VOICECMD, true);//需要判断是否是语音指令启动的
		} else
			i.setClass(ZaoJiaoActivity.this, MenuActivity.class);
		
		i.putExtra("type_title", mTitle[position]);
		switch (position) {
		case 0:
			i.putExtra("type_server", 1);
			break;
		case 1:
			i.putExtra("type_server", 5);
			break;
		case 2:
			i.putExtra("type_server", 2);
			break;
		case 3:
			i.putExtra("type_server", 6);
			break;
		case 4:
			i.putExtra("type_server", 3);
			break;
		case 5:
			i.putExtra("type_server", 4);
			break;
		case 6:
			i.setClass(ZaoJiaoActivity.this, ActAnimalList.class);
			break;
		case 7:
			i.setClass(ZaoJiaoActivity.this, ActWordAdd.class);
			break;
		case 8:
			i.putExtra("type_server", 14);
			break;
		// Positions 9 to 11 show a long toast and return without starting anything.
		case 9:
			Toast.makeText(this, "正在建设中", Toast.LENGTH_LONG).show();
			return;
		case 10:
			Toast.makeText(this, "正在建设中", Toast.LENGTH_LONG).show();
			return;
		case 11:
			Toast.makeText(this, "正在建设中", Toast.LENGTH_LONG).show();
			return;
		default:
			break;
		}
		startActivity(i);
		
	}
	
}
