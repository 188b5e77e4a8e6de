/*
 * A 72 dp square cell showing one character on a Word screen. A click hands the cell to the Word
 * activity through setCurrent. When selected, the cell asks the activity to load its text and
 * turns red; when unselected, it returns to the normal color.
 */
package com.norsario.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.Word;
import com.norsario.scanner.utils.Tools;

public class WordView extends FrameLayout implements View.OnClickListener {
	private Word cx;
	private TextView text;
	public String txt;
	public WordView(Context context) {
		super(context);
		cx = (Word) context;
		init();
	}
	private void init() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Tools.dip2px(cx, 72), Tools.dip2px(cx, 72));
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);
		setBackgroundResource(R.drawable.word_alive);
		setOnClickListener(this);
		text = new TextView(cx);
		text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		text.setTextColor(cx.getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		// Size 50 is in sp, the TextView default unit.
		text.setTextSize(50);
		addView(text);
	}
	public void setText(String string){
		this.txt = string;
		text.setText(string);
	}
	@Override
	public void onClick(View v) {
		cx.setCurrent(this);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			// load runs every time the cell is set selected, using the text from the last setText
			// call.
			cx.load(txt);
			text.setTextColor(Color.RED);
		}
		else {
			text.setTextColor(cx.getResources().getColor(R.color.word_color));
		}
		// Calling super keeps the view's own selected state in step.
		super.setSelected(selected);
	}
}
