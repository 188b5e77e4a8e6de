/*
 * Shows each bitmap of the list as an 80 dp square, cropped to fill. The list is stored, not
 * copied, so the caller must call notifyDataSetChanged after changing it.
 */
package net.talmetra.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Cells of the picture grid: the camera icon, the picked picture if any, and the add icon.
 */
public class PictureAdapter extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> mBitmaps;

	public PictureAdapter(Context context, List<Bitmap> bitmaps) {
		mContext = context;
		mBitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return mBitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused with only its bitmap replaced; size and scale type are set
		// once, on creation.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			// The size is converted from dp to pixels: at density 2, 80 dp becomes 160 px.
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		iv.setImageBitmap(mBitmaps.get(position));
		return iv;
	}
}
