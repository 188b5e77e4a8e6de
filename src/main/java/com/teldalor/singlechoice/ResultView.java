/*
 * Inflates the result screen into this LinearLayout and fills it through the setters. Clicks on
 * the share, retry and exit views are forwarded to the one OnResultListener. The listener must be
 * set before any of those views is clicked, because onClick calls it without a null check.
 */
package com.teldalor.singlechoice;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultView extends LinearLayout implements View.OnClickListener {
	private OnResultListener mOnResultListener;
	private Context mContext;
	private TextView mTime;
	private TextView mComment;
	private TextView mResult;
	private TextView mTittle;
	private View mLayout;

	/**
	 * This constructor inflates nothing, so the child views stay null. The setters only work on
	 * views built through the AttributeSet constructor, which is the one layout inflation uses.
	 */
	public ResultView(Context context) {
		super(context);
	}

	public ResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.single_result_act, this, true);
		mTime = (TextView) view.findViewById(R.id.result_tv_time);
		mTittle=(TextView) view.findViewById(R.id.result_tv_tittle);
		mResult = (TextView) view.findViewById(R.id.result_text);
		mComment = (TextView) view.findViewById(R.id.result_comment);
		mLayout=view.findViewById(R.id.result_layout_bg);
		view.findViewById(R.id.result_share).setOnClickListener(this);
		view.findViewById(R.id.result_retry).setOnClickListener(this);
		view.findViewById(R.id.result_exit).setOnClickListener(this);
		// The comment text is inflated but hidden from the start, and nothing in this class shows
		// it.
		mComment.setVisibility(View.INVISIBLE);
	}
	
	public void setTittle(String text){
		mTittle.setText(text);
	}

	public void setScore(int score) {
		mTime.setText(score+ "分");
	}

	public void setBgColor(String scolor) {
		int color=Color.parseColor(scolor);
		mLayout.setBackgroundColor(color);
	}
	public void setResult(int score,int time) {
		// Maps score to a percentile by widening its distance from 100 by 1.8 and truncating.
		// Score 80 gives 100-36=64, and score 83 gives 69.4, shown as 69. Score 40 gives -8, which
		// the first branch turns into 1. Score 100 gives 100, which is capped at 99.
		int per=(int) (100-(100-score)*1.8);
		
		if(per<0){
			per=1;
		}else if(score==0){
			per=0;
		}else if(100==score){
			per=99;
		}
		mResult.setText("用时"+time+"秒,你的成绩击败了全国"+per+"%的同学！");
	}

	public void setOnResultLinstener(OnResultListener listener) {
		this.mOnResultListener = listener;
	}

	public interface OnResultListener {
		public void OnShare();

		public void OnAgain();

		public void OnExit();
	}

	@Override
	public void onClick(View v) {
		// The views are told apart by id. A click from any other view is ignored.
		if (v.getId() == R.id.result_share) {
			mOnResultListener.OnShare();
		} else if (v.getId() == R.id.result_retry) {
			mOnResultListener.OnAgain();
		} else if (v.getId() == R.id.result_exit) {
			mOnResultListener.OnExit();
		}
	}

}
