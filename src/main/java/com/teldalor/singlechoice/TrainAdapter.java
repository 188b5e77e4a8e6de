/*
 * Lists the four options of the current question and scores a tap on one of them. setAnswer turns
 * the answer letter into the matching option text. A row counts as correct when its text equals
 * that string, and the result is sent to the Handler as SELECT_CORRECT or SELECT_ERROR. mCanTouch
 * lets only one tap per question be scored.
 */
package com.teldalor.singlechoice;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TrainAdapter extends BaseAdapter {
	/**
	 * Letter i stands for the option at position i in mList, so "C" means mList.get(2).
	 */
	private String[] chs={"A","B","C","D"};
	private List<String> mList;
	private Context mContext;
	private Handler mHandler;
	private String mAnswer;
	private boolean mCanTouch;

	public TrainAdapter(Context context, List<String> list,Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.mHandler=handler;
 	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	public void setCanTouch(boolean canTouch){
		mCanTouch=canTouch;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Matches the letter case-insensitively, so "b" selects mList.get(1). If no letter matches,
	 * mAnswer keeps the previous question's text.
	 */
	public void setAnswer(String answer){
		for(int index=0;index<chs.length;index++){
		if(answer.equalsIgnoreCase(chs[index])){
			mAnswer= mList.get(index);
			break;
		}
		}
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.singlechoice_item, null);
			vh = new ViewHolder();
			vh.mView = convertView.findViewById(R.id.singlechoice_item_layout);
			vh.mIcon = convertView.findViewById(R.id.singlechoice_item_icon);
			vh.mTextView = (TextView) convertView
					.findViewById(R.id.singlechoice_item_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final String text = mList.get(position);
		vh.mTextView.setTextColor(Color.parseColor("#FF585657"));
		vh.mTextView.setText(text);
		// An option that is blank after trimming hides its row, which allows questions with fewer
		// than four choices.
		if(TextUtils.isEmpty(text.trim())){
			convertView.setVisibility(View.GONE);
		}else{
			convertView.setVisibility(View.VISIBLE);
		}
		// Recycled rows may still carry the last question's highlight, so the icon and background
		// are reset on every bind.
		vh.mIcon.setBackgroundResource(R.drawable.singlechoice_item_icon_normal);
		vh.mView.setBackgroundResource(R.drawable.singlechoice_normal);
		final View icon = vh.mIcon;
		final View root = vh.mView;
		final TextView tv = vh.mTextView;
		vh.mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				// Only the finger lift is scored. Returning true for every event consumes the
				// gesture so that ACTION_UP is delivered.
				case MotionEvent.ACTION_UP:
					// Cleared on the first scored tap, and setList sets it again for the next
					// question.
					if(mCanTouch){
						mCanTouch = false;
						// Correctness is decided by text equality, so two options with identical
						// text would both count as correct.
						if (text.equals(mAnswer)) {
							icon.setBackgroundResource(R.drawable.singlechoice_select_correct);
							root.setBackgroundResource(R.drawable.singlechoice_correct);
							mHandler.sendEmptyMessage(SingleChoice.SELECT_CORRECT);
						} else {
							icon.setBackgroundResource(R.drawable.singlechoice_select_error);
							root.setBackgroundResource(R.drawable.singlechoice_error);
							mHandler.sendEmptyMessage(SingleChoice.SELECT_ERROR);
						}
						tv.setTextColor(Color.WHITE);
						tv.setText(text);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
 
		return convertView;
	}

	/**
	 * Caches the three child lookups on the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private View mIcon;
		private TextView mTextView;
		private View mView;
	}
}
