/*
 * Plays one entry of a list and keeps its timed text in step with the audio. show(pos) resets the
 * view, requests the entry's text file and starts the audio on a new thread. The Player then calls
 * onReceivedDuration, onTimeChange and onCompletion, which update the clock, move the highlighted
 * line and go on to the next entry. The text handler, the time callback and the list adapter all
 * share txts and currentLine. txtRequest keeps a late reply for an earlier entry from filling the
 * list.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.GxMenu;
import com.norsario.ui.data.GxTxt;
import com.norsario.ui.data.Player;
import com.norsario.xueban.R;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Plays one entry of a culture book (extras book_name, menu, position and the book's list datas):
 * its audio, and its text as timed lines (GxTxt) with the line being read marked. Previous and
 * next step through the list, and the next entry follows when one ends.
 */
public class ActGxPlayer extends Activity implements Player.OnStateChangeListener {
	private static final String HOST = "http://d.gx-data.example";
	private ArrayList<GxMenu> datas;
	private int position;
	/**
	 * Filled only by txtHandler, in file order; onTimeChange relies on that order rising in time.
	 */
	private final ArrayList<GxTxt> txts = new ArrayList<GxTxt>();
	/** The line being read, -1 before the first. */
	private int currentLine = -1;
	/** Counts text requests; only the reply to the latest one is shown. */
	private int txtRequest;
	private Player player;
	private TextView contentTitle, progressTxt, progressLength;
	private ImageView pause;
	private SeekBar seekBar;
	private ListView list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen lit while this screen is shown, since the text is read along with the
		// audio.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_gx_player);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("book_name"));
		contentTitle = (TextView) findViewById(R.id.content_title);
		progressTxt = (TextView) findViewById(R.id.progress_txt);
		progressLength = (TextView) findViewById(R.id.progress_length);
		seekBar = (SeekBar) findViewById(R.id.progress);
		pause = (ImageView) findViewById(R.id.pause);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(clicked);
		findViewById(R.id.pre).setOnClickListener(clicked);
		findViewById(R.id.next).setOnClickListener(clicked);
		pause.setOnClickListener(clicked);
		seekBar.setOnSeekBarChangeListener(seekListener);
		datas = (ArrayList<GxMenu>) getIntent().getSerializableExtra("datas");
		position = getIntent().getIntExtra("position", 0);
		// Falls back to a one-entry list built from the "menu" extra when the list is missing or
		// the position lies outside it, so pre and next then report first and last.
		if (datas == null || position < 0 || position >= datas.size()) {
			datas = new ArrayList<GxMenu>();
			datas.add((GxMenu) getIntent().getSerializableExtra("menu"));
			position = 0;
		}
		player = new Player(seekBar, this);
		show(position);
	}

	private void show(int pos) {
		position = pos;
		final GxMenu menu = datas.get(pos);
		contentTitle.setText(menu.getName());
		// The old lines and highlight are cleared before the request, so the previous entry's text
		// is not shown while the new file loads.
		txts.clear();
		currentLine = -1;
		adapter.notifyDataSetChanged();
		progressTxt.setText(convertTimeToText(0));
		seekBar.setProgress(0);
		pause.setImageResource(R.drawable.gx_player_pause_alive);
		// Each call takes a new number, and the handlers below pass a reply on only if no later
		// show has run since; tapping next twice quickly drops the first entry's text.
		final int request = ++txtRequest;
		// With no text file the list stays empty and only the audio plays.
		if (!TextUtils.isEmpty(menu.getTxt())) {
			BaseHttp.client().get(HOST + Tools.handerUrl(menu.getTxt()), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					if (request == txtRequest) {
						txtHandler.onSuccess(statusCode, headers, content);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					if (request == txtRequest) {
						txtHandler.onFailure(error);
					}
				}
			});
		}
		// playUrl is called on a new thread, away from the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				player.playUrl(HOST + Tools.handerUrl(menu.getVoice()));
			}
		}).start();
	}

	/** The text file: one line each "mm:ss|content|description" (the description may be left out). */
	AsyncHttpResponseHandler txtHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (statusCode == 200 && content != null) {
				txts.clear();
				// Example: "00:05|床前明月光|desc" gives time, content and description, and a line with
				// no "|" is skipped; since split drops trailing empty strings, "00:05|床前明月光|" has
				// two parts and gets an empty description.
				for (String line : content.split("\n")) {
					String[] parts = line.trim().split("\\|");
					if (parts.length >= 2) {
						GxTxt txt = new GxTxt();
						txt.setStrTime(parts[0]);
						txt.setContent(parts[1]);
						txt.setDescription(parts.length > 2 ? parts[2] : "");
						txts.add(txt);
					}
				}
				// Resets the highlight so the next onTimeChange picks the line afresh from the new
				// list.
				currentLine = -1;
				adapter.notifyDataSetChanged();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			Tools.showToastShort(ActGxPlayer.this, "加载失败！");
			super.onFailure(error);
		}
	};

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.pause:
					if (player.mediaPlayer.isPlaying()) {
						player.pause();
						pause.setImageResource(R.drawable.gx_player_btn_start);
					} else {
						player.start();
						pause.setImageResource(R.drawable.gx_player_pause_alive);
					}
					break;
				case R.id.pre:
					if (position > 0) {
						show(position - 1);
					} else {
						Tools.showToastShort(ActGxPlayer.this, "已经是第一篇了");
					}
					break;
				case R.id.next:
					if (position < datas.size() - 1) {
						show(position + 1);
					} else {
						Tools.showToastShort(ActGxPlayer.this, "已经是最后一篇了");
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onTimeChange(int time) {
		int sec = time / 1000;
		progressTxt.setText(convertTimeToText(sec));
		int line = -1;
		// Takes the last line whose time is at or below the current second, stopping at the first
		// later one. With lines at 0, 5 and 12 seconds and sec 7 it gives 1; before the first
		// line's time it stays -1.
		for (int i = 0; i < txts.size() && txts.get(i).getTime() <= sec; i++) {
			line = i;
		}
		// The list is redrawn and scrolled only when the line changes, not on every tick.
		if (line != currentLine) {
			currentLine = line;
			adapter.notifyDataSetChanged();
			if (line >= 0) {
				list.smoothScrollToPosition(line);
			}
		}
	}

	@Override
	public void onReceivedDuration(int time) {
		progressLength.setText(convertTimeToText(time / 1000));
	}

	@Override
	public void onCompletion() {
		// At the last entry playback stops there, and the seek bar and button go back to the start
		// state.
		if (position < datas.size() - 1) {
			show(position + 1);
		} else {
			seekBar.setProgress(0);
			pause.setImageResource(R.drawable.gx_player_btn_start);
		}
	}

	/** Seconds as mm:ss, e.g. 125 gives "02:05". */
	private static String convertTimeToText(int time) {
		// Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
		return String.format("%02d:%02d", time / 60, time % 60);
	}

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (player.mediaPlayer != null) {
				// Maps the bar position onto the track: progress 50 of max 100 on a 200000 ms
				// track seeks to 100000 ms.
				player.mediaPlayer.seekTo(bar.getProgress() * player.mediaPlayer.getDuration() / bar.getMax());
			}
		}
	};

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return txts.size();
		}

		@Override
		public Object getItem(int position) {
			return txts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gx_player_line, parent, false);
			}
			GxTxt txt = txts.get(position);
			TextView content = (TextView) convertView.findViewById(R.id.content);
			content.setText(txt.getContent());
			// Only the line being read is orange; the others, and every line while currentLine is
			// -1, are dark gray.
			content.setTextColor(position == currentLine ? Color.rgb(0xE6, 0x51, 0x00) : Color.DKGRAY);
			((TextView) convertView.findViewById(R.id.description)).setText(txt.getDescription());
			return convertView;
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the audio so it does not go on after the screen closes.
		player.stop();
		super.onDestroy();
	}
}
