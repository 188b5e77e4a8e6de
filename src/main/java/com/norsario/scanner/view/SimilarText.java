/*
 * A TextView with a selected state that swaps between two text colors and two background
 * drawables.
 */
package com.norsario.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsario.xueban.R;

public class SimilarText extends TextView{
	private boolean isSlct;
	public SimilarText(Context context) {
		super(context);
	}

	public SimilarText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SimilarText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public boolean isSlct() {
		return isSlct;
	}
	@SuppressLint("ResourceAsColor")
	public void setSlct(boolean isSlct) {
		this.isSlct = isSlct;
		if(isSlct){
			setTextColor(getResources().getColor(R.color.similar_text_selected));
			setBackgroundResource(R.drawable.similar_txt_selected);
		}else{
			setTextColor(getResources().getColor(R.color.similar_text));
			setBackgroundResource(R.drawable.similar_txt_alive);
		}
	}
	
}
