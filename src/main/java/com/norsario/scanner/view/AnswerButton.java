/*
 * A numbered answer-sheet button for one Practice, shown inside the ReaderVoicePractice screen.
 * binderResource stores the practice and adds the number label. setCurrent enlarges and restyles
 * that label and asks the screen to show the question. setInput_answer records the chosen option
 * index, and commit then disables the button and overlays a right-or-wrong image decided by
 * isRight. A click asks the screen to make this practice current, passing its index minus one.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.ReaderVoicePractice;
import com.norsario.scanner.model.Answers;
import com.norsario.scanner.model.Practice;

public class AnswerButton extends FrameLayout implements View.OnClickListener {

	private TextView text;
	private ReaderVoicePractice cx;
	private Practice practice;
	/**
	 * -1 means no option has been chosen yet; otherwise it holds the character position of the
	 * chosen option in the answer item string.
	 */
	private int input_answer = -1;

	public AnswerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AnswerButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public AnswerButton(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		// The hosting context must be a ReaderVoicePractice, or this cast throws when the view is
		// built.
		cx = (ReaderVoicePractice) context;
		setPadding(5, 5, 5, 5);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
		setOnClickListener(this);
	}

	/**
	 * Must run before setCurrent, which uses the label created here. Each call adds one more
	 * label.
	 */
	public void binderResource(Practice practice) {
		this.practice = practice;
		setupView();
	}

	public void setupView() {
		addView(makeTextView());
	}

	private TextView makeTextView() {
		text = new TextView(cx);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundResource(R.drawable.reader_voice_answer);
		// Shows the practice index as stored; onClick treats it as 1-based.
		text.setText(""+practice.getIndex());
		text.setTextSize(32);
		text.setTextColor(Color.WHITE);
		return text;
	}

	private ImageView makeImageView() {
		ImageView image = new ImageView(cx);
		if (isRight())
		{
			image.setImageResource(R.drawable.reader_voice_answer_right);
		}
		else
		{
			image.setImageResource(R.drawable.reader_voice_answer_corect);
		}
		Animation anim = AnimationUtils.loadAnimation(cx, R.anim.image_answer);
		image.startAnimation(anim);
		return image;
	}

	/** 提交答题后计算对错，并显示正确与否的样式  	*/
	public void commit() { 
		// Disabling comes first so that taps on this button stop selecting it once it is graded.
		setEnabled(false);
		addView(makeImageView());
	}

	public boolean isRight() {
		boolean result = false;
		if (-1 != input_answer)
		{
			Answers answers = practice.getAnwers();
			// Compares the single character at the chosen index of the item string with the
			// correct value. Example: item ABCD with input 2 compares C. An index past the end of
			// the item throws.
			if (answers.getCorrect().equals(answers.getItem().substring(input_answer, input_answer+1)))
			{
				result = true;
			}
		}
		return result;
	}

	/** 输入的答案在 Practice 选项中的index  */
	public int getInput_answer() {
		return input_answer;
	}

	/** 输入的答案在 Practice 选项中的index  */
	public void setInput_answer(int input_answer) {
		this.input_answer = input_answer;
	}

	public void setCurrent(boolean flag_current)
	{
		if (flag_current) {
			text.setTextSize(40);
			text.setBackgroundResource(R.drawable.reader_voice_answer_current);
			// Only becoming current tells the screen to show this practice's question.
			cx.updateQuestion(practice);
		}else {
			text.setTextSize(32);
			text.setBackgroundResource(R.drawable.reader_voice_answer);
		}
	}

	@Override public void onClick(View v) {
		cx.setCurrent(practice.getIndex()-1);
	}

}
