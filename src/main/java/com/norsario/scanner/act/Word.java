/*
 * Shows a row of characters, each as a WordView, and the details of one selected character. The
 * characters come from the word extra or, without it, from a background fetch of the url extra. A
 * call to load fetches one character's details off the UI thread; the Handler passes the result to
 * londSuccess after 1.5 s, which builds one pinyin button per entry, and each button fills the
 * detail text fields and plays that entry's sound. setCurrent tracks the highlighted WordView,
 * which the read button passes to ReadWord. Nine seconds after each resume, the first character is
 * selected if none was chosen, and onStop drops all pending messages.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.model.ZhWord;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.WordImageView;
import com.norsario.scanner.view.WordView;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Word extends Activity {
	private static final int DIALOG_LONDING = 1;
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILED = 2;
	private static final int LOAD_WORD = 3;
	private static final int LOAD_FIRST = 4;
	private WordView current;
	private ArrayList<ZhWord> zhWords;
	private View word_bottom;
	private LinearLayout wordsContainer, word_pinyin_container;
	private TextView bushou, jiegou, bihua, zuci, zaoju;
	private WordImageView image;
	private String[] words;
	private String url;
	private XuebanPlayer mPlayer;
	/**
	 * Set once setCurrent runs, so the delayed LOAD_FIRST selection no longer replaces the user's
	 * choice.
	 */
	private boolean flag_clicked = false;
	/**
	 * True between onStop and the next onStart; a LOAD_SUCCESS handled in that window is dropped.
	 */
	private boolean stopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_word);
		setupView();
		url = getIntent().getStringExtra("url");
		String word = getIntent().getStringExtra("word");
		// A non-empty word extra is shown at once; otherwise the characters arrive from the url
		// response through LOAD_WORD.
		if (word != null && !"".equals(word)) {
			loadWordOver(word);
		} else {
			showDialog(DIALOG_LONDING, null);
			loadWord();
		}
		mPlayer = new XuebanPlayer(this);
	}

	private void loadWordOver(String word) {
		if (word != null && !"".equals(word)) {
			// Spaces are removed first, then each char becomes one entry, so "a b" gives {"a",
			// "b"}. A null or empty word leaves words unchanged.
			word = word.replaceAll(" ", "");
			// every character becomes a separate word
			words = new String[word.length()];
			for (int i = 0; i < word.length(); i++) {
				words[i] = word.substring(i, i + 1);
			}
		}
		loadWords();
	}

	private void setupView() {
		findViewById(R.id.word_back).setOnClickListener(click);
		findViewById(com.norsario.xueban.R.id.word_btn_read).setOnClickListener(click);
		wordsContainer = (LinearLayout) findViewById(R.id.words_container);
		int screenWidth = Tools.getScreenWidth(this);
		word_pinyin_container = (LinearLayout) findViewById(R.id.word_pinyin_container);
		wordsContainer.setMinimumWidth(screenWidth);
		word_pinyin_container.setMinimumWidth(screenWidth);
		bushou = (TextView) findViewById(R.id.word_bushou);
		jiegou = (TextView) findViewById(R.id.word_jiegou);
		bihua = (TextView) findViewById(R.id.word_bihua);
		zuci = (TextView) findViewById(R.id.word_zuci);
		zaoju = (TextView) findViewById(R.id.word_zaoju);
		image = (WordImageView) findViewById(R.id.word_image_view);
		word_bottom = findViewById(R.id.word_bottom);
	}

	/**
	 * Appends one WordView per entry and keeps any children already in the container.
	 */
	private void loadWords() {
		if (words == null || words.length <= 0)
			return;
		for (int i = 0; i < words.length; i++) {
			WordView wordview = new WordView(this);
			wordview.setText(words[i]);
			wordsContainer.addView(wordview);
		}
	}

	/**
	 * Moves the selection highlight to wordView, unselecting the previous one first.
	 */
	public void setCurrent(WordView wordView) {
		flag_clicked = true;
		if (current != null) {
			current.setSelected(false);
		}
		current = wordView;
		current.setSelected(true);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.word_back:
				finish();
				break;
			case com.norsario.xueban.R.id.word_btn_read:
				String word;
				// Uses the selected WordView's text, else the first character; with neither,
				// nothing opens.
				if (current != null && current.txt != null) {
					word = current.txt;
				} else if (words == null || words.length <= 0) {
					break;
				} else {
					word = words[0];
				}
				Intent intent = new Intent(Word.this, ReadWord.class);
				intent.putExtra("word", word);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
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

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView dialog_text = (TextView) view.findViewById(R.id.dialog_text);
		dialog_text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Parses the response as a list of ZhWord. On a JSON error it shows the failure toast and
	 * leaves the existing buttons and fields as they are.
	 */
	private void londSuccess(String content) {
		Gson gson = new Gson();
		try {
			zhWords = gson.fromJson(content, new TypeToken<ArrayList<ZhWord>>() {
			}.getType());
		} catch (com.google.gson.JsonParseException e) {
			e.printStackTrace();
			Tools.showToastShort(this, "加载失败！");
			return;
		}
		if (zhWords != null && !zhWords.isEmpty()) {
			word_bottom.setVisibility(View.VISIBLE);
			// Old pinyin buttons are removed, so each result replaces the previous set.
			word_pinyin_container.removeAllViews();
			for (int i = 0; i < zhWords.size(); i++) {
				TextView text = new TextView(this);
				text.setGravity(Gravity.CENTER);
				text.setText(zhWords.get(i).getPinyin());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 15;
				lp.rightMargin = 15;
				text.setLayoutParams(lp);
				text.setTextSize(40);
				text.setBackgroundResource(R.drawable.about_button_theme);
				text.setTextColor(Color.RED);
				text.setPadding(20, 3, 20, 3);
				text.setMinWidth(Tools.dip2px(this, 80));
				// Captured per iteration so each button shows its own entry.
				final ZhWord zhWord = zhWords.get(i);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setview(zhWord);
					}
				});
				word_pinyin_container.addView(text);
			}
			// The first entry is shown and played right away.
			image.bindResource(zhWords.get(0));
			setview(image.zhWord);
		} else {
			Tools.showToastShort(this, "字库暂时没有这个字！");
		}
	}

	/**
	 * Shows the loading dialog and fetches details for one character.
	 */
	public void load(String word) {
		showDialog(DIALOG_LONDING, null);
		loading(word);
	}

	private void loading(final String word) {
		new Thread(new Runnable() {
			public void run() {
				ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
				values.add(new BasicNameValuePair("oprator", "4"));
				values.add(new BasicNameValuePair("word", word));
				try {
					String content = HTTPTool
							.getString(
									"http://api.example:8080/ilesson-service/WordServlet",
									values, 0);
					// A result still waiting out its 1.5 s delay is discarded, so of two fetches
					// finishing close together only the later one is shown.
					handler.removeMessages(LOAD_SUCCESS);
					handler.sendMessageDelayed(
							handler.obtainMessage(LOAD_SUCCESS, content), 1500);
				} catch (Exception e) {
					handler.sendEmptyMessage(LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void loadWord() {
		new Thread(new Runnable() {
			public void run() {
				String content;
				try {
					// Fetches the url with no parameters and hands the body to loadWordOver as the
					// character string.
					content = HTTPTool.getString(url, null, 0);
					handler.obtainMessage(LOAD_WORD, content).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(LOAD_FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void setview(ZhWord word) {
		bushou.setText(word.getBushou());
		jiegou.setText(word.getJiegou());
		bihua.setText(word.getBihua() + "");
		zuci.setText(word.getZuci());
		zaoju.setText(word.getZaoju());
		String sound = word.getSound();
		// Entries without a sound name fall back to sound.mp3 in the entry's directory.
		if (sound == null || "".equals(sound)) {
			sound = "sound.mp3";
		}
		Menu.stopPlay();
		mPlayer.playOnline("http://cdn.example/ilesson-service"
				+ word.getDir() + sound, false);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message, LOAD_FIRST included, removes the loading dialog.
			removeDialog(DIALOG_LONDING);
			switch (msg.what) {
			case LOAD_SUCCESS:
				if (!stopped)
					londSuccess((String) msg.obj);
				break;
			case LOAD_FAILED:
				Tools.showToastShort(Word.this, "加载失败！");
				break;
			case LOAD_WORD:
				loadWordOver((String) msg.obj);
				break;
			case LOAD_FIRST:
				// Selects the first WordView only if the user has chosen none and characters
				// exist.
				if (!flag_clicked && current == null && words != null
						&& words.length > 0) {
					setCurrent((WordView) wordsContainer.getChildAt(0));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		Message msg = handler.obtainMessage();
		msg.what = LOAD_FIRST;
		// Each resume queues another selection 9 s later; onStop removes any still pending.
		handler.sendMessageDelayed(msg, 9000);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		// A fetch still running can post a message after this point; for LOAD_SUCCESS the stopped
		// flag discards it.
		handler.removeMessages(LOAD_SUCCESS);
		handler.removeMessages(LOAD_FAILED);
		handler.removeMessages(LOAD_WORD);
		handler.removeMessages(LOAD_FIRST);
		image.stopVoice();
	}
}
