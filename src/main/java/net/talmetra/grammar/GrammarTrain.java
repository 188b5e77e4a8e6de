/*
 * Runs a timed multiple-choice quiz over the exercises of the Grammar passed in by
 * GrammarActivity. setList shows the exercise at mCurrentIndex through the shared list and
 * GrammarAdapter. A tap comes back as message 4 or 5, which plays a sound and an animation,
 * updates the counters and advances the index. Message 6 follows three seconds later, hides the
 * animation and shows the next exercise. Once the index reaches the exercise count, the score and
 * elapsed seconds go to ResultActivity, whose reply restarts the round or closes the screen.
 */
package net.talmetra.grammar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.game.utils.SoundPlayer;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talmetra.grammar.model.Excise;
import net.talmetra.grammar.model.Grammar;

public class GrammarTrain extends Activity {
	private List<String> mList;
	private GrammarAdapter mAdapter;
	private Button mCorrectBtn;
	private int mErrorCount;
	private int mCorrectCount;
	private Button mErrorBtn;
	private Chronometer mTime;
	private TextView mQuestTV;
	private TextView mIndexTV;
	private ListView mListView;
	private Excise mExcise;
	/**
	 * Advanced on each scored tap; it equals the exercise count once all exercises are answered.
	 */
	private int mCurrentIndex;
	private Grammar mGrammar;
	private List<Excise> mExcises;
	/**
	 * Wall-clock start of the round in milliseconds, used for the reported time; the Chronometer
	 * only displays time.
	 */
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_train);
		initData();
		mCorrectBtn = (Button) findViewById(R.id.listen_correct_count);
		mErrorBtn = (Button) findViewById(R.id.listen_error_count);
		mTime = (Chronometer) findViewById(R.id.linsten_time_tv);
		mQuestTV = (TextView) findViewById(R.id.grammar_question);
		mIndexTV = (TextView) findViewById(R.id.index_tv);
		mListView = (ListView) findViewById(R.id.grammar_answer_list);
		mAdapter = new GrammarAdapter(this, mList,mHandler);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.grammar_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageView = (ImageView) findViewById(R.id.img_anim);
		player = new XuebanPlayer(this);
		setList();
		startTime();
	}

	private void initData() {
		mList = new ArrayList<String>();
		mGrammar = (Grammar) getIntent().getSerializableExtra("grammar");
		// The intent must carry a "grammar" extra, and its exercise list becomes the quiz.
		mExcises = mGrammar.getExcise();
	}


	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Taps are disabled on every message, including 6; setList enables them again for the
			// next question.
			mAdapter.setCanTouch(false);
			switch (msg.what) {
			case 4:
				// 正确
				player.playById(R.raw.pj1);
				startAnim(1);
				mCorrectCount++;
				mCurrentIndex++;
				mCorrectBtn.setText(mCorrectCount + "");

				// The animation keeps looping until this delayed message 6 stops it and moves on.
				mHandler.sendEmptyMessageDelayed(6, 3000);
				break;
			case 5:
				// 错误
				player.playById(R.raw.pj2);
				startAnim(3);
				mErrorCount++;
				mCurrentIndex++;
				mErrorBtn.setText(mErrorCount + "");

				mHandler.sendEmptyMessageDelayed(6, 3000);
				break;
			case 6:
				stopAnim();
				setList();
				break;
			}
		}
	};

	private void setList() {
		if (mCurrentIndex == mExcises.size()) {
			// Percentage correct, truncated: 3 correct and 1 wrong gives 3/4*100 = 75.
			int train_score = (int) (((float) mCorrectCount / ((float) mCorrectCount + (float) mErrorCount)) * 100);

			Intent intent = new Intent(GrammarTrain.this, ResultActivity.class);
			// The cast applies to the millisecond difference before the integer division, so 12345
			// ms becomes 12 seconds.
			int train_time = (int) (System.currentTimeMillis() - startTime) / 1000;
			intent.putExtra("train_title", "英语-语法");
			intent.putExtra("train_score", train_score);
			intent.putExtra("train_time", train_time);
			intent.putExtra("color", "#16C1A2");
			startActivityForResult(intent, 55);
			mTime.stop();
		} else {
			mExcise = mExcises.get(mCurrentIndex);
			if (mExcise != null) {
				mQuestTV.setText(mExcise.getTitle());
				mList.clear();
				mList.add(mExcise.getItemA());
				mList.add(mExcise.getItemB());
				mList.add(mExcise.getItemC());
				mList.add(mExcise.getItemD());
				// The adapter holds mList, so this refreshes the four options. setAnswer must come
				// after the list is filled because it reads option text by index.
				mAdapter.notifyDataSetChanged();
				mAdapter.setAnswer(mExcise.getItemAnswer());
				mAdapter.setCanTouch(true);
				mIndexTV.setText((mCurrentIndex + 1) + "/" + mExcises.size());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data, this screen closes too; the request code is not checked.
		if (data == null) {
			finish();
			return;
		}
		// 101 resets the counters, index and chronometer and starts again; 102 closes the screen;
		// any other value leaves it as it is.
		int result = data.getIntExtra("result_data", 0);
		switch (result) {
		case 101: {
			mCorrectCount = 0;
			mErrorCount = 0;
			mCurrentIndex = 0;
			mCorrectBtn.setText("0");
			mErrorBtn.setText("0");
			mTime.setBase(SystemClock.elapsedRealtime());
			setList();
			startTime();
		}
			break;
		case 102: {
			finish();
		}
			break;
		}
	}

	private void startTime() {
		startTime = System.currentTimeMillis();
		mTime.setText("0");
		mTime.start();
	}

	// 正确和错误的动画
	private AnimationDrawable ratingAnim;
	private XuebanPlayer player;

	/**
	 * Below 2 picks the good animation, 2 the well one, and above 2 the bad one; the handler
	 * passes 1 for correct and 3 for wrong.
	 */
	private void startAnim(int StarCount) {
		int id = R.anim.xueban_well;
		if (StarCount > 2) {
			id = R.anim.xueban_bad;
		} else if (StarCount < 2) {
			id = R.anim.xueban_good;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(id);
		ratingAnim = (AnimationDrawable) imageView.getDrawable();
		ratingAnim.setOneShot(false);
		ratingAnim.start();
	}

	private void stopAnim() {
		if (ratingAnim != null && imageView != null) {
			ratingAnim.stop();
			imageView.setVisibility(View.GONE);
		}
	}

	private ImageView imageView;

	@Override
	protected void onStart() {
		super.onStart();
		SoundPlayer.init(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.Releasesoundplayer();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending message 6 so that setList does not run after destruction.
		mHandler.removeMessages(6);
		super.onDestroy();
	}

}
