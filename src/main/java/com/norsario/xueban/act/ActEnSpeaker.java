/*
 * An English speaking drill. It GETs a chapter from the URL passed in the intent, collects every
 * hot-spot Detail that has both Chinese and English text, shuffles them and steps through them
 * with the Next button. The voice button stops playback and opens ActVoice; its result goes to
 * checkKey, which compares it with the current item's Chinese text. On a match, or on the third
 * miss, checkKey shows the English text and triggers the English audio through handler h, which
 * replays it once more two seconds after it first finishes.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.Detail;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.model.Hot;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.Similarity;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;

public class ActEnSpeaker extends BaseActivity {

	private static final int DIALOG_LONDING = 1;
	private ArrayList<Detail> datas = new ArrayList<Detail>();
	/**
	 * Attempts on the current item; a match or next() sets it back to 0.
	 */
	private int count;
	/**
	 * Position of the next item that next() will show, so it runs one ahead of current.
	 */
	private int index;
	private Detail current;
	private TextView answer;
	private TextView text;
	private String url;
	MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_en_speaker);
		url = getIntent().getStringExtra("url");
		setupView();
		loadData();
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
		// The dialog opened here is closed by the handler's onFinish or onFailure.
		showDialog(DIALOG_LONDING, null);
	}

	private void setupView() {
		findViewById(R.id.reader_back).setOnClickListener(clicked);
		findViewById(R.id.btn_voice).setOnClickListener(clicked);
		findViewById(R.id.next).setOnClickListener(clicked);

		text = (TextView) findViewById(R.id.text);
		answer = (TextView) findViewById(R.id.answer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String key = data.getStringExtra("key");
			checkKey(key);
		}
	}


	private void checkKey(String key) {
		if (key != null && !key.equals("") && current != null) {
			// count is raised before the comparison, so a first miss plays error2, a second plays
			// error3, and the third or any later miss reveals the answer.
			count++;
			String content = current.getContent_zh();
			content = content.trim();
			if (like(content, key)) {
				count = 0;
				h.sendEmptyMessage(0);
				answer.setText(current.getContent_en());
			} else {
				switch (count) {
				case 1:
					play(R.raw.error2);
					break;
				case 2:
					play(R.raw.error3);
					break;
				default:
					answer.setText(current.getContent_en());
					h.sendEmptyMessage(0);
					break;
				}
			}
		}

	}

	// Ensures the English audio is replayed only once after it first completes
	private boolean flag_once = true;

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message, whether sent at once by checkKey or delayed by the completion listener,
			// plays the English audio for current.
			play();
		}

	};

	private void play() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Playback runs on a new thread. The completion listener re-posts to h only while
				// flag_once is true, so a reveal plays the audio twice at most until next() sets
				// the flag again.
				Player.newInstance().play("http://d.server.example" + current.getVoice_en());
				Player.newInstance().registerListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (flag_once) {
							h.sendMessageDelayed(h.obtainMessage(), 2000);
							flag_once = false;
						}
					}
				});
			}
		}).start();

	}

	private boolean like(String src, String target) {
		boolean result = false;
		// A target that is more than 2 characters longer than src fails outright. A longer target
		// is cut to src's length before comparing, and the match needs a similarity above 0.7. For
		// example, src of 4 characters and a target of 6 compares only the target's first 4; a
		// target of 7 returns false.
		if (target.length() - src.length() <= 2) {
			Double similar = Similarity.SimilarDegree(src, target.length() > src.length() ? target.substring(0, src.length()) : target);
			if (similar > 0.7) {
				result = true;
			}
		}
		return result;
	}

	private void next() {
		flag_once = true;
		if (index < datas.size()) {
			count = 0;
			current = datas.get(index);
			text.setText(current.getContent_zh());
			answer.setText("");
			index++;
		} else {
			play(R.raw.beep);
			Tools.showToastLong(this, "没有更多了！");
		}
	}

	private void play(int resId) {
		if (mp != null) {
			mp.release();
		}
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_back:
				finish();
				break;
			case R.id.btn_voice:
				Player.newInstance().finish();
				if (mp != null) {
					mp.release();
					mp = null;
				}
				Intent it = new Intent(ActEnSpeaker.this, ActVoice.class);
				startActivityForResult(it, 0);
				break;
			case R.id.next:
				next();
				break;
			default:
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
		((TextView) view.findViewById(R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, final Header[] headers, final String content) {
			if (statusCode == 200 && !Tools.isEmpty(content)) {
				EnChapter chapter = new Gson().fromJson(content, EnChapter.class);
				// Only an error code of exactly 1 is treated as failure; any other code goes on to
				// loadSucess.
				if (null == chapter || 1 == chapter.getErrorCode()) {
					removeDialog(DIALOG_LONDING);
					Tools.showToastShort(ActEnSpeaker.this, "加载失败！");
				} else {
					loadSucess(chapter);
				}
			} else {
				Tools.showToastShort(ActEnSpeaker.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ActEnSpeaker.this, "加载失败！");
			super.onFailure(error);
		}
	};

	private void loadSucess(EnChapter chapter) {
		ArrayList<EnPage> pages = chapter.getPages();

		if (pages == null || pages.isEmpty()) {
			Tools.showToastShort(ActEnSpeaker.this, "无数据！");
			return;
		}

		for (int i = 0; i < pages.size(); i++) {
			EnPage page = pages.get(i);
			ArrayList<Hot> hots = page.getHots();
			if (hots == null || hots.isEmpty()) {
				continue;
			}
			for (int j = 0; j < hots.size(); j++) {
				Hot hot = hots.get(j);
				Detail d = hot.getDetail();
				// Only details that have both Chinese and English text are kept, since the drill
				// shows one and reveals the other.
				if (!Tools.isEmpty(d.getContent_zh()) && !Tools.isEmpty(d.getContent_en())) {
					datas.add(hot.getDetail());
				}
			}
		}
		if (!datas.isEmpty()) {
			Collections.shuffle(datas);
			next();
		} else {
			Tools.showToastShort(ActEnSpeaker.this, "无数据！");
		}
	}

	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
}
