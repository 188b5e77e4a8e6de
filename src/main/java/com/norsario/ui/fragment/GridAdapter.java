/*
 * Shows each title of arr as a grid cell with the drawable img[position] drawn above it, the icon
 * sized from the window width. Cells are recycled through a ViewHolder tag, so a layout is
 * inflated only when no old view is passed in. getCount reads arr.length, so img must be at least
 * as long as arr.
 */
package com.norsario.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.shop.BaseTools;

public class GridAdapter extends BaseAdapter {

	private Activity context;
	private String[] arr;
	private int img[];
	private int icon_width = 0;

	public GridAdapter(Activity context, String[] arr, int img[]) {
		this.context = context;
		this.arr = arr;
		this.img = img;
		int width = BaseTools.getWindowsWidth(context);
		// Icons are a seventh of the window width, in whole pixels: a 720-pixel window gives 102.
		icon_width = width / 7;
	}

	@Override
	public int getCount() {
		return arr.length;
	}

	@Override
	public Object getItem(int position) {
		return arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			android.view.ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = context.getLayoutInflater().inflate(
					R.layout.grid_item_gx, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.main_grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = arr[position];
		holder.tv.setText(title);
		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(img[position]);
		// FIXME 写死icon的上边距
		int padding = icon_width / 6;
		// The padding is a sixth of the icon side, so 102 gives 17 pixels above and below.
		holder.tv.setPadding(0, padding, 0, padding);
		// setCompoundDrawables draws with the bounds already set, so they must be set before the
		// next call.
		drawable.setBounds(0, 0, icon_width, icon_width);// 设置边界
		holder.tv.setCompoundDrawables(null, drawable, null, null);// 画在上方

		return convertView;
	}

	class ViewHolder {
		public TextView tv;
	}
}
