/*
 * Shows a row of indicator dots: init builds one ImageView per page and highlights the first, and
 * update moves the highlight to a given index. update casts every child to ImageView, so it
 * expects only the children that init added.
 */
package com.norsario.xueban.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsario.xueban.R;

public class BottomView extends LinearLayout {
	private Context cx;

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.cx = context;
	}

	public BottomView(Context context) {
		super(context);
		this.cx = context;
	}

	public void init(int total) {
		ImageView img;
		// Clearing first lets init be called again without appending to the old row; total 0
		// leaves the row empty.
		removeAllViews();// 清除旧的点
		int back = R.drawable.select_bottom_back;
		int current = R.drawable.select_bottom_current;
		for (int i = 0; i < total; i++) {
			if (i == 0) {
				img = getImageView(current);
			} else {
				img = getImageView(back);
			}
			this.addView(img);
		}
	}

	/**
	 * A current outside 0 to childCount-1 matches no child, so every dot shows the back image.
	 */
	public void update(int current){
		ImageView img;
		int back = R.drawable.select_bottom_back;
		int image = R.drawable.select_bottom_current;
		for (int i = 0; i < this.getChildCount(); i++) {
			img = (ImageView) this.getChildAt(i);
			if (i == current) {
				image = R.drawable.select_bottom_current;
			} else {
				image = back;
			}
			img.setImageResource(image);
		}
	}
	private ImageView getImageView(int id) {
		ImageView img = new ImageView(cx);
		img.setImageResource(id);
		// Padding is in pixels, not scaled for screen density.
		img.setPadding(5, 0, 5, 10);
		return img;
	}
}
