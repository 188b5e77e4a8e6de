/*
 * Binds a list of ContentItem to rows of two kinds: an item whose type equals TYPE_IMG shows a
 * remote image fetched through Volley's ImageLoader, and every other item shows its text. Rows are
 * recycled through view holders kept as view tags, and getItemViewType with getViewTypeCount keeps
 * the two layouts in separate recycling pools.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ContentItem;

import java.util.List;

public class MixAdapter extends BaseAdapter {
	private List<ContentItem> mList;
	private Context mContext;
	public static final int TYPE_IMG = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_COUNT = 2;
	private ImageLoader mImageLoader;
	private static RequestQueue sRequestQueue;

	public MixAdapter(Context context, List<ContentItem> list) {
		this.mList = list;
		this.mContext = context;
		// All adapter instances share one Volley request queue, with BitmapCache as the
		// image cache.
		if (sRequestQueue == null) {
			// Uses the application context because the static queue outlives any single activity.
			sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
		mImageLoader = new ImageLoader(sRequestQueue,
				new BitmapCache());

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type other than TYPE_IMG maps to TYPE_TEXT, which keeps values within 0 to
		// TYPE_COUNT - 1, as the adapter contract needs.
		return mList.get(position).getType() == TYPE_IMG ? TYPE_IMG
				: TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContentItem stronyItem = mList.get(position);
		int type = getItemViewType(position);
		ImgHolder imgHolder;
		TextHolder txtHolder;
		switch (type) {
		// Cases 0 and 1 are TYPE_IMG and TYPE_TEXT; because of getItemViewType, a recycled
		// convertView always has the matching layout, so the tag cast holds.
		case 0:
			if (convertView == null) {
				imgHolder = new ImgHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.story_image_layout, null);
				imgHolder.imgView = (ImageView) convertView
						.findViewById(R.id.xueban_story_item);
				convertView.setTag(imgHolder);
			} else {
				imgHolder = (ImgHolder) convertView.getTag();
			}
			// Shows load_defualt while loading and the system delete icon on error.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					imgHolder.imgView, R.drawable.load_defualt, android.R.drawable.ic_delete);
            // Cancels the request a recycled row still has running, so a late response can't put
            // an old image into a row that now shows another item.
            if (imgHolder.container != null) {
                imgHolder.container.cancelRequest();
            }
            imgHolder.container = mImageLoader.get("http://media.example/iphone/res/XB/" + stronyItem.getImgUrl(),
                    listener);
			break;
		case 1:
			if (convertView == null) {
				txtHolder = new TextHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.xueban_txt_item, null);
				txtHolder.txtView = (TextView) convertView
						.findViewById(R.id.txt_item);
				convertView.setTag(txtHolder);
			} else {
				txtHolder = (TextHolder) convertView.getTag();
			}
			txtHolder.txtView.setText(stronyItem.getText());
			break;
		default:
			break;
		}

		return convertView;
	}

	class ImgHolder {
		private ImageView imgView;
		/**
		 * The last request issued for this row, kept so it can be cancelled on reuse.
		 */
		private ImageLoader.ImageContainer container;
	}

	class TextHolder {
		private TextView txtView;

	}

}
