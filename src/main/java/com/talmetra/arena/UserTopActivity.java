/*
 * Shows a ranking list built from the ListTopModel passed in the intent extras, drawing each
 * UserTopModel row through TopAdapter.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.arena.adapter.TopAdapter;
import com.talmetra.arena.module.ListTopModel;
import com.talmetra.arena.module.UserTopModel;

import java.util.List;

public class UserTopActivity extends Activity {

	/**
	 * Extra key under which callers must put the ListTopModel that init reads.
	 */
	public static final String LEITAI_TOP_MODELS = "LEITAI_TOP_MODELS";
	protected ListView topListView;
	TextView title_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_user_top_layout);
		
		initViews();
		init();
	}
	
	private void initViews(){
		topListView=(ListView) findViewById(R.id.topListView);
		title_bar=(TextView) findViewById(R.id.title_bar);
	}
	
	void init(){
		title_bar.setText("用户排名");
		ListTopModel mListTopModel=(ListTopModel) getIntent().getExtras().get(LEITAI_TOP_MODELS);
		List<UserTopModel> mList=mListTopModel.getmList();
		// A null or empty list closes the screen at once instead of showing an empty list.
		if(null!=mList&&mList.size()>0){
			TopAdapter mTopAdapter=new TopAdapter(this, mList);
			topListView.setAdapter(mTopAdapter);
		}else {
			finish();
		}
	}
	
	
}
