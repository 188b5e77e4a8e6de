package com.norsario.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView placed inside another list's row: it measures to the height of all its rows and
 * leaves the scrolling to the outer list.
 */
public class ListViewNesting extends ListView {

	public ListViewNesting(Context context) {
		super(context);
	}

	public ListViewNesting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
