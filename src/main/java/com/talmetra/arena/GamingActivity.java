/*
 * onCreate reads the subject, grade and semester from the intent and asks for questions.
 * loadHandler hands a non-empty list to startRound, which keeps at most ten, shows the first and
 * starts a chain of one-second ticks. Each tap goes through judge, which scores the try and moves
 * on through next. The last question or the fiftieth tick calls endRound, which sets over, stops
 * the ticks and submits, and topHandler opens the ranking when the answer is good.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetra.arena.MusicTools.SoundPlayer;
import com.talmetra.arena.controller.QuestionController;
import com.talmetra.arena.json.QuestionDataUtil;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.ListQuestionModule;
import com.talmetra.arena.module.ListTopModel;
import com.talmetra.arena.module.Question;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.tools.SharedUtils;
import com.talmetra.arena.tools.ToastUtil;
import com.talmetra.arena.widget.VerticalProgressBar;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * One round of a subject for the grade and semester picked in UserSelectActivity: up to ten of the
 * questions served for them, against one 50-second bar. A question scores 10, 8 or 5 by the try
 * that gets it right, 0 after three wrong tries. Score and time go to the server, and its ranking
 * is shown in UserTopActivity.
 */
public class GamingActivity extends Activity {
	private static final int ROUND = 10;
	private static final int TOTAL_TICKS = 50;
	private static final int MAX_CHANCE = 3;
	/**
	 * This is indexed by the count of wrong tries before the right one, and index MAX_CHANCE is
	 * used after three misses, so it needs MAX_CHANCE + 1 entries.
	 */
	private static final int[] SCORES = { 10, 8, 5, 0 };
	private static final int TICK = 1;

	private TextView questiontext;
	private TextView questionNumber;
	private VerticalProgressBar timeProgress;
	private ProgressBar pbar;
	private LinearLayout questionBoard;
	private Button[] answers;

	private ItemModel mItemModel;
	private int gradeId;
	private int volume;
	private List<Question> mGameData;
	private int cPosition;
	/**
	 * Wrong tries on the current question. showQuestion resets it, and it indexes SCORES.
	 */
	private int chance;
	private int score;
	private int ticks;
	private long startTime;
	/**
	 * Set only in endRound; judge and the tick handler both check it first, so endRound runs at
	 * most once.
	 */
	private boolean over;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_game_broad);
		SoundPlayer.init(this);
		questiontext = (TextView) findViewById(R.id.questiontext);
		questionNumber = (TextView) findViewById(R.id.questionNumber);
		timeProgress = (VerticalProgressBar) findViewById(R.id.timeProgress);
		pbar = (ProgressBar) findViewById(R.id.pbar);
		questionBoard = (LinearLayout) findViewById(R.id.questionBoard);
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
		// MenuFragment stores the ItemModel inside a Bundle under this same key, so it is
		// unwrapped in two steps.
		mItemModel = (ItemModel) getIntent().getBundleExtra(ArenaMainActivity.LEITAI_ITEM_MODEL)
				.get(ArenaMainActivity.LEITAI_ITEM_MODEL);
		gradeId = getIntent().getIntExtra(ArenaMainActivity.LEITAI_GRADE_ID, -1);
		volume = getIntent().getIntExtra(ArenaMainActivity.LEITAI_LEMETER_ID, 0);
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		((TextView) findViewById(R.id.topButtonLeft)).setText(mItemModel.getSubjectName());
		// The bar counts elapsed ticks, so it fills as the 50 seconds run out.
		timeProgress.setMax(TOTAL_TICKS);
		new QuestionController().fetchQuestions(loadHandler, mItemModel.getSubjectID(), gradeId, volume);
	}

	private AsyncHttpResponseHandler loadHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			pbar.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A status other than 200, or a parse that gives null, is handled like an empty list.
			ListQuestionModule module = statusCode == 200 ? QuestionDataUtil.parseListQuestionModule(content) : null;
			if (module != null && module.errorCode == 0 && module.getmList() != null && !module.getmList().isEmpty()) {
				startRound(module.getmList());
			} else {
				ToastUtil.showShort(GamingActivity.this, "暂无题目");
				finish();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			ToastUtil.showShort(GamingActivity.this, "加载失败！");
			finish();
		}
	};

	/** The 50 one-second ticks of the round's bar; the last one ends the round. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A tick may already be queued when the round ends, so ticks are dropped once over is
			// set.
			if (msg.what == TICK && !over) {
				ticks++;
				timeProgress.setProgress(ticks);
				// The fiftieth tick, about 50 seconds after startRound, ends the round. Otherwise
				// one new tick is posted, so only one is ever pending.
				if (ticks >= TOTAL_TICKS) {
					endRound();
				} else {
					sendEmptyMessageDelayed(TICK, 1000);
				}
			}
		}
	};

	private void startRound(List<Question> all) {
		// The server's list is shuffled in place and its first ten are kept; with 4 questions all
		// 4 are used.
		Collections.shuffle(all);
		mGameData = all.subList(0, Math.min(ROUND, all.size()));
		questionBoard.setVisibility(View.VISIBLE);
		startTime = System.currentTimeMillis();
		showQuestion(0);
		handler.sendEmptyMessageDelayed(TICK, 1000);
	}

	private void showQuestion(int position) {
		cPosition = position;
		chance = 0;
		Question q = mGameData.get(position);
		questionNumber.setText((position + 1) + "/" + mGameData.size());
		questiontext.setText(q.getContent());
		answers[0].setText("A." + q.getItemA());
		answers[1].setText("B." + q.getItemB());
		answers[2].setText("C." + q.getItemC());
		answers[3].setText("D." + q.getItemD());
	}

	private void judge(String letter) {
		if (over || mGameData == null) {
			return;
		}
		if (letter.equals(mGameData.get(cPosition).getItemAnswer())) {
			SoundPlayer.playsound(R.raw.arena_rightsounds);
			// chance is 0, 1 or 2 here, so a right answer on the first, second or third try adds
			// 10, 8 or 5.
			score += SCORES[chance];
			next();
		} else {
			SoundPlayer.playsound(R.raw.arena_wrongsound);
			chance++;
			// The third miss adds SCORES[3], which is 0, and moves on without showing the answer.
			if (chance >= MAX_CHANCE) {
				score += SCORES[MAX_CHANCE];
				next();
			}
		}
	}

	private void next() {
		if (cPosition < mGameData.size() - 1) {
			showQuestion(cPosition + 1);
		} else {
			endRound();
		}
	}

	/** Hands in the score and the time taken; the answer is the ranking to show. */
	private void endRound() {
		over = true;
		handler.removeMessages(TICK);
		// Time is wall-clock milliseconds since startRound, so a round ended by the timer reports
		// about 50000.
		new QuestionController().submitScore(topHandler, SharedUtils.getUserID(this), mItemModel.getSubjectID(), gradeId,
				volume, score, System.currentTimeMillis() - startTime);
	}

	private AsyncHttpResponseHandler topHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			ListTopModel top = statusCode == 200 ? QuestionDataUtil.parseListTopModel(content) : null;
			// Only a parsed answer with errorCode 0 and a list opens the ranking. Otherwise the
			// screen stays with over set, so taps no longer count.
			if (top != null && top.errorCode == 0 && top.getmList() != null) {
				Intent intent = new Intent(GamingActivity.this, UserTopActivity.class);
				intent.putExtra(UserTopActivity.LEITAI_TOP_MODELS, top);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.showShort(GamingActivity.this, "提交失败！");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			ToastUtil.showShort(GamingActivity.this, "提交失败！");
		}
	};

	@Override
	protected void onDestroy() {
		// Removes a queued tick so the handler does not touch the views after destroy.
		handler.removeMessages(TICK);
		super.onDestroy();
	}
}
