/*
 * Runs a fill-in-the-blank drill on the text passed as POEM_BODY. The text is cut into lines, and
 * every distinct character of the whole poem forms the pool for the options. setQuestion blanks
 * one random character of the current line. It then gives the shared GrammarAdapter four shuffled
 * options and the right letter. mHandler, which the adapter receives, counts message 4 as right
 * and message 5 as wrong, advances the index, and 1.5 seconds later handles 6 to show the next
 * line. After the last line, the score and seconds go to ResultActivity, whose reply either
 * restarts the drill or finishes it.
 */
package net.talmetra.poem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.teldalor.singlechoice.ResultActivity;

import net.talmetra.grammar.GrammarAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The exercise of a poem (extra POEM_BODY): each line of the poem is shown with one character
 * missing, and the user picks it among four characters of the poem. After the last line the score
 * goes to ResultActivity.
 */
public class FillPoetryActivity extends Activity {
	/**
	 * Any run of Chinese or Western punctuation, quotes, book-title marks or white space ends a
	 * line.
	 */
	private static final String MARKS = "[，。？！；：、,.?!;:“”‘’《》\"\\s]+";
	private List<String> mLines;
	private List<String> mChars;
	private List<String> mList = new ArrayList<String>();
	private GrammarAdapter mAdapter;
	private TextView mQuestTV, mIndexTV;
	private Button mCorrectBtn, mErrorBtn;
	private Chronometer mTime;
	private int mCurrentIndex, mCorrectCount, mErrorCount;
	private long startTime;
	private Random mRandom = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_train);
		mLines = splitLines(getIntent().getStringExtra(PoetryActivity.POEM_BODY));
		mChars = new ArrayList<String>();
		// The pool holds each character once, in order of first appearance.
		for (String line : mLines) {
			for (int i = 0; i < line.length(); i++) {
				String c = line.substring(i, i + 1);
				if (!mChars.contains(c)) {
					mChars.add(c);
				}
			}
		}
		mCorrectBtn = (Button) findViewById(R.id.listen_correct_count);
		mErrorBtn = (Button) findViewById(R.id.listen_error_count);
		mTime = (Chronometer) findViewById(R.id.linsten_time_tv);
		mQuestTV = (TextView) findViewById(R.id.grammar_question);
		mIndexTV = (TextView) findViewById(R.id.index_tv);
		ListView listView = (ListView) findViewById(R.id.grammar_answer_list);
		mAdapter = new GrammarAdapter(this, mList, mHandler);
		listView.setAdapter(mAdapter);
		findViewById(R.id.grammar_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setQuestion();
		startTime = System.currentTimeMillis();
		mTime.start();
	}

	/** The lines of a poem: its text cut at punctuation and white space, lines of 2 or more characters. */
	static List<String> splitLines(String body) {
		// For example, "床前明月光，疑是地上霜。" yields two lines. A leading mark gives an empty first piece,
		// which the length check drops along with single characters; a null body gives no lines.
		List<String> lines = new ArrayList<String>();
		if (body != null) {
			for (String line : body.split(MARKS)) {
				if (line.length() >= 2) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	private void setQuestion() {
		// An empty poem ends the drill at once with score 0.
		if (mCurrentIndex == mLines.size()) {
			// The score is a truncated percent: 6 right out of 8 lines gives 600 / 8 = 75.
			int score = mLines.isEmpty() ? 0 : mCorrectCount * 100 / mLines.size();
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "国学-填字");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", (int) (System.currentTimeMillis() - startTime) / 1000);
			intent.putExtra("color", "#16C1A2");
			// The reply is handled in onActivityResult.
			startActivityForResult(intent, 55);
			mTime.stop();
			return;
		}
		String line = mLines.get(mCurrentIndex);
		int pos = mRandom.nextInt(line.length());
		String answer = line.substring(pos, pos + 1);
		mQuestTV.setText(line.substring(0, pos) + "（　）" + line.substring(pos + 1));
		// Removing the answer first keeps it from appearing twice. A poem with fewer than four
		// distinct characters gets fewer options.
		List<String> others = new ArrayList<String>(mChars);
		others.remove(answer);
		Collections.shuffle(others, mRandom);
		mList.clear();
		mList.add(answer);
		mList.addAll(others.subList(0, Math.min(3, others.size())));
		Collections.shuffle(mList, mRandom);
		mAdapter.notifyDataSetChanged();
		// The letter is the answer's position after the shuffle, so index 2 becomes "C".
		mAdapter.setAnswer(String.valueOf("ABCD".charAt(mList.indexOf(answer))));
		mAdapter.setCanTouch(true);
		mIndexTV.setText((mCurrentIndex + 1) + "/" + mLines.size());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Touch is blocked from the pick until the next question re-enables it, so a line is
			// scored once.
			mAdapter.setCanTouch(false);
			switch (msg.what) {
			case 4:
				mCorrectCount++;
				mCorrectBtn.setText(String.valueOf(mCorrectCount));
				break;
			case 5:
				mErrorCount++;
				mErrorBtn.setText(String.valueOf(mErrorCount));
				break;
			case 6:
				setQuestion();
				return;
			}
			// The index advances right after a pick, and the next line follows 1.5 seconds later
			// through message 6.
			mCurrentIndex++;
			sendEmptyMessageDelayed(6, 1500);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply carrying result_data 101 restarts the drill; a back press or any other
		// value closes the activity.
		if (data == null || data.getIntExtra("result_data", 0) != 101) {
			finish();
			return;
		}
		mCurrentIndex = 0;
		mCorrectCount = 0;
		mErrorCount = 0;
		mCorrectBtn.setText("0");
		mErrorBtn.setText("0");
		mTime.setBase(SystemClock.elapsedRealtime());
		mTime.start();
		startTime = System.currentTimeMillis();
		setQuestion();
	}

	@Override
	protected void onDestroy() {
		// This drops a pending next-question message so setQuestion does not run after destroy.
		mHandler.removeMessages(6);
		super.onDestroy();
	}
}
