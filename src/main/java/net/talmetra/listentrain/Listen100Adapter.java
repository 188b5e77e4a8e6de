/*
 * Turns a list of answer strings into tappable rows for a quiz screen and checks a tap against the
 * current correct answer. The owner calls setJudge and setAnswer for each question, and results go
 * back as WORD_TRAIN_RIGHT or WORD_TRAIN_WRONG messages through the supplied Handler. The static
 * canTouch flag gates taps: the owner sets it true to open a question, and the first lifted tap
 * clears it, so each opening accepts one answer.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.util.List;

public class Listen100Adapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private List<String> mData;
	
	/**
	 * Message codes sent to the handler given to the constructor; the receiving screen switches on
	 * them.
	 */
	public static final int WORD_TRAIN_RIGHT=80;
		
	public static final int WORD_TRAIN_WRONG=81;
	
	/**
	 * Static, so every adapter instance shares it, and activities read and set it directly.
	 */
	public static boolean canTouch = false;//为了避免访问不对的，而取消。
	
	/**
	 * One-based index of the correct row: an answer of 2 matches the row at position 1.
	 */
	private int mAnswer;
	/**
	 * True centers the row text; false aligns it only vertically.
	 */
	private boolean mJudge;

	public Listen100Adapter(Context context,List<String> data,Handler handler)
	{
		mContext = context;
		mData = data;
		mHandler = handler;
	}
	
	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	//设置正确答案
	public void setAnswer(int answer){
		mAnswer = answer;
	}
	
	public void setJudge(boolean judge){
		mJudge = judge;
	}
	
	@SuppressLint("NewApi") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Rows keep their view references in a ViewHolder tag, so recycled rows skip findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_100_item_layout, null);
			holder.mView = (TextView) convertView.findViewById(R.id.listen_100_item);
			holder.mLayout = convertView.findViewById(R.id.listen_100_item_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String data =  mData.get(position);
		if(mJudge){
			holder.mView.setGravity(Gravity.CENTER);
		}else{
			holder.mView.setGravity(Gravity.CENTER_VERTICAL);
		}
		if(!TextUtils.isEmpty(data)){
			holder.mView.setText(data);
		}else{
			holder.mView.setText("");
		}
		final View layout = holder.mLayout;
		// Resetting the background on every bind stops a recycled row from keeping an earlier
		// right or wrong color.
		layout.setBackgroundResource(R.drawable.listen_item_normal);
		holder.mLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	break;
	            case MotionEvent.ACTION_UP:
	                if(canTouch){
	                	// mAnswer is read at touch time, so a setAnswer call made after
	                	// notifyDataSetChanged still applies.
	                	if(position + 1 == mAnswer){
	                		layout.setBackgroundResource(R.drawable.listen_item_right);
	                		mHandler.sendEmptyMessage(WORD_TRAIN_RIGHT);
	                	}else{
	                		layout.setBackgroundResource(R.drawable.listen_item_wrong);
		                	mHandler.sendEmptyMessage(WORD_TRAIN_WRONG);
	                	}
	                	canTouch = false;
	                }
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            	break;
	            }
				
				// Returning true consumes every event, so the listener keeps receiving the gesture
				// through ACTION_UP.
				return true;
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		private TextView mView;
		private View mLayout;
	}
}
