/*
 * Shows the poem's questions one at a time, without a timer. onCreate reads the PoemEntry, closes
 * when there are no questions and shows the first. Every tap goes to judge, which either counts a
 * right answer or toasts the right letter, then advances position. It then shows the next question
 * or replaces the board with the count of right answers.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmetra.arena.MusicTools.SoundPlayer;
import com.talmetra.arena.module.PoemEntry;
import com.talmetra.arena.module.PoemQuestion;
import com.talmetra.arena.tools.ToastUtil;

import java.util.List;

/**
 * The exercise on the poem PoemActivity hands over (POEM_BODY): its questions one at a time; each
 * pick is marked right or wrong (naming the right letter), and the end shows how many were right.
 */
public class PoemGamingActivity extends Activity {
	private TextView questiontext;
	private TextView questionNumber;
	private Button[] answers;
	private List<PoemQuestion> mQuestions;
	private int position;
	private int rightCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_game_broad);
		SoundPlayer.init(this);
		((TextView) findViewById(R.id.title_bar)).setText("古诗练习");
		questiontext = (TextView) findViewById(R.id.questiontext);
		questionNumber = (TextView) findViewById(R.id.questionNumber);
		// The shared layout's time bar is hidden because this exercise has no timer.
		findViewById(R.id.timeProgress).setVisibility(View.GONE);
		answers = new Button[] { (Button) findViewById(R.id.aswA), (Button) findViewById(R.id.aswB),
				(Button) findViewById(R.id.aswC), (Button) findViewById(R.id.aswD) };
		final String[] letters = { "A", "B", "C", "D" };
		for (int i = 0; i < answers.length; i++) {
			final String letter = letters[i];
			answers[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					judge(letter);
				}
			});
		}
		PoemEntry entry = (PoemEntry) getIntent().getSerializableExtra(PoemActivity.POEM_BODY);
		mQuestions = entry == null ? null : entry.getmAnswers();
		// A missing entry, a missing list or an empty list closes the screen first, so
		// showQuestion never reads from an empty list.
		if (mQuestions == null || mQuestions.isEmpty()) {
			ToastUtil.showShort(this, "暂无题目");
			finish();
			return;
		}
		findViewById(R.id.questionBoard).setVisibility(View.VISIBLE);
		showQuestion();
	}

	private void showQuestion() {
		PoemQuestion q = mQuestions.get(position);
		questionNumber.setText((position + 1) + "/" + mQuestions.size());
		questiontext.setText(q.getQuestion_content());
		answers[0].setText("A." + q.getItem_a());
		answers[1].setText("B." + q.getItem_b());
		answers[2].setText("C." + q.getItem_c());
		answers[3].setText("D." + q.getItem_d());
	}

	private void judge(String letter) {
		// Once the last question is answered, position equals size, and any later tap is ignored.
		if (position >= mQuestions.size()) {
			return;
		}
		String answer = mQuestions.get(position).getAnswer();
		// Case is ignored, so an answer stored as a lowercase letter still matches.
		if (letter.equalsIgnoreCase(answer)) {
			SoundPlayer.playsound(R.raw.arena_rightsounds);
			rightCount++;
		} else {
			SoundPlayer.playsound(R.raw.arena_wrongsound);
			ToastUtil.showShort(this, "正确答案是：" + answer);
		}
		// Every tap advances, right or wrong, so each question gets one try. With 5 questions and
		// 3 right, the end text reads 答题 5 道，答对 3 道.
		position++;
		if (position < mQuestions.size()) {
			showQuestion();
		} else {
			questionNumber.setText("完成");
			questiontext.setText("答题 " + mQuestions.size() + " 道，答对 " + rightCount + " 道");
			for (Button b : answers) {
				b.setVisibility(View.GONE);
			}
		}
	}
}
