/*
 * Steps through a lesson's sentences: it fetches a JSON array of rows from the intent's URL and
 * shows the current row's sentence and its analysis, with previous and next buttons moving the
 * index. Each time a row is shown, any pending audio message is cancelled and a new one plays the
 * sentence audio after 10 s. When that audio completes, onCompletion plays the analysis audio
 * once, guarded by the changed flag. Playback runs on a background thread, and flag_destroyed
 * stops a queued message from playing after the activity is destroyed.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.Row;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class Appreciation extends Activity implements MediaPlayer.OnCompletionListener {
	/**
	 * The position in rows; next and pre keep it between 0 and size - 1.
	 */
	private int index = 0;
	private ArrayList<Row> rows;
	private String url;
	private TextView mSentenceTV;
	private TextView mAppreciaTV;
	private Player player;
	private String base = "http://media.example";
	private Row current;
	/**
	 * Set when a row is shown and cleared once its analysis audio starts, so only the first
	 * completion after a row change plays the analysis.
	 */
	private boolean changed = false;
	private Handler delayed;

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.apprecia_pre:
				pre();
				break;
			case R.id.apprecia_next:
				next();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_appreciation);
		url = getIntent().getStringExtra("url");
		initView();
		loadData();
		player = Player.newInstance();
	}

	private void initView() {
		mSentenceTV = (TextView) findViewById(R.id.appreciation_jiaju);
		mAppreciaTV = (TextView) findViewById(R.id.appreciation_sxi);
		findViewById(R.id.apprecia_pre).setOnClickListener(clicked);
		findViewById(R.id.apprecia_next).setOnClickListener(clicked);
		findViewById(R.id.back).setOnClickListener(clicked);
	}

	private void next() {
		if (rows != null && !rows.isEmpty()) {
			index++;
			// An overshoot is undone: with 5 rows, index 4 becomes 5, which equals the size, so it
			// is set back to 4 and a toast is shown instead.
			if (index == rows.size()) {
				index = rows.size() - 1;
				Tools.showToastShort(this, "没有下一句了！");
			} else
				loadSucess();
		} else
			Tools.showToastShort(this, "此课无数据！");
	}

	private void pre() {
		index--;
		// From index 0 the step goes to -1, is restored to 0, and a toast replaces the reload.
		if (index < 0) {
			index = 0;
			Tools.showToastShort(this, "没有上一句了！");
		} else
			loadSucess();
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	private void loadSucess() {
		changed = true;
		final Row row = rows.get(index);
		current = row;
		mSentenceTV.setText(row.getJj());
		mAppreciaTV.setText(row.getJjsx());
		// Each call posts its own delayed message, removing the one posted for the previous row.
		if (delayed != null)
			delayed.removeCallbacksAndMessages(null);
		// The handler captures this row, so the delayed sentence audio belongs to the row that was
		// shown even if current has changed since.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!flag_destroyed)
				play(base + row.getJj_voice());
			}
		}; 
		delayed = h;
		// The sentence audio starts 10,000 ms after the row appears, unless another row or
		// onDestroy intervenes.
		h.sendMessageDelayed(h.obtainMessage(),1000*10);
		player.registerListener(this);
	}

	private static final int DIALOG_LONDING = 1;

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			System.out.println("===" + content);
			// A body of exactly "1" counts as a failed load, the same as an empty body or a
			// non-200 status.
			if (statusCode == 200 && !Tools.isEmpty(content)
					&& !"1".equals(content)) {
				rows = new Gson().fromJson(content,
						new TypeToken<ArrayList<Row>>() {
						}.getType());
				if (rows != null && !rows.isEmpty()) {
					loadSucess();
				} else
					Tools.showToastShort(Appreciation.this, "此课无数据！");
			} else {
				Tools.showToastShort(Appreciation.this, "加载失败！");
				super.onSuccess(statusCode, headers, content);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(Appreciation.this, "加载失败！");
			super.onFailure(error);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dia;
		switch (id) {
		case DIALOG_LONDING:
			dia = makeLoadingDialog();
			break;

		default:
			dia = super.onCreateDialog(id, args);
			break;
		}
		return dia;
	}

	private Dialog makeLoadingDialog() {
		Dialog loadingDialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText("正在加载...");
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	/**
	 * Calls player.play on a new thread for each request, off the main thread.
	 */
	private void play(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				player.play(path);
			}
		}).start();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (changed) {
			// Uses current at the time of completion, so the analysis audio belongs to the row
			// shown at that moment.
			play(base + current.getJjsx_voice());
			changed = false;
		}
	}

	private boolean flag_destroyed = false;
	@Override
	protected void onDestroy() {
		// Set before the player stops, so a handler message already queued finds it true and plays
		// nothing.
		flag_destroyed = true;
		player.finish();
		super.onDestroy();
	}
}
