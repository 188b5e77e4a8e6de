/*
 * Shows a question's options as rows labelled A to D and, in quiz mode, turns a tap into a message
 * for the owner's Handler. The list belongs to the caller, which refills it, calls setAnswer and
 * then notifyDataSetChanged, since a tap compares the row text with the stored answer text. In
 * detail mode no taps are handled, and rows are coloured from setDetailAnswer and setSelect: the
 * correct letter as right, and a different chosen letter as wrong.
 */
package net.talmetra.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.util.List;

public class VideoTrainAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<String> mList;
	private Handler mHandler;
	private Html.ImageGetter mImageGetter;
	/**
	 * Guards against double answers: a tap clears it before sending, and only setCanTouch opens it
	 * again.
	 */
	private boolean mCanTouch;
	private String mAnswer="";
	private String mSelect="";
	private String mDetailAnswer;
	private boolean mDetail;
	public VideoTrainAdapter(Context context,List<String>list,Handler handler,Html.ImageGetter imageGetter,boolean detail){
		mContext=context;
		mList=list;
		mHandler=handler;
		mImageGetter=imageGetter;
		mDetail=detail;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@SuppressLint("NewApi")
	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches the letter ignoring case and stores the option text at that position, so "b" stores
	 * mList.get(1). An unmatched letter keeps the earlier value, and a null answer throws.
	 */
	public void setAnswer(String answer){
		for(int i=0;i<chs.length;i++){
			if(answer.equalsIgnoreCase(chs[i])){
				mAnswer=mList.get(i);
				break;
			}
		}
	}
	public void setDetailAnswer(String detailAanswer){
		this.mDetailAnswer=detailAanswer;
	}
	public void setSelect(String select){
		this.mSelect=select;
	}
	/**
	 * getView indexes this table by position, so a row past the fourth would throw.
	 */
	private String[] chs = new String[] { "A", "B", "C", "D" };
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_train_item, null);
			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.train_item_layout);
			holder.indexTV = (TextView) convertView.findViewById(R.id.train_item_index);
			holder.contentTV=(TextView) convertView.findViewById(R.id.train_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String text = mList.get(position);
		holder.contentTV.setText(Html.fromHtml(text, mImageGetter, null));
		// Colour and background are reset on each bind, because recycled rows keep the marks of an
		// earlier question.
		holder.indexTV.setBackgroundResource(R.drawable.video_train_item_circle_default);
		holder.indexTV.setText(chs[position]);
		final TextView view1=holder.indexTV;
		holder.indexTV.setTextColor(Color.BLACK);
		if(mDetail){
			holder.indexTV.setBackgroundResource(R.drawable.video_train_item_circle_default);
			if(chs[position].equals(mDetailAnswer)){
				holder.indexTV.setTextColor(Color.WHITE);
				holder.indexTV.setBackgroundResource(R.drawable.video_train_item_circle_right);
			}
			if(mSelect.equals(chs[position])){
				holder.indexTV.setTextColor(Color.WHITE);
				// A chosen letter equal to the correct one keeps the right background set above.
				if(!mSelect.equals(mDetailAnswer))
				holder.indexTV.setBackgroundResource(R.drawable.video_train_item_circle_wrong);
			}
		}else{
			// Each bind adds a new listener that holds this row's text, position and label.
			// Returning true consumes every event, and only ACTION_UP counts as an answer.
			holder.layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								if(mCanTouch){
										mCanTouch = false;
										// Compares option text rather than position, so two
										// options with the same text as the answer both count as
										// correct.
										if(text.equals(mAnswer)){
											sendMsg(view1,true,position);
										}else{
											sendMsg(view1,false,position);
										}
										view1.setTextColor(Color.WHITE);
								}
								break;
					}
					return true;
				}
			});
		}
		return convertView;
	}
	/**
	 * The label view travels in obj so the handler can colour it; only a wrong answer carries its
	 * position in arg1, which is used for the letter lookup.
	 */
	private void sendMsg(TextView tv,boolean right,int position){
		Message msg=mHandler.obtainMessage();
		msg.obj=tv;
		if(right){
			msg.what=VideoTrain.MSG_CORRECT;
		}else{
			msg.what=VideoTrain.MSG_WRONG;
			msg.arg1=position;
		}
		mHandler.sendMessage(msg);
	}
	class ViewHolder {
		private View layout;
		private TextView indexTV;
		private TextView contentTV;

	}
}
