/*
 * A horizontal row of page indicator images. init rebuilds the row with one image per item and
 * marks the first as current, and update re-marks the image at the given position. Both assume
 * every child is an ImageView, which holds for children added through init.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmetra.diandu.R;

public class BottomView extends LinearLayout {
	private Context cx;

	public BottomView(Context context) {
		super(context);
		cx = context;
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cx = context;
	}

	public void init(int item_count) {
		// Clearing first lets init be called again with a new count without stacking old images.
		removeAllViews();
		for (int i = 0; i < item_count; i++) {
			int draw_ResId = R.drawable.select_bottom_back;
			if (0 == i) {
				draw_ResId = R.drawable.select_bottom_current;
			}
			ImageView img = getImageView(draw_ResId);
			addView(img);
		}
	}

	public void update(int current) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView v = (ImageView)getChildAt(i);
			int draw_ResId = R.drawable.select_bottom_back;
			// A position outside 0..childCount-1 leaves every image in the back style.
			if (i == current) {
				draw_ResId = R.drawable.select_bottom_current;
			}
			v.setImageResource(draw_ResId);
		}
	}

	private ImageView getImageView(int resId) {
		ImageView img = new ImageView(cx);
		img.setImageResource(resId);
		img.setPadding(5, 0, 5, 10);
		return img;
	}
}
