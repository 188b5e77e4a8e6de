/*
 * Adapts a list of UserTopModel entries for a ListView, with one row per entry in list order.
 * getView reuses row views through a ViewHolder kept in the view tag and fills in name, score,
 * rank and a formatted time. For the row whose user ID equals the one stored in SharedUtils, it
 * shows a fixed label in red in place of the name.
 */
package com.talmetra.arena.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.arena.R;
import com.talmetra.arena.module.UserTopModel;
import com.talmetra.arena.tools.SharedUtils;
import com.talmetra.arena.tools.StrUtils;

import java.util.List;

public class TopAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserTopModel> mItems;

	public TopAdapter(Context context, List<UserTopModel> mData) {
		this.mContext = context;
		this.mItems = mData;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is inflated afresh, because the holder is only ever read
		// back from the tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.arena_user_top_list_item_layout, null);
			holder.userNameText=(TextView) convertView.findViewById(R.id.name);
			holder.scoreText=(TextView) convertView.findViewById(R.id.score);
			holder.rankText=(TextView) convertView.findViewById(R.id.rank);
			holder.timeShow = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserTopModel mUserTopModel=mItems.get(position);
		// Read for every row that is bound. The matching row gets red text and every other row is
		// set back to black, which is needed because a reused view may still carry red from an
		// earlier row.
		int userID=SharedUtils.getUserID(mContext);
		if(userID==mUserTopModel.getUserID()){
			holder.userNameText.setTextColor(Color.RED);
			holder.userNameText.setText("我");
		}else {
			holder.userNameText.setTextColor(Color.BLACK);
			holder.userNameText.setText(mUserTopModel.getName());
		}
		// Concatenating with an empty string turns the numbers into text; a bare int passed to
		// setText would be read as a string resource ID.
		holder.scoreText.setText(mUserTopModel.getUserScore()+"");
		holder.rankText.setText(mUserTopModel.getTop()+"");
		holder.timeShow.setText(StrUtils.formatDuring(mUserTopModel.getUserTime())+"");
		return convertView;
	}

	private class ViewHolder {
		TextView userNameText;
		TextView scoreText;
		TextView rankText;
		TextView timeShow;
	}

}
