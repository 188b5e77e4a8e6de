/*
 * Shows a row of characters from a string resource, and tapping one asks the dictionary servlet
 * for its entry. showWord then resets the stroke count, shows the first frame and plays the
 * character's sound. Previous and next move stroke between 0 and the entry's stroke count, and
 * showStroke maps that count to a frame image. A progress dialog covers each request from load
 * until the handler finishes.
 */
package com.norsario.ui.act;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.ZhWord;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 汉字笔画: the child picks a character and builds it stroke by stroke. The character's entry
 * comes from the dictionary servlet (as in the scanner's Word screen); its stroke frames are
 * png/1.png (no stroke yet) to png/(bihua+1).png (the whole character) in the entry's folder.
 */
public class ActWordAdd extends BaseActivity implements View.OnClickListener {
	private static final String URL = "http://api.example:8080/ilesson-service/WordServlet";
	private static final String FRAME_HOST = "http://media.example/app-service";
	private static final String SOUND_HOST = "http://cdn.example/ilesson-service";
	private static final int DIALOG_PROGRESS = 1;
	private LinearLayout wordsContainer;
	private TextView pinyinText, strokeText;
	private ImageView image;
	private TextView current;
	/**
	 * Null when nothing has loaded or the lookup failed; onClick then ignores every button but
	 * back.
	 */
	private ZhWord word;
	/** The strokes drawn so far, 0 to word.getBihua(). */
	private int stroke;
	private XuebanPlayer mPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_word_add);
		String title = getIntent().getStringExtra("type_title");
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? "汉字笔画" : title);
		wordsContainer = (LinearLayout) findViewById(R.id.words_container);
		pinyinText = (TextView) findViewById(R.id.word_pinyin);
		strokeText = (TextView) findViewById(R.id.word_stroke);
		image = (ImageView) findViewById(R.id.word_image);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.pre).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.word_btn_read).setOnClickListener(this);
		mPlayer = new XuebanPlayer(this);
		// Adds one 64 dp cell per character of the string, and tapping a cell selects its
		// character.
		String words = getString(R.string.word_add_words);
		for (int i = 0; i < words.length(); i++) {
			TextView cell = new TextView(this);
			cell.setText(words.substring(i, i + 1));
			cell.setTextSize(36);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.DKGRAY);
			cell.setLayoutParams(new LinearLayout.LayoutParams(Tools.dip2px(this, 64), Tools.dip2px(this, 64)));
			cell.setOnClickListener(wordClicked);
			wordsContainer.addView(cell);
		}
		// Selects the first cell right away so a character loads when the screen opens.
		wordClicked.onClick(wordsContainer.getChildAt(0));
	}

	private final View.OnClickListener wordClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one cell is red at a time: the previous choice goes back to gray.
			if (current != null) {
				current.setTextColor(Color.DKGRAY);
			}
			current = (TextView) v;
			current.setTextColor(Color.RED);
			load(current.getText().toString());
		}
	};

	private void load(String ch) {
		// DIALOG_PROGRESS is 1, the id for which BaseActivity's onCreateDialog builds the progress
		// dialog.
		showDialog(DIALOG_PROGRESS);
		RequestParams params = new RequestParams();
		params.put("oprator", "4");
		params.put("word", ch);
		BaseHttp.client().get(URL, params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			ArrayList<ZhWord> list = null;
			try {
				// The reply is a JSON array of entries, of which only the first is used. A parse
				// error leaves list null and is handled like an empty reply, as a character
				// missing from the dictionary.
				list = new Gson().fromJson(content, new TypeToken<ArrayList<ZhWord>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (list == null || list.isEmpty()) {
				showWord(null);
				Tools.showToastShort(ActWordAdd.this, "字库暂时没有这个字！");
			} else {
				showWord(list.get(0));
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			Tools.showToastShort(ActWordAdd.this, "加载失败！");
			super.onFailure(error);
		}

		@Override
		public void onFinish() {
			// The dialog is closed here rather than in onSuccess or onFailure.
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}
	};

	private void showWord(ZhWord w) {
		word = w;
		stroke = 0;
		// A missing entry blanks the pinyin, stroke text and image and leaves stroke at 0.
		if (w == null) {
			pinyinText.setText("");
			strokeText.setText("");
			image.setImageDrawable(null);
			return;
		}
		pinyinText.setText(w.getPinyin());
		showStroke();
		read();
	}

	private void showStroke() {
		// The frame number is stroke + 1. For a 5-stroke character, stroke 0 shows png/1.png, the
		// empty frame, and stroke 5 shows png/6.png, the whole character.
		strokeText.setText(stroke == 0 ? "共" + word.getBihua() + "笔，点“下一笔”开始写"
				: "第" + stroke + "笔 / 共" + word.getBihua() + "笔");
		ImageLoader.getInstance().displayImage(
				FRAME_HOST + Tools.handerUrl(word.getDir()) + "png/" + (stroke + 1) + ".png", image);
	}

	private void read() {
		String sound = word.getSound();
		if (TextUtils.isEmpty(sound)) {
			// Entries without their own sound file fall back to "sound.mp3" in the same folder.
			sound = "sound.mp3";
		}
		mPlayer.playOnline(SOUND_HOST + word.getDir() + sound, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		if (word == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.pre:
				// Going back stops at 0 and going forward stops at the stroke count; past that, a
				// further tap only shows praise.
				if (stroke > 0) {
					stroke--;
					showStroke();
				}
				break;
			case R.id.next:
				if (stroke < word.getBihua()) {
					stroke++;
					showStroke();
				} else {
					Tools.showToastShort(this, "写完啦，真棒！");
				}
				break;
			case R.id.word_btn_read:
				read();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any sound still playing when the screen closes.
		mPlayer.stop();
		super.onDestroy();
	}
}
