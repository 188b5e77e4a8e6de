/*
 * Runs one unit of four-option questions fetched over HTTP and parsed with Gson. It then hands the
 * score and time to ResultActivity and restarts or closes based on the result code. TrainAdapter
 * reports each tap as a Handler message, and the Handler updates the counters, then posts
 * SHOW_LIST after 3 seconds. setList then shows the next question or, after the last one, the
 * results. mList is shared with the adapter: setList refills it in place and re-arms touch for
 * each question.
 */
package com.teldalor.singlechoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.teldalor.model.SingleChoiceBook;
import com.teldalor.model.SingleChoiceTrain;
import com.teldalor.model.SingleChoiceUnit;
import com.teldalor.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class SingleChoice extends Activity {
	private TextView mIndexTV;
	private Button mCorrectBtn;
	private Button mErrorBtn;
	private TextView mQuestTV;
	private ListView mListView;
	private Chronometer mTime;
	private List<SingleChoiceTrain> mExcises;
	private SingleChoiceUnit mUint;
	private List<String> mList;
	private SingleChoiceTrain mExcise;
	private int mCorrectCount;
	private int mErrorCount;
	private int mCurrentIndex;
	private TrainAdapter mAdapter;
	private long mStart;
	private int index;
	private int mTrainTime;
	private RequestQueue mRequestQueue;

	public LayoutAnimationController controller;
	public Animation animation;

	public static final int SELECT_CORRECT = 10;
	public static final int SELECT_ERROR = 11;
	public static final int SHOW_LIST = 12;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Touch is disabled for every message, including SHOW_LIST. setList turns it back on
			// only when it shows a new question.
			mAdapter.setCanTouch(false);
			
			switch (msg.what) {
			case SELECT_CORRECT:
				 SoundPlayer.playsound(R.raw.get_achievement);
				mCorrectCount++;
				mCurrentIndex++;
				mCorrectBtn.setText("" + mCorrectCount);
				// The 3-second delay keeps the correct or wrong highlight visible before the next
				// question replaces it.
				mHandler.sendEmptyMessageDelayed(SHOW_LIST, 3000);
				break;
			case SELECT_ERROR:
				 SoundPlayer.playsound(R.raw.failure);
				mErrorCount++;
				mCurrentIndex++;
				mErrorBtn.setText("" + mErrorCount);
				mHandler.sendEmptyMessageDelayed(SHOW_LIST, 3000);
				break;
			case SHOW_LIST:
				setList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlechoice);
		// Volley delivers responses on the main thread after onCreate returns, so the views found
		// below are set before loadSucess uses them. initData must still come first, because it
		// creates mList for the adapter.
		initData();
		mCorrectBtn = (Button) findViewById(R.id.listen_correct_count);
		mErrorBtn = (Button) findViewById(R.id.listen_error_count);
		mTime = (Chronometer) findViewById(R.id.linsten_time_tv);
		mQuestTV = (TextView) findViewById(R.id.grammar_question);
		mListView = (ListView) findViewById(R.id.grammar_answer_list);
		mIndexTV = (TextView) findViewById(R.id.index_tv);
		// The adapter keeps this same list, so setList's clear-and-add plus notifyDataSetChanged
		// is enough to show new options.
		mAdapter = new TrainAdapter(this, mList, mHandler);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.grammar_back_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// Scales each row from zero width and 10% height to full size over 150 ms. A delay of 1
		// starts each row one full duration after the one before.
		animation = new ScaleAnimation(0.0f, 1.0f, 0.1f, 1.0f);
		animation.setDuration(150);
		controller = new LayoutAnimationController(animation, 1);
	}

	private void initData() {

		mList = new ArrayList<String>();
		// With no extras, book 1 and unit index 0 are used.
		int id = getIntent().getIntExtra("id", 1);// 图书ID
		index = getIntent().getIntExtra("index", 0);// 单元ID
		String url = "http://quiz.example:8080/service/SingleChoiceServlet?id="
				+ id;
		// Id 1 is DIALOG_LONDING, so onCreateDialog builds the loading dialog.
		showDialog(1, null);
		requestMenu(url);

	}

	private void requestMenu(String url) {
		StringRequest menuWordRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							SingleChoiceBook book = new Gson().fromJson(result,
									SingleChoiceBook.class);

							// Gson returns null for an empty body. Either a null book or error
							// code 1 counts as a failed load.
							if (book == null || 1 == book.getErrorCode()) {
								showError();
								removeDialog(1);
							} else {
								loadSucess(book);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						removeDialog(1);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error);
						showError();
						removeDialog(1);
					}
				});

		// The queue is created once and reused, and onDestroy stops it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		mRequestQueue.add(menuWordRequest);
	}

	private void loadSucess(SingleChoiceBook book) {
		List<SingleChoiceUnit> list = book.getList();
		// Takes the first unit whose index matches. If none matches on the first load, mUint is
		// null and getList throws, which the catch in onResponse absorbs.
		for (SingleChoiceUnit singleChoiceUnit : list) {
			if (singleChoiceUnit.getUnitIndex() == index) {
				this.mUint = singleChoiceUnit;
				break;
			}
		}
		this.mExcises = mUint.getList();
		// An empty unit shows the error toast and never starts the timer, so setList is not
		// reached with zero questions.
		if (mExcises.isEmpty()) {
			showError();
		} else {
			setList();
			startTime();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	private static final int DIALOG_LONDING = 1;

	private Dialog makeLoadingDialog() {
		Dialog m_dialog = new Dialog(this, R.style.dialog_no_background);
		View pdView = getLayoutInflater().inflate(
				R.layout.singlechoice_progress_dialog, null);
		((TextView) pdView.findViewById(R.id.dialog_text)).setText("正在加载...");
		m_dialog.setContentView(pdView);
		return m_dialog;

	}

	private void showError() {
		Toast.makeText(this, "加载失败！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Reaching the end of the list opens the results. For example, 7 correct and 3 wrong give
	 * 7/10.0*100 = 70. Time is whole seconds since startTime, truncated. Request code 55 is not
	 * checked when the result comes back.
	 */
	private void setList() {
		if (mCurrentIndex == mExcises.size()) {
			int time = (int) ((System.currentTimeMillis() - mStart) / 1000);
			float f = (float) (mCorrectCount + mErrorCount);
			int score = (int) ((mCorrectCount / f) * 100);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra(ResultActivity.TRAIN_TITLE, "单项选择");
			intent.putExtra(ResultActivity.TRAIN_SCORE, score);
			intent.putExtra(ResultActivity.TRAIN_TIME, time);
			intent.putExtra(ResultActivity.RESULT_COLOR, "#16C1A2");
			startActivityForResult(intent, 55);
			mTime.stop();
		} else {
			mExcise = mExcises.get(mCurrentIndex);

			if (mExcise != null) {
				mQuestTV.setText(mExcise.getQuestion());
				mList.clear();
				mList.add(mExcise.getItemA());
				mList.add(mExcise.getItemB());
				mList.add(mExcise.getItemC());
				mList.add(mExcise.getItemD());
				mAdapter.notifyDataSetChanged();
				mListView.setLayoutAnimation(controller);
				// setAnswer maps the answer letter to option text through mList, so it must run
				// after the four options are added.
				mAdapter.setAnswer(mExcise.getAnswer());
				mAdapter.setCanTouch(true);
				// The shown position is 1-based, so index 0 of 10 reads "1/10".
				mIndexTV.setText((mCurrentIndex + 1) + "/" + mExcises.size());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No result data, as when the result screen is left with back, closes this screen too.
		if (data == null) {
			finish();
		} else {
			int type = data.getIntExtra(ResultActivity.RESULT_DATA, 0);
			switch (type) {
			case ResultActivity.TRAIN_AGAIN:
				mCorrectCount = 0;
				mErrorCount = 0;
				mCurrentIndex = 0;
				mCorrectBtn.setText("0");
				mErrorBtn.setText("0");
				// Resetting the base restarts the Chronometer's display at zero. startTime then
				// resets mStart, which is used for the reported time.
				mTime.setBase(SystemClock.elapsedRealtime());
				setList();
				startTime();
				break;
			case ResultActivity.TRAIN_EIXT:
				finish();
				break;
			default:
				break;
			}
		}

	}

	private void startTime() {
		mTime.start();
		mStart = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sound resources follow the visible lifetime, created in onStart and released in onStop.
		SoundPlayer.init(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.Releasesoundplayer();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending SHOW_LIST so setList cannot run after the Activity is destroyed.
		mHandler.removeMessages(SHOW_LIST);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

}
