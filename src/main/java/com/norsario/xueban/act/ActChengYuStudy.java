/*
 * Fetches ChengYu records from a servlet by HTTP POST, shows one record per ViewPager page and
 * reads its audio clips aloud. Requests from loadData go through the shared handler, which parses
 * the JSON with Gson and passes the list to loadSucess. The first result installs the list and the
 * adapter, and later results are appended. Voice input from IfeyVoiceWidget either jumps to a
 * record that is already loaded or asks the server for that phrase. The fields datas, cy, playList
 * and index are shared state that drives both paging and chained playback through the Player
 * completion listener.
 */
package com.norsario.xueban.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.ui.act.RecordAnimView;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ChengYu;
import com.norsario.xueban.entity.ChengYuResponse;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.norsario.xueban.view.IfeyVoiceWidget.MessageListener;
import com.norsario.xueban.view.IfeyVoiceWidget.OnVolumeChangeListener;
import com.norsario.xueban.view.NetImageView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Registers itself as the page-change listener only after the first successful load, so paging
 * callbacks never run on an empty datas.
 */
public class ActChengYuStudy extends BaseActivity implements
		OnPageChangeListener {
	private TextView title;
	private String titleTxt;
	private ViewPager mViewPager;

	/**
	 * Page positions are indices into this list. The first non-empty result replaces the reference
	 * outright, and later results are appended to it.
	 */
	private ArrayList<ChengYu> datas = new ArrayList<ChengYu>();

	/**
	 * Record behind the current page. It stays null until loadSucess runs, and the voice-button
	 * cases in clicked dereference it.
	 */
	private ChengYu cy;
	private IfeyVoiceWidget ifeyBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cy_study);
		setupView();
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);

		record_layout = findViewById(R.id.record_layout);
		start_record = findViewById(R.id.start_record);
		rav = (RecordAnimView) findViewById(R.id.record_anim);
		record_layout.setOnClickListener(clicked);
		start_record.setOnClickListener(clicked);
		loadData();
		initIfey();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);

		title = (TextView) findViewById(R.id.title);
		// Keeps the base title so onPageSelected builds each "(n/total)" suffix from it rather
		// than from an already suffixed title.
		titleTxt = (String) title.getText();
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	private void initIfey() {
		ifeyBtn.initIfey(new MessageListener() {

			@Override
			public void onReceiverMessage(String key) {
				// Only a trimmed key of exactly four characters is looked up; for example "八仙过海 "
				// trims to four and passes. Empty or other lengths play the prompt clip.
				if (Tools.isEmpty(key) || key.trim().length() != 4) {
					// 成语必须是4个字
					playById(R.raw.chengyu06_2);
				} else {
					int index = checkExit(key.trim());
					if (-1 != index) {
						// 本地已经存在
						mViewPager.setCurrentItem(index);
					} else {
						// Remote lookup by content; any hits go through loadSucess and are
						// appended after the loaded records.
						loadData(key.trim());
					}
				}
				// Runs after every recognized message, so the recording overlay closes whether the
				// key matched, was fetched or was rejected.
				stopRecord();
			}

			@Override
			public void onStateChanged(boolean isOver) {
			}
		}, KeyWordUtils.getKeywordArr(), false);
		ifeyBtn.setOnVolumeChangeListener(new OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int progress) {
				// Clamps the level to the animation's top step: 12 becomes 7, 3 stays 3.
				int i = progress > 7 ? 7 : progress;
				rav.updateProcess(i);
			}
		});
	}

	private void startRecord() {
		record_layout.setVisibility(View.VISIBLE);
		ifeyBtn.start();
	}

	private void stopRecord() {
		record_layout.setVisibility(View.GONE);
		ifeyBtn.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			data.getStringExtra("key");
		}
	}

	/**
	 * Releases the previous local clip first, so at most one MediaPlayer from this method is held
	 * at a time.
	 */
	private void playById(int resId) {
		if (mp != null) {
			mp.release();
		}
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	MediaPlayer mp;

	@Override
	public void onPause() {
		// Nulls mp after release so a later playById does not release it a second time; the shared
		// Player that streams remote clips is stopped too.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		Player.newInstance().finish();
		super.onPause();
	}

	/**
	 * Linear scan for an exact match on getContent; returns the first matching page index, or -1.
	 */
	private int checkExit(String content) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.start_record:
				// The overlay's visibility doubles as the recording flag, so this button toggles
				// between start and stop.
				if (record_layout.getVisibility() == View.VISIBLE) {
					// 正在录音
					stopRecord();
				} else {
					startRecord();
				}
				break;
			case R.id.record_layout:
				stopRecord();
				break;
			case R.id.btn_record: {
				// 语音搜成语
				Intent it = new Intent(ActChengYuStudy.this, ActVoice.class);
				it.putExtra("tips", "说出你要学习的成语\n例如:八仙过海");
				startActivityForResult(it, 0);
				break;
			}
			case R.id.words_container:
				// 播放成语朗读
				index = 50;
				play(res_dir + cy.getVoice());
				break;
			case R.id.cy_analyze_voice:
				// 播放解析朗读
				index = 50;
				play(res_dir + cy.getAnalyze_voice());
				break;
			case R.id.cy_story_voice:
				// 播放故事朗读
				index = 50;
				play(res_dir + cy.getStory_voice());
				break;
			case R.id.cy_sentence_voice:
				// 播放造句朗读
				index = 50;
				play(res_dir + cy.getSentence_voice());
				break;
			case R.id.cy_opposite_voice:
				// 播放反义朗读
				index = 50;
				play(res_dir + cy.getOpposite_voice());
				break;
			case R.id.cy_similar_voice:
				// 播放近义朗读
				index = 50;
				play(res_dir + cy.getSimilar_voice());
				break;
			case R.id.cy_more:
				// 加载更多
				if (datas.size() >= 50) {
					// 限定只能获取50条数据;
					playById(R.raw.chengyu08);
				} else {
					loadData();
				}
				break;
			}
		}
	};

	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds each page on demand from datas[position]; the new view itself is the key that
			// isViewFromObject compares.
			ChengYu cy = datas.get(position);
			View view = getLayoutInflater().inflate(R.layout.cy_study_content,
					null);

			// 内容
			LinearLayout words_container = (LinearLayout) view
					.findViewById(R.id.words_container);
			String content = cy.getContent();
			if (!Tools.isEmpty(content)) {
				words_container.setOnClickListener(clicked);
				// Removes non-breaking spaces so each remaining character becomes one tile; "八仙过海"
				// yields four 72dp tiles.
				content = content.trim().replaceAll("\u00a0", "");
				for (int i = 0; i < content.length(); i++) {
					words_container
							.addView(makeView(content.substring(i, i + 1)));
				}
			}

			// 图片
			if (Tools.isEmpty(cy.getImage())) {
				view.findViewById(R.id.imageContainer).setVisibility(View.GONE);
			} else {
				NetImageView image = (NetImageView) view
						.findViewById(R.id.cy_image);
				image.setResource(res_dir + cy.getImage());
			}

			// 解析
			if (Tools.isEmpty(cy.getAnalyze())) {
				view.findViewById(R.id.analyzeContainer).setVisibility(
						View.GONE);
			} else {
				TextView analyze = (TextView) view.findViewById(R.id.cy_analyze);
				analyze.setText(Html.fromHtml(wrap("解析 : ", cy.getAnalyze(),
						cy.getContent())));
				view.findViewById(R.id.cy_analyze_voice).setOnClickListener(
						clicked);
			}

			// 故事
			if (Tools.isEmpty(cy.getStory())) {
				view.findViewById(R.id.storyContainer).setVisibility(View.GONE);
			} else {
				TextView story = (TextView) view.findViewById(R.id.cy_story);
				story.setText(Html.fromHtml(wrap("故事 : ", cy.getStory(),
						cy.getContent())));
				view.findViewById(R.id.cy_story_voice).setOnClickListener(
						clicked);
			}

			// 造句
			if (Tools.isEmpty(cy.getSentence())) {
				view.findViewById(R.id.sentenceContainer).setVisibility(
						View.GONE);
			} else {
				TextView centence = (TextView) view
						.findViewById(R.id.cy_sentence);
				centence.setText(Html.fromHtml(wrap("造句 : ", cy.getSentence(),
						cy.getContent())));
				view.findViewById(R.id.cy_sentence_voice).setOnClickListener(
						clicked);
			}

			// 反义词
			if (Tools.isEmpty(cy.getOpposite())) {
				view.findViewById(R.id.oppositeContainer).setVisibility(
						View.GONE);
			} else {
				TextView opposite = (TextView) view
						.findViewById(R.id.cy_opposite);
				opposite.setText(Html.fromHtml(wrap("反义词 : ",
						cy.getOpposite(), cy.getContent())));
				view.findViewById(R.id.cy_opposite_voice).setOnClickListener(
						clicked);
			}

			// 近义词
			if (Tools.isEmpty(cy.getSimilar())) {
				view.findViewById(R.id.similarContainer)
						.setVisibility(View.GONE);
			} else {
				TextView similar = (TextView) view.findViewById(R.id.cy_similar);
				similar.setText(Html.fromHtml(wrap("近义词 : ", cy.getSimilar(),
						cy.getContent())));
				view.findViewById(R.id.cy_similar_voice).setOnClickListener(
						clicked);
			}

			// 在最后一位置上放--加载更多按钮
			if (datas.size() - 1 == position) {
				moreButton = view.findViewById(R.id.moreContainer);
				moreButton.setVisibility(View.VISIBLE);
				view.findViewById(R.id.cy_more).setOnClickListener(clicked);
			}
			container.addView(view);
			return view;
		}

		// Puts the label in bold italic brown, then underlines every literal occurrence of the
		// phrase cy inside content. String.replace swaps all matches without regex.
		private String wrap(String src, String content, String cy) {
			String start_tag = "<i><b><font color=\"#663300\">";
			String end_tag = "</font></b></i>";
			String tmp = content.replace(cy, "<i><u><font color=\"#663300\">"
					+ cy + "</font></u></i>");
			return start_tag + src + end_tag + tmp;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged adds pages at the
			// end without rebuilding the existing ones.
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return datas.size();
		}
	};

	@SuppressLint("ResourceAsColor")
	private FrameLayout makeView(String txt) {
		FrameLayout view = new FrameLayout(this);
		// Square 72dp tile; the 5 side margins are raw pixels, not converted from dp.
		LayoutParams params = new LayoutParams(Tools.dip2px(this, 72.0f),
				Tools.dip2px(this, 72.0f));
		params.gravity = Gravity.CENTER;
		params.leftMargin = 5;
		params.rightMargin = 5;
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.word_alive);

		TextView text = new TextView(this);
		text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		text.setTextColor(getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(50.0f);
		text.setText(txt);
		view.addView(text);
		return view;
	}

	private RecordAnimView rav;
	private View start_record;
	private View record_layout;
	private View moreButton;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		// The progress dialog is shown in handler.onStart and removed in onFinish and onFailure.
		case DIALOG_LONDING:
			dialog = makeProgressDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);

		View view = getLayoutInflater()
				.inflate(R.layout.progress_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text))
				.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	public static final int DIALOG_LONDING = 1;

	private String url = "http://d.studyapp.example/s/ChengYuServlet";
	private String res_dir = "http://d.studyapp.example/iphone/res/XB/chengyu/";

	/**
	 * Requests the list with type "list_content". The initial load and each load-more tap both
	 * post these same parameters.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("type", "list_content");
		BaseHttp.client().post(url, params, handler);
	}

	private void loadData(String content) {
		RequestParams params = new RequestParams();
		params.put("type", "content");
		params.put("content", content);
		BaseHttp.client().post(url, params, handler);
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
			// Success needs status 200, a non-null body, JSON that Gson can parse and errorCode 0.
			// Any other outcome falls through to the failure toast, and only that path calls
			// super.onSuccess.
			if (statusCode == 200 && content != null) {
				ChengYuResponse cyr = null;
				try {
					cyr = new Gson().fromJson(content, ChengYuResponse.class);
				} catch (JsonParseException e) {
					cyr = null;
				}
				if (cyr != null && cyr.getErrorCode() == 0) {
					loadSucess(cyr.getDatas());
					return;
				}
			}
			Tools.showToastShort(ActChengYuStudy.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ActChengYuStudy.this, "加载失败！");
			super.onFailure(error);
		}
	};

	/**
	 * An empty or null result plays the prompt clip and shows a toast. Otherwise the first load
	 * adopts the list, attaches the adapter and listener, and plays the first record's voice
	 * directly.
	 */
	private void loadSucess(ArrayList<ChengYu> datas) {
		if (datas == null || datas.isEmpty()) {
			// 不是成语，稍微提示一下
			playById(R.raw.chengyu06_2);
			Tools.showToastLong(this, "你说的好像不是成语，乐乐熊没有找到！");
		} else {
			if (moreButton != null) {
				moreButton.setVisibility(View.GONE);
			}
			if (this.datas.isEmpty()) {
				// 第一次加载
				this.datas = datas;
				mViewPager.setAdapter(adapter);
				mViewPager.setOnPageChangeListener(this);
				cy = datas.get(0);
				play(res_dir + cy.getVoice());
			} else {
				// The old size is the index of the first appended page: with 10 held and 10
				// received, the pager jumps to position 10, the eleventh page.
				int current = this.datas.size();
				// 后续加载
				this.datas.addAll(datas);
				adapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(current);
			}
		}

	}

	private int index = 0;
	/**
	 * Queue of clip names for the current page; index points at the clip playing now.
	 */
	private ArrayList<String> playList = new ArrayList<String>();

	/**
	 * Streams the clip, then registers a new completion listener on the shared Player. Each
	 * completion advances index and calls play again, so with three clips the chain plays 0, 1, 2
	 * and stops because 2 < 2 is false.
	 */
	private void play(String path) {
		Tools.playInThread(path);
		Player.newInstance().registerListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播完一个,自动播下一个;
				if (index < playList.size() - 1) {
					play(res_dir + playList.get(++index));
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 翻页时候更新Title
		title.setText(titleTxt + "(" + (position + 1) + "/" + datas.size() + ")");
		// 翻页时候重新播放 读音
		cy = datas.get(position);
		// Resets the chain so playback starts from the new page's first clip.
		index = 0;
		updatePlayList();
		if (!playList.isEmpty()) {
			play(res_dir + playList.get(index));
		}
	}

	/**
	 * Rebuilds the queue in the order voice, analyze, story. add skips empty names, so the list
	 * holds 0 to 3 items.
	 */
	private void updatePlayList() {
		playList.clear();
		add(cy.getVoice());
		add(cy.getAnalyze_voice());
		add(cy.getStory_voice());
	}

	private void add(String item) {
		if (!Tools.isEmpty(item)) {
			playList.add(item);
		}
	}
}
