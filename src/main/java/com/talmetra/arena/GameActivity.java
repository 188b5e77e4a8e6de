/*
 * Runs one timed multiple-choice round for the subject whose ID arrives as an Intent extra.
 * Loading goes through QuestionController into loadQuestionHandler, and a successful reply with
 * enough questions shows the board and calls startGame. startGame shuffles the list, takes ten
 * questions and starts a one-second background timer. That timer only sends messages to the
 * main-thread handler, which moves the time bar or ends the round. Each answer button calls judge,
 * which scores by attempt count and advances through changeRunnable and the CHANGE_ITEM message.
 * The end dialogs either call resetGame then startGame for a fresh round, or close the activity.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.talmetra.arena.module.Question;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.widget.VerticalProgressBar;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {

	protected TextView questiontext;
	protected TextView questionNumber;
	protected TextView topButtonLeft;
	protected TextView title_bar;
	protected VerticalProgressBar timeProgress;
	protected ProgressBar pbar; // 加载动画
	protected LinearLayout questionBoard;
	protected Button aswA;
	protected Button aswB;
	protected Button aswC;
	protected Button aswD;

	/**
	 * Counts one-second timer ticks from 0 up to TOTALPROGRESS. It is read and incremented on the
	 * timer thread.
	 */
	private int progressBarValue = 0;
	/**
	 * Set once time runs out; it blocks the all-right dialog until resetGame clears it.
	 */
	private static boolean OVERTIME = false;
	/**
	 * Index of the current question in mGameData, from 0 to MAX_POSITION - 1.
	 */
	private int cPosition = 0;
	private int totalRight = 0;
	private Timer timer;
	private List<Question> mData; // 需要打擂的考题
	private int mAllScore = 0;
	private int CHANCE = 0; // 题目做题次数，根据不同次数积分不同
	private int MAX_CHANCE = 3; // 最大答题机会
	private int[] scores = { 10, 8, 5, 0 };// 对应上面重答次数所得积分值，次数越多，容错率越大，但所得积分越少
	private int subject_id = -1;
	// 常量信息
	private static final int NUMBER_DEFAULT = 0;
	private static final int POSITION_DEFAULT = 0;
	/**
	 * Serves both as the time bar maximum and as the tick count at which time runs out, so with
	 * the 1000 ms period a round lasts about 50 seconds.
	 */
	private static final int TOTALPROGRESS = 50;
	/**
	 * SETPROGRESS, TIMEOUT and CHANGE_ITEM are the Message.what codes handleMessage switches on,
	 * so they must stay distinct.
	 */
	private static final int SETPROGRESS = 2;
	private static final int TIMEOUT = 3;
	private static final int MAX_SCORE = 100; // 全部一次答对所得总分
	private static final int CHANGE_ITEM = 5;
	/**
	 * Matches the ten questions startGame draws; onSuccess also requires at least this many
	 * questions before a round can start.
	 */
	private static final int MAX_POSITION = 10;
	private static final int MAX_RIGHT_NUM = 10;

	private List<Question> mGameData; // 随机抽出的考题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_game_broad);
		initViews();
		init();
	}

	private void initViews() {
		questiontext = (TextView) findViewById(R.id.questiontext);
		questionNumber = (TextView) findViewById(R.id.questionNumber);
		topButtonLeft = (TextView) findViewById(R.id.topButtonLeft);
		title_bar = (TextView) findViewById(R.id.title_bar);
		timeProgress = (VerticalProgressBar) findViewById(R.id.timeProgress);
		pbar = (ProgressBar) findViewById(R.id.pbar);
		questionBoard = (LinearLayout) findViewById(R.id.questionBoard);

		aswA = (Button) findViewById(R.id.aswA);
		aswB = (Button) findViewById(R.id.aswB);
		aswC = (Button) findViewById(R.id.aswC);
		aswD = (Button) findViewById(R.id.aswD);

		aswA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswA();

			}
		});

		aswB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswB();
			}
		});

		aswC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswC();
			}
		});

		aswD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aswD();
			}
		});
	}

	void init() {
		// The sound player must be set up before judge plays the right and wrong sounds.
		SoundPlayer.init(this);
		title_bar.setVisibility(View.GONE);
		topButtonLeft.setVisibility(View.VISIBLE);
		topButtonLeft.setText("其他擂台");
		timeProgress.setMax(TOTALPROGRESS);

		// Without the extra the ID stays -1 and nothing is requested, so this class never makes
		// the question board visible.
		subject_id = getIntent().getIntExtra(
				ArenaMainActivity.LEITAI_SUBJECT_ID, -1);
		if (-1 != subject_id) {
			loadGameData(subject_id);
		}
	}

	/**
	 * Returns every counter to its start value and cancels the timer. A cancelled java.util.Timer
	 * cannot schedule again, which is why startGame always creates a new one.
	 */
	private void resetGame() {
		questionNumber.setText("");
		this.CHANCE = NUMBER_DEFAULT;
		this.mAllScore = NUMBER_DEFAULT;
		OVERTIME = false;
		progressBarValue = NUMBER_DEFAULT;
		totalRight = NUMBER_DEFAULT;
		cPosition = NUMBER_DEFAULT;

		if (null != timer) {
			timer.cancel();

		}
	}

	/**
	 * Runs on the main thread through CHANGE_ITEM. Resetting CHANCE gives the new question full
	 * value, scores[0].
	 */
	private void change() {
		CHANCE = 0;
		Question question = mGameData.get(cPosition);
		initItems(question);
	}

	private void initItems(Question mQuestion) {
		questiontext.setText(mQuestion.getQuestionDetail());
		aswA.setText("A." + mQuestion.getItemA());
		aswB.setText("B." + mQuestion.getItemB());
		aswC.setText("C." + mQuestion.getItemC());
		aswD.setText("D." + mQuestion.getItemD());
	}

	private void startGame() {
		// 先打散mData，每一次loaddata，都有一个随机序列的考题
		Collections.shuffle(mData);
		// 随机抽出10道题
		mGameData = mData.subList(0, 10);
		Question mQuestion = mGameData.get(POSITION_DEFAULT);
		initItems(mQuestion);
		System.out.println("size:" + mGameData.size());

		// Timer(true) runs its task on a daemon thread, so run must not touch views. It only sends
		// messages, and the handler applies them on the UI thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Progress values 0 through 49 go out at 0 to 49 seconds. At the 50-second tick
				// the counter equals TOTALPROGRESS, so TIMEOUT is sent instead.
				if (progressBarValue == TOTALPROGRESS) {
					handler.sendEmptyMessage(TIMEOUT);
				} else {
					Message message = Message.obtain();
					message.obj = progressBarValue;
					message.what = SETPROGRESS;
					handler.sendMessage(message);
					progressBarValue++;
				}

			}
		}, 0, 1000);

	}

	/**
	 * judge posts this runnable, which turns into a CHANGE_ITEM message. The next question is
	 * therefore drawn after the current click has been handled.
	 */
	private Runnable changeRunnable = new Runnable() {

		@Override
		public void run() {

			Message message = Message.obtain();
			message.what = CHANGE_ITEM;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETPROGRESS:
				int progress = (Integer) msg.obj;
				timeProgress.setProgress(progress);
				break;
			case TIMEOUT:
				// Stops further ticks before the dialog opens.
				timer.cancel();
				OVERTIME = true;
				showTimeOverDialog();
				break;
			case CHANGE_ITEM:
				change();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * The positive button resets the counters and starts a new shuffled round; the negative button
	 * closes the activity.
	 */
	public void showTimeOverDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示；");

		builder.setMessage("时间已到，不服再来？");
		builder.setPositiveButton("不服", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetGame();
				startGame();
			}
		});
		builder.setNegativeButton("服了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setCancelable(true);
		Dialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Cancelling first stops the clock while the player decides. This dialog cannot be dismissed
	 * with back, so one of its two buttons must be chosen.
	 */
	private void showGameOverDialog() {
		timer.cancel();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示：");

		builder.setMessage("您打擂成绩差强人意，是否再来");
		builder.setPositiveButton("再来", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetGame();
				startGame();
			}
		});
		builder.setNegativeButton("下回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setCancelable(false);
		Dialog dialog = builder.create();
		dialog.show();

	}

	private void showAllRightDialog() {
		// Once time has run out, the win dialog is not shown.
		if (!OVERTIME) {
			timer.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示：");
			builder.setMessage("好塞雷啊，你太棒了!");
			builder.setPositiveButton("承让承让",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							finish();

						}
					});

			builder.setCancelable(false);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Stops the ticks before leaving; nulling the field makes the check in onDestroy skip it.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (null != timer) {
			timer.cancel();
		}
		// Drops queued progress, timeout and change messages and any pending changeRunnable, so
		// none of them reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 拿到用户选择，并判断正确性
	 * 
	 * @param selecttag 用户所选选项（A、B、C、D）
	 */
	private void judge(String selecttag) {

		// CHANCE counts wrong tries on the current question and indexes scores. Example: one wrong
		// try then a right one adds scores[1] = 8. Three wrong tries push CHANCE to 3, which adds
		// scores[3] = 0 and moves on.
		Question mQuestion = mGameData.get(cPosition);
		String answer = mQuestion.getItemAnswer();
		boolean isright = answer.equals(selecttag);
		if (isright) {
			SoundPlayer.playsound(R.raw.arena_rightsounds);
			++totalRight;// 答对题数
			mAllScore += scores[CHANCE];
			// Below 9 more questions remain; a right answer on the tenth question ends the round.
			if (cPosition < (MAX_POSITION - 1)) {
				++cPosition;// 推进到下一题
				handler.post(changeRunnable);
			} else {
				// Only ten first-try answers reach MAX_SCORE. For example, nine at 10 plus one at
				// 8 gives 98, so the game-over dialog shows instead.
				if (totalRight >= MAX_RIGHT_NUM && mAllScore == MAX_SCORE) {
					showAllRightDialog();
				} else {
					showGameOverDialog();
				}

			}
		}

		else {
			SoundPlayer.playsound(R.raw.arena_wrongsound);
			CHANCE++;// 分情况判断，机会 1：10分，机会2：8分，机会3：5分，超过3次，则0分。
			if (CHANCE >= MAX_CHANCE) {
				mAllScore += scores[MAX_CHANCE];
				if (cPosition < (MAX_POSITION - 1)) {
					++cPosition;// 推进到下一题
					handler.post(changeRunnable);
				} else {
					showGameOverDialog();
				}
			}

		}
		// Runs after every answer and shows cPosition + 1. After a right first answer it reads 2,
		// and it stays at 10 once the last question has been answered.
		questionNumber.setText((cPosition + 1) + "");// 显示第几道
	}

	void aswA() {
		judge("A");
	}

	void aswB() {
		judge("B");
	}

	void aswC() {
		judge("C");
	}

	void aswD() {
		judge("D");
	}

	/**
	 * The request reports back to loadQuestionHandler, and the round starts only from its
	 * onSuccess.
	 */
	private void loadGameData(int subjectId) {
		QuestionController mQuesionController = new QuestionController();
		mQuesionController.fetchCDayQuestions(loadQuestionHandler, subjectId);

	}

	private AsyncHttpResponseHandler loadQuestionHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// The loading spinner stays visible from the start of the request until onFinish hides
			// it.
			pbar.setVisibility(View.VISIBLE);
			super.onStart();
		}

		@Override
		public void onFinish() {
			pbar.setVisibility(View.GONE);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			// Only status 200 with a parsed list of at least MAX_POSITION questions starts a round
			// and shows the question board.
			if (statusCode == 200) {
				// Each successful response replaces mData. A null or short result leaves the board
				// hidden and no round started.
				mData = QuestionDataUtil.parseQuestionList(content);
				if (null != mData && mData.size() >= MAX_POSITION) {
					questionBoard.setVisibility(View.VISIBLE);
					startGame();
				}
			}
		}

		@Override
		public void onSuccess(String content) {
		}

		// Failure only runs the base handling, so no round starts and the board stays hidden.
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	};

}
