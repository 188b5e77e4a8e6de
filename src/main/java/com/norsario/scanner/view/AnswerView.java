/*
 * Wraps an inflated answer row, an option label plus its answer text, for the ReaderVoicePractice
 * screen; it is not a View itself, and getView hands the row to the caller. Clicking records this
 * option's index with the screen. Then, 300 ms later through a Handler, it moves the screen's
 * current question forward by one. setCurrent colors the row green when selected and gray
 * otherwise.
 */
package com.norsario.scanner.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.ReaderVoicePractice;

public class AnswerView implements View.OnClickListener {
	
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object, which must have one. Each message advances the current question by one.
	 */
	private Handler hander = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			cx.setCurrent(cx.getCurrent()+1);
		}
		
	};
	
	private ReaderVoicePractice cx;
	private LinearLayout answerView;
	private TextView text_item;
	private TextView text_answer;
	private String item;
	private String answer;
	private int index;

	public AnswerView(ReaderVoicePractice cx,int index, String item, String value )
	{
		this.cx = cx;
		this.index =index;
		this.item = item;
		this.answer = value;
		setupView();
	}

	public void setupView()
	{
		answerView = (LinearLayout) cx.getLayoutInflater().inflate(R.layout.answer_view, null);
		text_item = (TextView) answerView.findViewById(R.id.reader_voice_answer_item);
		text_answer = (TextView) answerView.findViewById(R.id.reader_voice_answer_text);
		// The row is tagged with its option label.
		answerView.setTag(item);
		
		text_item.setText(item);
		text_answer.setText(answer);
		answerView.setOnClickListener(this);
	}

	public View getView()
	{
		return answerView;
	}
	@Override
	public void onClick(View v)
	{
		cx.updateSelectedAnswer(index);
		// The advance runs 300 ms after the selection is recorded. Each click queues its own
		// advance, so two quick clicks move forward twice.
		hander.sendEmptyMessageDelayed(0, 300);
	}

	public void setCurrent(boolean flag_current)
	{
		if (flag_current) {
			text_item.setBackgroundColor(Color.rgb(50, 205, 50));
			text_answer.setBackgroundColor(Color.rgb(0, 250, 154));
		}else {
			text_item.setBackgroundColor(Color.rgb(227, 227, 227));
			text_answer.setBackgroundColor(Color.rgb(244, 244, 244));
		}
	}

	

}
