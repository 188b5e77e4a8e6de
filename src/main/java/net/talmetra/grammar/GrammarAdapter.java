/*
 * Supplies the four answer rows of a multiple-choice question and scores only the first tap.
 * GrammarTrain passes in the list that it refills for each question, along with its Handler. It
 * calls setAnswer after filling the list and setCanTouch(true) to allow a tap. A tap switches the
 * row to the correct or error drawables and sends message 4 or 5 to that Handler.
 */
package net.talmetra.grammar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.util.List;

public class GrammarAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the same list object the activity clears and refills.
	 */
	private List<String> mList;
	private String[] chs = {"A","B","C","D"};
	private String mAnswer;
	private Handler mHandler ;

	public GrammarAdapter(Context context,List<String> list,Handler handler) {
		mContext = context;
		mList = list;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	/**
	 * Gates scoring. It is cleared on the first scored tap, so later taps on the same
	 * question are ignored.
	 */
	private boolean mCanTouch;
	
	public void setCanTouch(boolean canTouch){
		this.mCanTouch= canTouch;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Maps the answer letter to option text, ignoring case: "c" stops the loop at index 2 and
	 * stores mList.get(2). Any other letter leaves mAnswer unchanged.
	 */
	public void setAnswer(String answer){
		for (int i = 0; i < chs.length; i++) {
			if(answer.equalsIgnoreCase(chs[i])){
				this.mAnswer = mList.get(i);
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fillpoetry_item, null);
			holder = new ViewHolder();
			holder.mView = convertView.findViewById(R.id.fillpoetry_item_layout);
			holder.mIcon = convertView.findViewById(R.id.fillpoetry_item_icon);
			holder.mTextView = (TextView) convertView.findViewById(R.id.fillpoetry_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String text = mList.get(position);
		// Each bound row is reset to the normal look, because a recycled view may still show an
		// earlier result.
		holder.mTextView.setTextColor(Color.parseColor("#FF585657"));
		holder.mTextView.setText(text);
		holder.mIcon.setBackgroundResource(R.drawable.fillpoetry_item_icon_normal);
		holder.mView.setBackgroundResource(R.drawable.fillpoetry_normal);
		final View icon = holder.mIcon;
		final View view = holder.mView;
		final TextView tv = holder.mTextView;
		// Returns true for every event, so the touch is consumed; only ACTION_UP is scored.
		holder.mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if(mCanTouch){
						mCanTouch = false;
						// The choice is judged by text, so any option whose text equals the answer
						// counts as correct.
						if(text.equals( mAnswer)){
							icon.setBackgroundResource(R.drawable.fillpoetry_select_correct);
							view.setBackgroundResource(R.drawable.fillpoetry_correct);
							mHandler.sendEmptyMessage(4);
						}else {
							icon.setBackgroundResource(R.drawable.fillpoetry_select_error);
							view.setBackgroundResource(R.drawable.fillpoetry_error);
							mHandler.sendEmptyMessage(5);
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
	
	class ViewHolder{
		private View mView;
		private View mIcon;
		private TextView mTextView;
	}

}
