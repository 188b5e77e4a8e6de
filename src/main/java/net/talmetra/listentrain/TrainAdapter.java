/*
 * Shows the answer choices of the sentence quiz in a list and judges one tap per round. The
 * activity passes in its own word list, so after it rebuilds that list a notifyDataSetChanged call
 * is enough to refresh the rows. A release on a row is compared with the word set through setWord,
 * the row turns green or red, and the activity's handler gets the right or wrong code. The static
 * canTouch flag opens and closes answering for each round.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.util.List;

public class TrainAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mData;
	private Handler mHandler;
	private String mWord;
	/**
	 * Static, so it is shared by all instances; the activity sets it false while loading each
	 * sentence, and each answered tap clears it.
	 */
	public static boolean canTouch = false;

	/**
	 * Message codes sent to the activity's handler and handled in its OnHandleMessage.
	 */
	public static final int WORD_TRAIN_RIGHT = 80;
	public static final int WORD_TRAIN_WRONG = 81;


	public TrainAdapter(Context context, List<String> data, Handler handler) {
		mContext = context;
		mData = data;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setWord(String word){
		this.mWord = word;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listen_train_item_layout, null);
			holder.mView = (TextView) convertView
					.findViewById(R.id.listen_train_item);
			holder.mLayout = convertView
					.findViewById(R.id.listen_train_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String data = mData.get(position);
		if (!TextUtils.isEmpty(data)) {
			holder.mView.setText(data);
		} else {
			holder.mView.setText("");
		}
		final View layout = holder.mLayout;
		// Recycled rows may still show a right or wrong colour, so each bind resets the
		// background.
		layout.setBackgroundResource(R.drawable.listen_item_normal);
		holder.mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if(canTouch){
						// The comparison is exact and case-sensitive, which is why the activity
						// capitalises distractors to match the answer.
						if (data.equals(mWord)) {
							layout.setBackgroundResource(R.drawable.listen_item_right);
							mHandler.sendEmptyMessage(WORD_TRAIN_RIGHT);
						} else {
							layout.setBackgroundResource(R.drawable.listen_item_wrong);
							mHandler.sendEmptyMessage(WORD_TRAIN_WRONG);
						}
						// Closing touch here allows only one answer per round.
						canTouch = false;
					}
					break;
				}

				// Every touch event is consumed, so rows get no other click handling.
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView mView;
		private View mLayout;
	
	}

}
