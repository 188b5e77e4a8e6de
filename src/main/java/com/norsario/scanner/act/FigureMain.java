/*
 * Runs a timed word-building game. The chapter chosen by the url's cp value is fetched as JSON,
 * and for each figure the characters of all its words are shuffled into a grid. Taps build up
 * mSelect through checkWords. A complete word plays its voice clip through mHandler and
 * VoiceHelper, and once playback ends its characters leave the grid. When a figure's grid empties,
 * nextPage moves to the next figure; after the last one the timer stops, and the error count and
 * elapsed seconds are shown with a replay option.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.ChapterData;
import com.norsario.scanner.model.Figure;
import com.norsario.scanner.model.FigureItem;
import com.norsario.scanner.model.ZhData;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

public class FigureMain extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	private String url;

	/**
	 * 1-based chapter number from the url's cp value. onSuccess uses index - 1, so cp 1 selects
	 * the first ChapterData, and a cp beyond the list makes get throw IndexOutOfBoundsException.
	 */
	private int index = 0;

	/**
	 * Figures of the current round in play order, indexed by mCurrentIndex. again() refills and
	 * shuffles it.
	 */
	public ArrayList<Figure> datas = new ArrayList<Figure>();

	private ChapterData data;

	private GridView mGridView;

	/**
	 * Grid position of the last tapped cell, or -1 when no selection is in progress. A second tap
	 * on that same position cancels the selection.
	 */
	private int mPos;

	/**
	 * Characters tapped so far for the word being built, or null between words. It keeps a
	 * completed word until voiceFinish, which needs it to remove those characters.
	 */
	private String mSelect;

	/**
	 * One entry per character of every word in the current figure, shuffled. It backs the grid
	 * adapter.
	 */
	private List<String> mCurrentItems;

	/**
	 * Maps each word of the current figure to its item. It is used both to test selections and to
	 * find the voice clip.
	 */
	private Map<String, FigureItem> mCheckMap;

	private VoiceHelper mVoiceHelper;

	/**
	 * False from a right answer until DELAY_END, so taps are ignored while the word's clip plays.
	 */
	private boolean canClick = true;

	private static final int STATE_ERROR = 4;

	private static final int STATE_RIGHT = 3;

	private static final int STATE_CONTINUE = 5;

	private static final int STATE_INIT = 6;

	private static final int STATE_SELF_CANCEL = 7;

	private static final int DELAY_START = 1;

	private static final int DELAY_END = 2;

	private int mCurrentIndex;
	public int errorCount;

	private Chronometer time;

	private long start_time;

	private View again;

	private View again_container;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs 500 ms after a right answer. mSelect then holds a full word, so the map lookup
			// finds its item's voice path.
			case DELAY_START:
				mVoiceHelper
						.executeTask("http://d.media-host.example"
								+ mCheckMap.get(mSelect).getVoice());
				break;
			// Sent 1000 ms after VoiceHelper reports completion. It removes the word's characters
			// and re-enables taps.
			case DELAY_END:
				voiceFinish();
				canClick = true;
				break;
			}
		}
	};


	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FigureMain.this).inflate(
						R.layout.similar_text, null);
				holder.textvew = (TextView) convertView
						.findViewById(R.id.word_textview_comm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String data = mCurrentItems.get(position);
			// Every redraw resets the cell to the normal background, so notifyDataSetChanged
			// clears any highlighted selection.
			holder.textvew.setBackgroundResource(R.drawable.word_bg_normal);
			holder.textvew.setPadding(0, 0, 0, 0);
			holder.textvew.setText(data);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mCurrentItems.get(position);
		}

		@Override
		public int getCount() {
			return mCurrentItems.size();
		}
	};

	class ViewHolder {
		private TextView textvew;
	}

	private static final int DIALOG_LONDING = 1;

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.again:
				// Hides the result panel, reshuffles the figures, resets the error count and fills
				// the grid with the first figure. The clock restarts on the next tap because
				// again() clears flag_started.
				again_container.setVisibility(View.GONE);
				again();
				errorCount = 0;
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_figure);

		SoundPlayer.init(this);

		mCurrentItems = new ArrayList<String>();
		mCheckMap = new HashMap<String, FigureItem>();

		url = getIntent().getStringExtra("url");

		index = Integer.parseInt(UrlTool.getValue(url, "cp"));

		setupView();

		loadData();

		mVoiceHelper = new VoiceHelper(this);
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {

			@Override
			public void onCompled() {
				mHandler.sendEmptyMessageDelayed(DELAY_END, 1000);
			}
		});
	}

	/**
	 * List.remove(Object) drops the first matching entry, so each character of the word removes
	 * exactly one cell. For the word "ab", one "a" and one "b" go, even if another word shares
	 * those characters.
	 */
	private void voiceFinish() {
		char[] arr = mSelect.toCharArray();
		for (char c : arr) {
			mCurrentItems.remove(String.valueOf(c));
		}
		adapter.notifyDataSetChanged();

		// An empty grid means every word of this figure has been found.
		if (mCurrentItems.isEmpty()) {
			nextPage();
		}

		mSelect = null;
	}

	public void again() {
		flag_started = false;
		// Refills datas from the chapter's figures through Tools.deepCopy and shuffles it, so each
		// round uses a new figure order.
		datas = (ArrayList<Figure>) Tools.deepCopy(data.getFigures());
		Collections.shuffle(datas);
		flag_started = false;
		mCurrentIndex = 0;
	}

	public void startTime() {
		if (!flag_started) {
			time.setBase(SystemClock.elapsedRealtime());
			time.start();
			flag_started = true;
			start_time = System.currentTimeMillis();
		}
	}

	/**
	 * Advances after a figure is finished. Past the last figure it stops the clock, rewinds
	 * mCurrentIndex and reports the errors and seconds.
	 */
	public void nextPage() {
		mCurrentIndex++;
		if (mCurrentIndex == datas.size()) {
			time.stop();
			mCurrentIndex = 0;
			// Whole seconds since the first tap, truncated; for example, 95,400 ms elapsed gives
			// 95.
			int s = (int) ((System.currentTimeMillis() - start_time) / 1000);
			again_container.setVisibility(View.VISIBLE);
			Tools.showToastLong(this, "错误次数 " + errorCount + " 次，用时 " + s
					+ " 秒！");
		} else {
			setData();
		}
	}

	private void setupView() {

		findViewById(R.id.back).setOnClickListener(clicked);
		time = (Chronometer) findViewById(com.talmetra.game.R.id.time);
		again_container = findViewById(R.id.again_container);
		again = findViewById(R.id.again);
		again.setOnClickListener(clicked);

		mGridView = (GridView) findViewById(R.id.figure_grid);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	// Appends the tapped character to the selection and reports whether it
	// starts, cancels, continues, completes or breaks a word.
	private int checkWords(String str, int position) {
		// An empty selection means this tap starts a word. The caller sets mSelect for this case,
		// not this method.
		if (TextUtils.isEmpty(mSelect)) {
			return STATE_INIT;
		}

		// Tapping the last selected cell again cancels the whole selection.
		if (mPos == position) {
			return STATE_SELF_CANCEL;
		}

		mSelect += str;
		// A selection that is not a full word continues while it is a substring of some word, not
		// only a prefix. With the word "abc", picking "b" then "c" gives "bc", which continues. If
		// no word contains the selection, it is an error.
		if (mCheckMap.get(mSelect) == null) {
			for (String temp : mCheckMap.keySet()) {
				if (temp.contains(mSelect)) {
					return STATE_CONTINUE;
				}
			}
			return STATE_ERROR;
		}

		return STATE_RIGHT;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!canClick)
			return;
		// The clock and start_time begin on the first tap of a round, with the same steps as
		// startTime().
		if (!flag_started) {
			time.setBase(SystemClock.elapsedRealtime());
			time.start();
			flag_started = true;
			start_time = System.currentTimeMillis();
		}
		String s = mCurrentItems.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		int ret = checkWords(s, position);
		switch (ret) {
		case STATE_INIT:
			mSelect = s;
			SoundPlayer.playsound(R.raw.click);
			holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
			mPos = position;
			break;
		case STATE_SELF_CANCEL:
			mSelect = null;
			SoundPlayer.playsound(R.raw.remove);
			holder.textvew.setBackgroundResource(R.drawable.word_bg_normal);
			// Redrawing resets every cell to the normal background.
			adapter.notifyDataSetChanged();
			mPos = -1;
			break;
		case STATE_RIGHT:
			SoundPlayer.playRandomRight();
			holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
			// The voice clip is fetched after 500 ms. mSelect is kept as the found word for
			// DELAY_START and voiceFinish.
			mHandler.sendEmptyMessageDelayed(DELAY_START, 500);
			mPos = -1;
			canClick = false;
			break;
		case STATE_CONTINUE:
			SoundPlayer.playsound(R.raw.click);
			holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
			mPos = position;
			break;
		case STATE_ERROR:
			// An error clears the selection and adds to the errorCount shown at round end. The
			// redraw removes the highlights.
			mSelect = null;
			errorCount++;
			adapter.notifyDataSetChanged();
			SoundPlayer.playsound(R.raw.error);
			mPos = -1;
			break;
		}
		holder.textvew.setPadding(0, 0, 0, 0);
		holder.textvew.setText(s);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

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
		Dialog dialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(
				com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text))
				.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	private boolean flag_started = false;

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			// The dialog appears when the request starts and is removed in onFinish and onFailure.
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
			// Checks that the reply holds at least one ChapterData before picking the one for cp.
			// The success path returns before super.onSuccess.
			if (statusCode == 200 && content != null) {
				Gson gson = new Gson();
				ZhData zh_data = gson.fromJson(content, ZhData.class);
				if (zh_data != null && zh_data.getDatas() != null
						&& !zh_data.getDatas().isEmpty()) {
					ArrayList<ChapterData> datas = zh_data.getDatas();
					if (datas != null && !datas.isEmpty()) {
						data = datas.get(index - 1);
						loadSucess();
						return;
					} else {
						Tools.showToastShort(FigureMain.this, "此课无数据！");
						return;
					}
				} else {
					Tools.showToastShort(FigureMain.this, "加载失败！");
				}
			} else {
				Tools.showToastShort(FigureMain.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(FigureMain.this, "加载失败！");
			super.onFailure(error);
		}

	};

	/**
	 * Rebuilds the grid for the figure at mCurrentIndex. Each word becomes a key in mCheckMap and
	 * each of its characters one grid entry, so words "ab" and "cd" give four shuffled cells a, b,
	 * c, d. mSelect and mPos are cleared so no earlier selection carries over.
	 */
	private void setData() {
		mCurrentItems.clear();
		mCheckMap.clear();
		Figure f = datas.get(mCurrentIndex);
		List<FigureItem> list = f.getItems();
		for (FigureItem figureItem : list) {
			String word = figureItem.getWord();
			mCheckMap.put(word, figureItem);
			char[] arr = word.toCharArray();
			for (char c : arr) {
				mCurrentItems.add(String.valueOf(c));
			}
		}
		Collections.shuffle(mCurrentItems);
		mGridView.setLayoutAnimation(new Anim().getController());
		adapter.notifyDataSetChanged();
		mSelect = null;
		mPos = -1;
	}

	/**
	 * Starts the first figure only when the chosen chapter has figures. flag_started stays false,
	 * so the clock starts on the first tap.
	 */
	private void loadSucess() {
		if (data != null && data.getFigures() != null
				&& !data.getFigures().isEmpty()) {
			datas = (ArrayList<Figure>) Tools.deepCopy(data.getFigures());
			setData();
		} else {
			Tools.showToastShort(this, "此课无数据！");
		}
	}

	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		super.onDestroy();
	}
}
