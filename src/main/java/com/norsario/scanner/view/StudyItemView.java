/*
 * Builds one list row for a study passage: the text plus a bottom bar of three actions that shows
 * only while the row is selected. Loop sets a flag on the hosting ChinesePlayerStudy, recite opens
 * ChineseBei with the title, content and voice, and share shows the host's dialog 1.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.ChineseBei;
import com.norsario.scanner.act.ChinesePlayerStudy;
import com.norsario.scanner.utils.Tools;

public class StudyItemView extends FrameLayout {
	public String content;
	public String voice;
	private ChinesePlayerStudy cx;
	private View roop_icon;
	private View bei_icon;
	private View share_icon;
	private View bottom;
	private TextView text;
	public StudyItemView(Context context) {
		// Does not inflate the layout, so setSelected would fail on a null bottom; rows need the
		// three-argument constructor.
		super(context);
	}
	public StudyItemView(Context context, String content, String voice) {
		this(context);
		cx = (ChinesePlayerStudy) context;
		this.content = content;
		this.voice = voice;
		init();
	}
	private void init() {
		// Uses AbsListView parameters because the row is placed in a list.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		View view = cx.getLayoutInflater().inflate(R.layout.study_item, null);
		text = (TextView) view.findViewById(R.id.study_item_content);
		text.setText(content);
		bottom = view.findViewById(R.id.stud_item_bottom);
		bottom.setPadding(0, 0, 0, 0);
		view.findViewById(R.id.study_item_roop).setOnClickListener(click);
		view.findViewById(R.id.study_item_bei).setOnClickListener(click);
		view.findViewById(R.id.study_item_share).setOnClickListener(click);
		roop_icon = view.findViewById(R.id.study_item_roop_icon);
		bei_icon = view.findViewById(R.id.study_item_bei_icon);
		share_icon = view.findViewById(R.id.study_item_share_icon);
		addView(view);
	}
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			bottom.setVisibility(VISIBLE);
			text.setSelected(true);
		}else{
			text.setSelected(false);
			bottom.setVisibility(GONE);
		}
	}
	
	/**
	 * Each button forwards a click to its icon before it acts.
	 */
	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.study_item_roop:
				roop_icon.performClick();
				Tools.showToastShort(cx, "当前段落循环播放！");
				// Sets the host's flag_roop; the toast announces that the current paragraph loops.
				cx.flag_roop = true;
				break;
			case R.id.study_item_bei:
				bei_icon.performClick();
				// The intent carries this row's content and voice, so ChineseBei receives just
				// this passage.
				Intent intent = new Intent(cx,ChineseBei.class);
				intent.putExtra("title", cx.title);
				intent.putExtra("content", content);
				intent.putExtra("voice", voice);
				cx.startActivity(intent);
				cx.overridePendingTransition(com.norsario.xueban.R.anim.right_to_center, com.norsario.xueban.R.anim.center_to_left);
				break;
			case R.id.study_item_share:
				share_icon.performClick();
				cx.showDialog(1);
				break;
			}
		}
	};
	
}
