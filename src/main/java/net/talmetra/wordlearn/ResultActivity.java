/*
 * Shows the current word's spelling, getChinese text, soundmark with word type, and example with
 * its translation, next to the spelling the learner submitted, and marks the submission correct or
 * wrong. The submission arrives as the "submit_word" extra, and the word comes from
 * FlashWordMainActivity.mCurrentWord, which must already be set. Buttons replay the word, open the
 * menu, go back, or start FlashWordMainActivity again.
 */
package net.talmetra.wordlearn;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.wordlearn.model.Word;

/**
 * 结果页面
 */
public class ResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_word_result);
		initWidget();
	}

	/**
	 * Starts FlashWordMainActivity with i as its "index" extra; this screen stays on the back
	 * stack beneath it.
	 */
	private void LearnNewWord(int i) {
		Intent intent = new Intent(this, FlashWordMainActivity.class);
		intent.putExtra("index", i);
		startActivity(intent);

	}

	@Override
	public void initWidget() {

		Word word = FlashWordMainActivity.mCurrentWord;
		findViewById(R.id.btn_result_look_word_menu).setOnClickListener(this);
		findViewById(R.id.btn_listen).setOnClickListener(this);
		findViewById(R.id.btn_result_retry).setOnClickListener(this);
		findViewById(R.id.btn_result_next).setOnClickListener(this);

		TextView submitTV = (TextView) findViewById(R.id.tv_submit_word);
		TextView resultTV = (TextView) findViewById(R.id.tv_result);
		TextView wordTV = (TextView) findViewById(R.id.tv_result_word);
		TextView chiTV = (TextView) findViewById(R.id.tv_result_explain);
		TextView soundTV = (TextView) findViewById(R.id.tv_result_soundmark);
		TextView exampleTV = (TextView) findViewById(R.id.tv_result_example);
		TextView exampleExplainTV = (TextView) findViewById(R.id.tv_result_example_plain);

		// null when the extra is missing.
		String submitWord = getIntent().getStringExtra("submit_word");
		submitTV.setText(submitWord);
		wordTV.setText(word.getWord());
		chiTV.setText(word.getChinese());
		soundTV.setText(word.getSoundmark() + " " + word.getType());
		exampleTV.setText(word.getExample());
		exampleExplainTV.setText(word.getTranslation());

		// The comparison is exact and case-sensitive, so a null or differently cased submission,
		// e.g. "Apple" for "apple", is marked wrong.
		if (submitWord != null && submitWord.equals(word.getWord())) {
			resultTV.setTextColor(Color.parseColor("#FF019C58"));
			resultTV.setText(getString(R.string.result_correct));
		} else {
			resultTV.setTextColor(Color.RED);
			resultTV.setText(getString(R.string.result_wrong));
		}

	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_result_look_word_menu:
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_listen:
			mPlayer.playUrl(FlashWordMainActivity.mCurrentWord.getVoice(), false);
			break;
		case R.id.btn_result_retry:

			// Closing this screen returns to the activity beneath it, which is the spelling screen
			// when that screen opened this one.
			finish();
			break;
		case R.id.btn_result_next:
			// Passes -1 as the "index" extra.
			LearnNewWord(-1);
			break;
		default:
			break;
		}
	}
}
