package com.norsario.xueban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontally scrolling strip of column tabs; the screens fill it and scroll the selected
 * tab to the middle with smoothScrollTo.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
