/*
 * Shows a finished run's title, score and time, read from the starting Intent, in a ResultView,
 * and reports the user's next step back to the caller. Retry and exit each set RESULT_OK with
 * RESULT_DATA holding TRAIN_AGAIN or TRAIN_EIXT, then finish. SingleChoice reads that code in
 * onActivityResult.
 */
package com.teldalor.singlechoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ResultActivity extends Activity implements ResultView.OnResultListener {
	// 再来一题
	public static final int TRAIN_AGAIN = 101;
	// 退出
	public static final int TRAIN_EIXT = 102;
	// 分享
	public static final int TRAIN_SHARE = 100;

	public static final String RESULT_DATA = "result_data";

	public static final String RESULT_COLOR = "color";
	public static final String ACTION_AGAIN = "action_again";
	public static final String ACTION_EIXT = "action_eixt";
    public static final String TRAIN_TITLE="train_title";
	public static final String TRAIN_SCORE = "train_score";
	public static final String TRAIN_TIME = "train_time";

	private ResultView mResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_result);
		mResultView = (ResultView) findViewById(R.id.listen_resultview);
		Intent intent = getIntent();
		String tittle=intent.getStringExtra(TRAIN_TITLE);
		// A missing score or time defaults to 0.
		int score = intent.getIntExtra(TRAIN_SCORE, 0);
		int time = intent.getIntExtra(TRAIN_TIME, 0);
		String color = intent.getStringExtra(RESULT_COLOR);
		// Color.parseColor cannot parse a null or empty string, so the default background stays
		// unless a color is passed.
		if (!TextUtils.isEmpty(color)) {
			mResultView.setBgColor(color);
		}
		mResultView.setTittle(tittle);
		mResultView.setScore(score);
		// Turns the score into a "beat N% of students" line using the formula in
		// ResultView.setResult.
		mResultView.setResult(score, time);
		mResultView.setOnResultLinstener(this);
	}

	@Override
	public void OnShare() {

	}

	@Override
	public void OnAgain() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_DATA, TRAIN_AGAIN);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void OnExit() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_DATA, TRAIN_EIXT);
		setResult(RESULT_OK, intent);
		finish();
	}

}
