/*
 * Runs a matching game for one lesson's word pairs. onCreate fetches the lesson JSON from the url
 * extra, the response handler picks the chapter given by the url's cp value, and convertData turns
 * that chapter's similar or opposite pairs into grid tiles, with both tiles of a pair sharing one
 * id. A tap selects a tile, and two tiles with the same id play a right sound and then the pair's
 * voice; voiceFinish removes the pair and taps unlock only after that voice completes. The
 * adapter, the tap handler and the game-over check all share datas, while all_datas keeps the
 * loaded set used to restart. The chronometer starts on the first tap of a round and stops when
 * datas is empty.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.norsario.scanner.model.MyString;
import com.norsario.scanner.model.Opposite;
import com.norsario.scanner.model.ZhData;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActOpposite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

public class Similar extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Id of the loading dialog, used by showDialog, removeDialog and onCreateDialog.
	 */
	private static final int DIALOG_LONDING = 1;
	private VoiceHelper mVoiceHelper;
	private TextView similar, opposite;
	private GridView grid;
	private View again, again_container, selectContainer;
	private Chronometer time;
	private TextView title;
	private ChapterData data;
	private int index = 0;
	/**
	 * Tiles in play. The adapter reads this list directly, and matched tiles are removed from it,
	 * so it empties when the round is won.
	 */
	private ArrayList<MyString> datas = new ArrayList<MyString>();
	/**
	 * Deep copy of the tiles taken right after loading, so again() can rebuild a full round.
	 */
	private ArrayList<MyString> all_datas = new ArrayList<MyString>();
	/**
	 * 0 selects the similar pairs and any other value the opposite pairs, both in convertData and
	 * in the ActOpposite extra.
	 */
	private int type = 0;
	private String url;
	private long start_time;
	/**
	 * Cleared when a match is found and set again only after its voice finishes; taps in between
	 * are ignored.
	 */
	private boolean canClick = true;

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.similar:
				// Rebuilds datas for the chosen pair kind before handing it to ActOpposite. With
				// no chapter loaded yet, convertData returns at once and the current list is
				// passed on.
				type = 0;
				convertData();
				start("近义词");
				break;
			case R.id.opposite:
				type = 1;
				convertData();
				start("反义词");
				break;
			case R.id.again:
				again_container.setVisibility(View.GONE);
				again();
				break;
			}
		}
	};
	private View top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_similar);
		SoundPlayer.init(this);
		url = getIntent().getStringExtra("url");
		// cp is a 1-based chapter number: onSuccess reads datas.get(index - 1), so cp=3 picks the
		// third chapter. A non-numeric value makes parseInt throw NumberFormatException here.
		index = Integer.parseInt(UrlTool.getValue(url, "cp"));
		type = getIntent().getIntExtra("type", 0);
		setupView();
		loadData();
		mVoiceHelper = new VoiceHelper(this);
		// When a pair's voice completes, waits one more second before the pair is removed and taps
		// unlock.
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {
			public void onCompled() {
				mHandler.sendEmptyMessageDelayed(DELAY_END, 1000);
			}
		});
	}

	/**
	 * Restores every tile from all_datas in a new random order and resets the error count.
	 * Clearing flag_started makes the next tap restart the chronometer and start_time.
	 */
	private void again() {
		errorCount = 0;
		datas = (ArrayList<MyString>) Tools.deepCopy(all_datas);
		Collections.shuffle(datas);
		grid.setLayoutAnimation(new Anim().getController());
		adapter.notifyDataSetChanged();
		flag_started = false;
	}

	private void setupView() {
		top = findViewById(R.id.top);
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(com.talmetra.arena.R.id.title);
		selectContainer = findViewById(R.id.selectContainer);
		similar = (TextView) findViewById(R.id.similar);
		opposite = (TextView) findViewById(R.id.opposite);
		similar.setOnClickListener(clicked);
		opposite.setOnClickListener(clicked);
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		time = (Chronometer) findViewById(com.talmetra.game.R.id.time);
		again_container = findViewById(R.id.again_container);
		again = findViewById(R.id.again);
		again.setOnClickListener(clicked);
	}

	/**
	 * Opens ActOpposite with the tile list, pair type and heading. The ArrayList goes through the
	 * Serializable overload of putExtra.
	 */
	private void start(String title) {
		Intent it = new Intent(this, ActOpposite.class);
		it.putExtra("type", type);
		it.putExtra("title", title);
		it.putExtra("data", datas);
		startActivity(it);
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
			// Only a 200 response with a non-empty chapter list reaches loadSucess and returns;
			// every other case falls through to the failure toast.
			if (statusCode == 200 && content != null) {
				ZhData zh_data = new Gson().fromJson(content, ZhData.class);
				if (zh_data != null && zh_data.getDatas() != null
						&& !zh_data.getDatas().isEmpty()) {
					ArrayList<ChapterData> datas = zh_data.getDatas();
					if (datas != null && !datas.isEmpty()) {
						data = datas.get(index - 1);
					} else {
						Tools.showToastShort(Similar.this, "此课无数据！");
					}
					title.setText(data.getName());
					loadSucess();
					return;
				}
			}
			Tools.showToastShort(Similar.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(Similar.this, "加载失败！");
			super.onFailure(error);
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
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView dialog_text = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		dialog_text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private int errorCount = 0;
	/**
	 * DELAY_START plays a matched pair's voice, and DELAY_END removes the pair after that voice
	 * finishes.
	 */
	private static final int DELAY_START = 1;
	private static final int DELAY_END = 2;
	private MyString selectedString;
	/**
	 * Second tile of a matched pair; DELAY_START plays its voice.
	 */
	private MyString removeData;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_START:
				mVoiceHelper.executeTask("http://cdn.example" + removeData.getVoice());
				break;
			case DELAY_END:
				// voiceFinish reads selectedString and removeData, which no tap can change here
				// because canClick is still false.
				voiceFinish();
				canClick = true;
				break;
			}
		}
	};
	private boolean flag_started = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!canClick)
			return;
		// The first tap of a round starts the on-screen chronometer and sets start_time, which
		// voiceFinish uses for the seconds count.
		if (!flag_started) {
			time.setBase(SystemClock.elapsedRealtime());
			time.start();
			flag_started = true;
			start_time = System.currentTimeMillis();
		}
		MyString data = datas.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Each tap toggles the tile between state 0 (unselected) and 1 (selected) and repaints
		// only this cell.
		if (data.getState() == 0) {
			holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
			data.setState(1);
		} else {
			holder.textvew.setBackgroundResource(R.drawable.word_bg_normal);
			data.setState(0);
		}
		holder.textvew.setPadding(0, 0, 0, 0);
		holder.textvew.setText(data.getContent());
		// Three outcomes follow: the tap unselected a tile, it is the first of a pair, or it is
		// the second one and is compared by id. Tiles from the same Opposite entry share the index
		// convertData gave them.
		if (data.getState() == 0) {
			selectedString = null;
			SoundPlayer.playsound(R.raw.remove);
		} else if (selectedString == null) {
			selectedString = data;
			SoundPlayer.playsound(R.raw.click);
		} else {
			if (selectedString == data)
				return;
			if (data.getId() == selectedString.getId()) {
				removeData=data;
				SoundPlayer.playRandomRight();
				// The pair stays on screen for 500 ms before its voice plays, and taps stay locked
				// until the pair is removed.
				mHandler.sendEmptyMessageDelayed(DELAY_START, 500);
				canClick = false;
			} else {
				// A wrong pair resets both states. notifyDataSetChanged redraws every cell with
				// the default background, which also clears the highlights.
				errorCount++;
				SoundPlayer.playsound(R.raw.error);
				selectedString.setState(0);
				data.setState(0);
				selectedString = null;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void voiceFinish() {
		// selectedString still holds the first tile of the match, because taps have been locked
		// since the match.
		datas.remove(selectedString);
		datas.remove(removeData);
		selectedString = null;
		adapter.notifyDataSetChanged();
		if (datas.isEmpty()) {
			time.stop();
			long time = System.currentTimeMillis();
			// Elapsed whole seconds, truncated: 65,400 ms gives 65.
			int s = (int) ((time - start_time) / 1000);
			again_container.setVisibility(View.VISIBLE);
			Tools.showToastShort(this, "错了" + errorCount + "个,用时 " + s + " 秒！");
		}
	}

	/**
	 * Plays the path through Player on a new thread, off the UI thread.
	 */
	private void play(final String path) {
		new Thread(new Runnable() {
			public void run() {
				Player.newInstance().play(path);

			}
		}).start();
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	/**
	 * Each pair whose answer is longer than one character adds two tiles, answer then question,
	 * both with id i and the pair's voice. Shorter answers are skipped, so a chapter with no such
	 * pair gives an empty grid.
	 */
	private void convertData() {
		if (data == null)
			return;
		if (datas != null && !datas.isEmpty())
			datas.clear();
		if (type == 0) {
			top.setBackgroundResource(R.drawable.top_similar_bg);
			for (int i = 0; i < data.getSimilars().size(); i++) {
				Opposite o = data.getSimilars().get(i);
				if (o.getAnswer().length() > 1) {
					datas.add(new MyString(i, o.getAnswer(), o.getVoice()));
					datas.add(new MyString(i, o.getQuestion(), o.getVoice()));
				}
			}
		} else {
			top.setBackgroundResource(R.drawable.top_opposite_bg);
			for (int i = 0; i < data.getOpposite().size(); i++) {
				Opposite o = data.getOpposite().get(i);
				if (o.getAnswer().length() > 1) {
					datas.add(new MyString(i, o.getAnswer(), o.getVoice()));
					datas.add(new MyString(i, o.getQuestion(), o.getVoice()));
				}
			}
		}
	}

	private void loadSucess() {
		convertData();
		grid.setLayoutAnimation(new Anim().getController());
		adapter.notifyDataSetChanged();
		// Taken after convertData and before any tap, so the copy holds the complete set that
		// again() restores.
		all_datas = (ArrayList<MyString>) Tools.deepCopy(datas);
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Similar.this).inflate(
						R.layout.similar_text, null);
				holder.textvew = (TextView) convertView
						.findViewById(R.id.word_textview_comm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyString data = datas.get(position);
			// Every rebind sets the default background whatever the tile's state, so any
			// notifyDataSetChanged drops selection highlights.
			holder.textvew
					.setBackgroundResource(R.drawable.similar_txt_alive);
			holder.textvew.setPadding(0, 0, 0, 0);
			holder.textvew.setText(data.getContent());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return datas.size();
		}
	};

	class ViewHolder {
		private TextView textvew;
	}

	@Override
	protected void onDestroy() {
		// Ends Player playback when the activity is destroyed.
		Player.newInstance().finish();
		super.onDestroy();
	}
}
