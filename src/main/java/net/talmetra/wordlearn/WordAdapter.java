/*
 * Shows each string of the list as a centered text cell on a light background. The list is stored,
 * not copied, so the caller must call notifyDataSetChanged after changing it.
 */
package net.talmetra.wordlearn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Cells of the word grid: one word each.
 */
public class WordAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mWords;

	public WordAdapter(Context context, List<String> words) {
		mContext = context;
		mWords = words;
	}

	@Override
	public int getCount() {
		return mWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its styling and gets only the new word.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			// setTextSize(float) takes sp, but the padding below is in raw pixels and does not
			// scale with density.
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setBackgroundColor(Color.parseColor("#E8F6F3"));
			tv.setPadding(8, 24, 8, 24);
		}
		tv.setText(mWords.get(position));
		return tv;
	}
}
