/*
 * Runs a matching quiz: it fetches a list of chapters from the intent's URL, takes the chapter
 * named by the URL's "cp" value, and shows its questions in a shuffled grid with one target
 * answer. A correct tap plays a sound and marks the cell; 500 ms later the question's voice plays,
 * and 2 s after the voice helper reports completion the item is removed and a new target is
 * chosen. A wrong tap adds to the error count. The chronometer starts on the first tap, and a
 * score toast with a replay option appears when the grid empties.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.norsario.scanner.model.Analyze;
import com.norsario.scanner.model.ChapterData;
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

import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.wordlearn.util.Anim;

import org.apache.http.Header;

public class AnalyzeMain extends Activity implements AdapterView.OnItemClickListener {
	private GridView grid;
	/**
	 * A 1-based chapter number: cp=3 selects list element 2.
	 */
	private int index = 0;
	private TextView answer;
	private String url;
	/**
	 * The chapter taken from the loaded list; loadSucess rebuilds the quiz from it, so a replay
	 * does not fetch again.
	 */
	private ChapterData data;
	private int errorCount = 0;
	/**
	 * A shuffled working copy of the chapter's items that shrinks as they are answered; the
	 * adapter reads it directly.
	 */
	private ArrayList<Analyze> datas = new ArrayList<Analyze>();
	/**
	 * The item whose answer is shown. A tap is correct only if the tapped item is this same
	 * object.
	 */
	private Analyze current;
	private Chronometer time;
	private long start_time;
	private VoiceHelper mVoiceHelper;
	/**
	 * The correctly tapped item, held across the two delayed messages until voiceFinish removes
	 * it.
	 */
	private Analyze removeData;
	/**
	 * False from a correct tap until its voice sequence ends; during that time onItemClick ignores
	 * all taps.
	 */
	private boolean voiceFinish = true;
	private View again_container;

	private View again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_analyze);
		SoundPlayer.init(this);
		url = getIntent().getStringExtra("url");
		// Integer.parseInt throws if the cp value is not a numeric string.
		index = Integer.parseInt(UrlTool.getValue(url, "cp"));
		setupView();
		loadData();
		mVoiceHelper = new VoiceHelper(this);
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {

			@Override
			public void onCompled() {
				// Waits 2 s after the voice ends, then advances through the DELAY_END message.
				mHandler.sendEmptyMessageDelayed(DELAY_END, 2000);
			}
		});
	}

	/** 播放语音结束 */
	private void voiceFinish() {
		voiceFinish = true;
		// Only now is the answered item taken out of the grid and the grid repainted, after its
		// voice has played.
		datas.remove(removeData);
		adapter.notifyDataSetChanged();
		if (!datas.isEmpty())
			current = datas.get(Tools.random(0, datas.size()));
		// When the list has become empty, current is not reassigned, so this shows the removed
		// item's answer again.
		answer.setText(current.getAnswer());
		if (datas.isEmpty()) {
			time.stop();
			// The time is measured from the wall-clock time of the first tap and truncated to
			// whole seconds: 65,400 ms gives 65.
			int s = (int) ((System.currentTimeMillis() - start_time) / 1000);
			again_container.setVisibility(View.VISIBLE);
			Tools.showToastLong(this, "错误次数 " + errorCount + " 次，用时 " + s	+ " 秒！");
		}
	}

	/**
	 * Rebuilds the full quiz from the loaded chapter and clears flag_started, so the next tap
	 * restarts the chronometer.
	 */
	private void again() {
		loadSucess();
		flag_started = false;
	}

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.again:
				again_container.setVisibility(View.GONE);
				again();
				break;

			default:
				break;
			}
		}
	};

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		grid = (GridView) findViewById(R.id.grid);
		answer = (TextView) findViewById(R.id.answer);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		
		time = (Chronometer) findViewById(com.talmetra.game.R.id.time);
		again_container = findViewById(R.id.again_container);
		again = findViewById(R.id.again);
		again.setOnClickListener(clicked);
		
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

	/**
	 * Renders each item in datas as a question cell. Recycled cells may carry the highlighted
	 * background from a correct tap, so the background and padding are reset on every call.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AnalyzeMain.this).inflate(
						R.layout.similar_text, null);
				holder.textvew = (TextView) convertView
						.findViewById(R.id.word_textview_comm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Analyze data = datas.get(position);
			holder.textvew.setBackgroundResource(R.drawable.similar_txt_alive);
			holder.textvew.setPadding(0, 0, 0, 0);
			holder.textvew.setText(data.getQuestion());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Items are looked up by position in datas, as onItemClick does, not through getItem
			// or an id.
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

	/**
	 * False until the first accepted tap of a round; again() clears it.
	 */
	private boolean flag_started = false;

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While a correct answer's voice sequence runs, every tap is dropped, and wrong taps are
		// not counted either.
		if (voiceFinish) {
			if (!flag_started) {
				time.setBase(SystemClock.elapsedRealtime());
				time.start();
				flag_started = true;
				start_time = System.currentTimeMillis();
			}
			Analyze data = datas.get(position);
			// A reference comparison, so an equal but distinct copy does not match.
			if (data == current) {// 选对
				SoundPlayer.playRandomRight();
				removeData = data;
				// The tapped cell is restyled in place; the notifyDataSetChanged call in
				// voiceFinish later repaints the grid without it.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.textvew.setBackgroundResource(R.drawable.word_bg_click);
				holder.textvew.setPadding(0, 0, 0, 0);
				holder.textvew.setText(datas.get(position).getQuestion());
				// Sets voiceFinish to false so that later taps are ignored until DELAY_END has
				// run.
				mHandler.sendEmptyMessageDelayed(DELAY_START, 500);
				voiceFinish = false;
			} else {
				// A wrong tap leaves the grid and the target unchanged and only increases the
				// error count shown at the end.
				SoundPlayer.playsound(R.raw.error);
				errorCount++;
			}
		}
	}

	private static final int DELAY_START = 1;
	private static final int DELAY_END = 2;

	/**
	 * Runs the two delayed steps of a correct tap: DELAY_START fetches and plays the removed
	 * item's question voice through mVoiceHelper, and DELAY_END finishes the round step.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_START:
				mVoiceHelper.executeTask("http://media.example"	+ removeData.getQuestionVoice());
				break;

			case DELAY_END:
				voiceFinish();
				break;

			default:
				break;
			}
		}
	};

	private static final int DIALOG_LONDING = 1;

	/**
	 * Shows the loading dialog while the request runs and, on a usable response, selects the
	 * chapter and starts the quiz.
	 */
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
			if (statusCode == 200 && content != null) {
				ZhData zh_data = new Gson().fromJson(content, ZhData.class);
				if (zh_data != null && zh_data.getDatas() != null	&& !zh_data.getDatas().isEmpty()) {
					ArrayList<ChapterData> datas = zh_data.getDatas();
					if (datas != null && !datas.isEmpty()) {
						// The 1-based cp becomes a list index; a cp larger than the list size
						// makes get throw IndexOutOfBoundsException.
						data = datas.get(index - 1);
						loadSucess();
					} else
						Tools.showToastShort(AnalyzeMain.this, "此课无数据！");
					// Any response with a non-empty chapter list returns here, so the failure
					// toast below covers only a non-200 status, null content or a missing or empty
					// list.
					return;
				}
			}
			Tools.showToastShort(AnalyzeMain.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(AnalyzeMain.this, "加载失败！");
			super.onFailure(error);
		}
	};

	private Dialog makeLoadingDialog() {
		Dialog loadingDialog = new Dialog(this,	com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText("正在加载...");
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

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

	private void loadData() {
		BaseHttp.client().get(url, handler);

	}

	@SuppressLint("NewApi")
	private void loadSucess() {
		if (data != null && data.getAnalyzes()!= null && !data.getAnalyzes().isEmpty()) {
			errorCount = 0;
			// The deep copy lets removals leave the chapter's own list whole, so again() can
			// restore every item.
			datas = (ArrayList<Analyze>) Tools.deepCopy(data.getAnalyzes());
			Collections.shuffle(datas);
			current = datas.get(Tools.random(0, datas.size()));
			answer.setText(current.getAnswer());
			// Gives the grid a new layout animation, so the cells animate in again on each
			// rebuild.
			grid.setLayoutAnimation(new Anim().getController());
			adapter.notifyDataSetChanged();
		} else
			Tools.showToastShort(this, "此课无数据！");
	}
	@Override
	protected void onDestroy() {
		Player.newInstance().finish();
		super.onDestroy();
	}
}
