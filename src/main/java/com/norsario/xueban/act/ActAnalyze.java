/*
 * Runs a word-explanation drill. The activity reads a chapter number cp from the URL passed in the
 * Intent and fetches JSON from that URL. It picks the chapter at cp - 1, keeps only analyses whose
 * question has more than one character, and shuffles them. Each question is shown as one tile per
 * character. The voice button opens ActVoice for a result, and the returned key is compared with
 * the question. A match plays the answer audio and shows the answer text. Misses play escalating
 * clips, and from the fourth miss on the answer appears after six seconds; next() moves through
 * the shuffled list.
 */
package com.norsario.xueban.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.Analyze;
import com.norsario.scanner.model.ChapterData;
import com.norsario.scanner.model.ZhData;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.Consts;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

public class ActAnalyze extends BaseActivity {

	private String url;
	/**
	 * A 1-based chapter number; onSuccess uses cp - 1 as the index into the returned chapters.
	 */
	private int cp;
	private ChapterData data;
	private LinearLayout words_container;
	private LinearLayout words_container_bear;
	/**
	 * Filled once by loadSucess and then shuffled; index and current both refer into this list.
	 */
	private ArrayList<Analyze> datas = new ArrayList<>();
	/**
	 * Starts at 0 to match current = datas.get(0); next() increments it before the bounds check.
	 */
	private int index;
	private Analyze current;
	private static final int DIALOG_LONDING = 1;
	MediaPlayer mp;

	/**
	 * Wrong answers given for the current question; it is reset to 0 on a match and by next().
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opposite);
		url = getIntent().getStringExtra("url");
		// A cp value that is not a decimal integer makes parseInt throw, and onCreate fails.
		cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
		setupView();
		loadData();
	}

	private void setupView() {
		words_container = (LinearLayout) findViewById(R.id.words_container);
		words_container_bear = (LinearLayout) findViewById(R.id.words_container_bear);
		findViewById(R.id.reader_back).setOnClickListener(clicked);
		((TextView) findViewById(R.id.title)).setText("词语解释");
		findViewById(R.id.btn_voice).setOnClickListener(clicked);
		findViewById(R.id.next).setOnClickListener(clicked);
	}

	private void addView() {
		words_container.removeAllViews();
		if (current != null) {
			String content = current.getQuestion();
			if (!Tools.isEmpty(content)) {
				content = content.trim().replaceAll("\u00A0", "");
				// One tile per UTF-16 char, so a character outside the basic plane would be split
				// across two tiles.
				for (int i = 0; i < content.length(); i++) {
					words_container
							.addView(makeView(content.substring(i, i + 1)));
				}
			}
			// Clears the answer area so a new question never shows the previous answer.
			words_container_bear.removeAllViews();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void addAnswerView() {
		words_container_bear.removeAllViews();
		String txt = current.getAnswer();
		TextView text = new TextView(this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		text.setLayoutParams(params);
		text.setTextColor(getResources().getColor(R.color.word_color));
		// 17 is Gravity.CENTER, which is CENTER_VERTICAL (16) combined with CENTER_HORIZONTAL (1).
		text.setGravity(17);
		text.setScrollContainer(true);
		text.setTextSize(22);
		text.setText(txt);
		words_container_bear.addView(text);
	}

	@SuppressLint("ResourceAsColor")
	private FrameLayout makeView(String txt) {
		FrameLayout view = new FrameLayout(this);
		// Each tile is a 72 dp square converted to pixels; the 5 px side margins are raw pixels,
		// not dp.
		LayoutParams params = new LayoutParams(Tools.dip2px(this, 72),
				Tools.dip2px(this, 72));
		params.gravity = Gravity.CENTER;
		params.leftMargin = 5;
		params.rightMargin = 5;
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.word_alive);
		TextView text = new TextView(this);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		text.setLayoutParams(p);
		text.setTextColor(getResources().getColor(R.color.word_color));
		text.setGravity(17);
		text.setTextSize(50);
		text.setText(txt);
		view.addView(text);
		return view;
	}

	OnClickListener clicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_back:
				finish();
				break;
			case R.id.btn_voice:
				// Stops Player and releases the local MediaPlayer before ActVoice opens, so no
				// clip keeps playing underneath it.
				Player.newInstance().finish();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				Intent it = new Intent(ActAnalyze.this, ActVoice.class);
				startActivityForResult(it, 0);
				break;
			case R.id.next:
				next();
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked; any returned Intent that carries a "key"
		// extra is scored.
		if (data != null) {
			String key = data.getStringExtra("key");
			checkKey(key);
		}
	}

	private void checkKey(String key) {
		// Empty keys, and keys that arrive before any question is loaded, do not count as
		// attempts.
		if (key == null || key.equals("") || current == null) {
			return;
		}
		count++;
		String content = current.getQuestion();
		content = content.trim().replaceAll("\u00A0", "");
		if (key.equals(content)) {
			count = 0;
			Tools.playInThread(Consts.BOOK_DOWNLOAD_BASE
					+ current.getAnswerVoice());
			addAnswerView();
		} else {
			// Misses 1, 2 and 3 play a_5, a_6 and a_8. Every later miss plays a_9 and queues its
			// own reveal 6000 ms later, so a fourth wrong key at t=0 shows the answer at t=6 s.
			switch (count) {
			case 1:
				play(R.raw.a_5);
				break;
			case 2:
				play(R.raw.a_6);
				break;
			case 3:
				play(R.raw.a_8);
				break;
			default:
				play(R.raw.a_9);
				delayHandler.sendMessageDelayed(delayHandler.obtainMessage(),
						6000);
				break;
			}
		}
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so the reveal runs on
	 * the UI thread.
	 */
	private Handler delayHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.playInThread(Consts.BOOK_DOWNLOAD_BASE
					+ current.getAnswerVoice());
			addAnswerView();
		};
	};

	private void next() {
		index++;
		// Past the end, index keeps growing and current keeps the last question, so each further
		// press only beeps and shows the toast.
		if (index < datas.size()) {
			count = 0;
			// Drops queued reveals so a delayed answer for the old question cannot appear under
			// the new one.
			delayHandler.removeCallbacksAndMessages(null);
			current = datas.get(index);
			addView();
		} else {// 没有更多了
			play(R.raw.beep);
			Tools.showToastLong(this, "没有更多了！");
		}
	}

	private void play(int resId) {
		// The previous player is released first, so only one MediaPlayer is held at a time.
		if (mp != null) {
			mp.release();
		}
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		};

		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		};

		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null) {
				Gson gson = new Gson();
				ZhData zh_data = gson.fromJson(content, ZhData.class);
				// Accepts only a 200 reply whose ZhData has at least one chapter; for example cp=3
				// selects datas.get(2).
				if (zh_data != null && zh_data.getDatas() != null
						&& !zh_data.getDatas().isEmpty()) {
					ArrayList<ChapterData> datas = zh_data.getDatas();
					if (datas != null && !datas.isEmpty()) {
						data = datas.get(cp - 1);
						loadSucess();
					} else {
						Tools.showToastShort(ActAnalyze.this, "此课无数据！");
					}
					return;
				}
			}
			// Reached for a non-200 status, a null body or an empty chapter list.
			Tools.showToastShort(ActAnalyze.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ActAnalyze.this, "加载失败！");
			super.onFailure(error);
		};
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		// Built on the first showDialog from onStart; removeDialog in onFinish discards it, so the
		// next load builds a fresh one.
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
		View view = getLayoutInflater()
				.inflate(R.layout.progress_dialog, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	@SuppressLint("NewApi") 
	private void loadSucess() {
		if (data != null && data.getAnalyzes() != null
				&& !data.getAnalyzes().isEmpty()) {
			ArrayList<Analyze> tmp = data.getAnalyzes();
			for (int i = 0; i < tmp.size(); i++) {
				// Questions of one character are left out of the drill.
				if (tmp.get(i).getQuestion().length() > 1) {
					datas.add(tmp.get(i));
				}
			}
			if (datas != null && !datas.isEmpty()) {
				// The order is random on each load; current is the first item after shuffling,
				// which matches index 0.
				Collections.shuffle(datas);
				current = datas.get(0);
				addView();
			}
		} else {
			Tools.showToastShort(ActAnalyze.this, "此课无数据！");
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the last clip's player; the delayed-reveal messages are not cleared here.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
