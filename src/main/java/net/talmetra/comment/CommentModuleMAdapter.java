/*
 * Lists a fixed set of study module names, each with a RatingBar. The chosen star value for each
 * row is stored in mRating at the row's position. Because of this, values survive when views are
 * recycled while scrolling, and CommentActivity can read them when sending.
 */
package net.talmetra.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.norsario.xueban.R;

public class CommentModuleMAdapter extends BaseAdapter {

	private Context mContext;
	public String mData[] ={ "课文朗读", "认写生字", "段落背诵", "词语解释", "近反义词", "形近字组词",
			"多音字组词", "字词听写", "质疑问难", "学习笔记" };
	/**
	 * Holds one float per module name, in the same order, and every entry starts at 0.
	 */
	public float mRating[]=new float[mData.length];

	public CommentModuleMAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v = null;
		// Inflates and caches the child views only for new rows. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			v = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			v.mView = (TextView) convertView.findViewById(R.id.comment_item_name);
			v.mBar = (RatingBar) convertView.findViewById(R.id.comment_ratingbar);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		String data = mData[position];
		v.mView.setText(data);
		// Replaces the listener on every bind so a recycled bar writes to its current row. This
		// must come before setRating, which also fires the listener. Otherwise the previous row's
		// listener would get this row's value.
		v.mBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Stores the value whether or not the user made the change. The echo from
				// setRating just writes back the same number.
				mRating[position] = rating;
			}
		});
		v.mBar.setRating(mRating[position]);
		return convertView;
	}

	class ViewHolder {
		private TextView mView;
		private RatingBar mBar;
	}
}
