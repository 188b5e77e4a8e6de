/*
 * Runs a voice-driven spoken-English drill. loadData fills allData from a cached JSON file or from
 * the server, and the voice widget's recognized text goes to handlerMessage. The first utterances
 * choose a grade, which filters allData into orals, and then a unit, which sets the start index.
 * From then on, next plays each question's audio and, a second later through handler, appends its
 * text to the chat list. Later phrases replay the question, its translation or its answer for
 * mCurrentOral. The player's finish callback restarts listening, so speaking and listening
 * alternate.
 */
package com.norsario.ui.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.Oral;
import com.norsario.xueban.lib.model.OralBase;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OralActivity extends BaseActivity {

	private static final String TAG = "OralActivity";

	/**
	 * Its MD5 names the cache file and is also the SharedPreferences key that holds the cached
	 * data version.
	 */
	private static final String KOUYU_URL = "http://api.app.example:8080/app-service/KouYuServlet";
	public static final int DIALOG_PROGRESS = 1;
	/**
	 * Shares id 1 with DIALOG_PROGRESS, so showing it builds the dialog from makeProgressDialog.
	 */
	private static final int DIALOG_LONDING = 1;

	private View selectView;
	private int mCurrentIndex;
	/**
	 * Tracks whether the voice widget's key-event receiver is registered, so onPause and onResume
	 * pair their register and unregister calls.
	 */
	boolean flag = false;

	private ListView listView;
	private List<Item> items;
	private Adapter adapter;
	private String dir;
	private String path;

	/**
	 * Handles the download started by loadData. A good response is written to the cache with the
	 * current version before it is parsed; on network failure the cached file, if any, is parsed
	 * instead.
	 */
	AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {

			// The loading dialog stays up while voiceCmd is set.
			if (!voiceCmd) {
				removeDialog(DIALOG_LONDING);
			}

			if (statusCode == 200 && content != null && !"".equals(content)) {
				try {
					FileCache.saveFile(dir, path, content, mSharedPreferences.edit(), Main.KOUYU_VERSON);
				} catch (IOException e) {
					e.printStackTrace();
				}
				readJson(content);
			} else {
				showError();
			}

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);

			String content = FileCache.file2String(dir + File.separator + path);
			if (TextUtils.isEmpty(content)) {
				showError();
			} else {
				readJson(content);
			}
			super.onFailure(error);
		}
	};

	private List<Oral> allData;

	private int gradeIndex;

	/**
	 * Matched against the recognized text; the matching position plus one is the grade number
	 * compared with Oral.getGrade.
	 */
	private String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级" };

	/**
	 * Ten unit names; the position of the matching name picks the start index into orals.
	 */
	private String[] chapts = { "第一单元", "第二单元", "第三单元", "第四单元", "第五单元", "第六单元", "第七单元", "第八单元", "第九单元", "第十单元" };

	private String grade;

	private String chapt;

	/**
	 * Questions of the chosen grade, filled once a grade is recognized; next walks it by
	 * mCurrentIndex.
	 */
	private List<Oral> orals;

	private Oral mCurrentOral;

	private XuebanPlayer mPlayer;

	private IfeyVoiceWidget ifeyBtn;

	private SharedPreferences mSharedPreferences;

	private boolean voiceCmd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oral);

		mSharedPreferences = getSharedPreferences("data_verson", Context.MODE_PRIVATE);
		selectView = findViewById(R.id.select);
		TextView tv = (TextView) findViewById(R.id.xueban_classify_tittle);
		String title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}
		mPlayer = new XuebanPlayer(this);

		findViewById(R.id.xueban_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onStartOnlineVoice() {

			}

			@Override
			public void onFinish(int tag, boolean state) {
				// Each time a clip finishes the widget listens again, which drives the
				// question-and-answer loop.
				ifeyBtn.start();
			}
		});

		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();
		// Plays an opening prompt; when it ends, the finish listener above starts listening.
		mPlayer.playItem(17, true);
		orals = new ArrayList<Oral>();
		items = new ArrayList<OralActivity.Item>();
		adapter = new Adapter(items);
		listView = (ListView) findViewById(R.id.listview);
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);

		loadData();

		// Registered here with flag set, so the first onResume does not register a second time.
		ifeyBtn.registerKeyEventReceiver();
		flag = true;
		ifeyBtn.setClassType(OralActivity.this.getClass().getName());
	}

	@Override
	public void onPause() {
		if (flag) {
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	}

	/**
	 * Reads the cached JSON and refetches it when the cache is empty or the version stored under
	 * the cache key is below Main.KOUYU_VERSON; otherwise it parses the cache directly. Because
	 * the fetch is asynchronous, allData stays empty until the response handler calls readJson.
	 */
	private void loadData() {
		allData = new ArrayList<Oral>();
		path = FileCache.md5(KOUYU_URL);
		dir = FileCache.getCacheDir("json", this).getAbsolutePath();
		int verson = mSharedPreferences.getInt(path, 0);

		String content = FileCache.file2String(dir + File.separator + path);
		if (TextUtils.isEmpty(content)) {
			BaseHttp.client().get(KOUYU_URL, httpResponseHandler);
		} else if (verson < Main.KOUYU_VERSON) {
			BaseHttp.client().get(KOUYU_URL, httpResponseHandler);
		} else {
			removeDialog(DIALOG_LONDING);
			readJson(content);
		}
	}

	/**
	 * Appends the parsed items to allData only when the error code is 0; any other code leaves it
	 * unchanged.
	 */
	private void readJson(String content) {
		Log.d(TAG, "content=" + content);
		OralBase base = new Gson().fromJson(content, new TypeToken<OralBase>() {
		}.getType());
		if (base.getErrorCode() == 0) {
			List<Oral> list = base.getDatas();
			allData.addAll(list);
		}
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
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
		Dialog pc = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View descView = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) descView.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText(com.talmetra.arena.R.string.shop_get_data);
		pc.setContentView(descView);
		pc.setCancelable(true);
		return pc;
	}

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String message) {

				// A true result means a global keyword was handled elsewhere; otherModel then
				// tells onDestroy not to stop the player.
				boolean state = KeyWordUtils.handlerKeyWord(OralActivity.this, message);
				if (!state) {
					handlerMessage(message);
				} else {
					otherModel = true;
				}
			}

			@Override
			public void onStateChanged(boolean isRealTime) {
				// Stops playback as soon as real-time recognition begins, so a prompt does not
				// overlap the speech.
				if (isRealTime) {
					mPlayer.stop();
				}
			}
		}, null, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!flag) {
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
		IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();
	}

	/**
	 * Works as a small state machine on grade, chapt and mCurrentOral. The first grade match fills
	 * orals and returns, and the first unit match starts the questions. Only with all three set do
	 * the follow-up phrases take effect. An unmatched utterance in the first two stages restarts
	 * listening.
	 */
	private void handlerMessage(String message) {

		// Turns digits into Chinese numerals so spoken numbers match the grade and unit names.
		// "10" is replaced before "1", otherwise "10" would become "一0" instead of "十". For
		// example, "3年级" becomes "三年级".
		String str = message.replace("10", "十").replace("1", "一").replace("2", "二").replace("3", "三").replace("4", "四").replace("5", "五").replace("6", "六")
				.replace("7", "七").replace("8", "八").replace("9", "九");

		ifeyBtn.stop();

		if (TextUtils.isEmpty(grade)) {
			for (int i = 0; i < grades.length; i++) {
				if (str.contains(grades[i])) {
					// Grade numbers are one-based: position 2 in grades gives grade 3.
					gradeIndex = i + 1;

					for (int j = 0; j < allData.size(); j++) {
						Oral oral = allData.get(j);
						if (oral.getGrade() == gradeIndex) {
							orals.add(oral);
						}
					}

					grade = grades[i];

					Log.d(TAG, "orals=" + orals.size());
					mPlayer.playById(R.raw.liankouyu_danyuan, 2);
					return;
				}
			}

			ifeyBtn.start();
		}

		if (TextUtils.isEmpty(chapt)) {
			for (int i = 0; i < chapts.length; i++) {
				String item = chapts[i];
				if (str.contains(item)) {
					chapt = item;
					selectView.setVisibility(View.GONE);
					// With ten unit names this equals i. For example, the third unit (i = 2) gives
					// 10 * 2 / 10 = 2, the position in orals where the questions start; next wraps
					// it to 0 when it is past the end.
					mCurrentIndex = chapts.length * i / 10;
					next("");
					return;
				}
			}

			ifeyBtn.start();
		}

		if (!TextUtils.isEmpty(grade) && !TextUtils.isEmpty(chapt) && mCurrentOral != null) {
			// Asking again replays the current question's audio and text. The groups are checked
			// in order, so an utterance with words from several groups takes the first group that
			// matches, and anything else moves to the next question.
			if (str.contains("再说") || str.contains("再问") || str.contains("再读") || str.contains("再讲") || str.contains("听不清")
					|| str.contains("不懂") || str.contains("重复")) {
				mPlayer.playOnline("http://d.app.example/iphone/res/XB/" + mCurrentOral.getQuestion_voice(), 0);
				addContent(new Item(true, mCurrentOral.getQuestion()));
			} else if (str.contains("意思") || str.contains("翻译") || str.contains("中文") || str.contains("解释")) {
				mPlayer.playOnline("http://d.app.example/iphone/res/XB/" + mCurrentOral.getQuestion_zh_voice(), 0);
				addContent(new Item(true, mCurrentOral.getQuestion_zh()));
			} else if (str.contains("回答") || str.contains("答案")) {
				mPlayer.playOnline("http://d.app.example/iphone/res/XB/" + mCurrentOral.getAnswer_voice(), 0);
				addContent(new Item(true, mCurrentOral.getAnswer()));
			} else {
				next(str);
			}
		}

		Log.d(TAG, "handlerMessage: grade=" + grade + "   chapt=" + chapt);
	}

	/**
	 * Does nothing until a grade has filled orals. Otherwise it wraps mCurrentIndex to 0 past the
	 * end, plays the question audio at once, and posts message 0 so the text appears after one
	 * second and the index advances.
	 */
	private void next(String str) {

		int size = orals.size();

		if (size == 0)
			return;

		if (mCurrentIndex >= orals.size()) {
			mCurrentIndex = 0;
		}

		mCurrentOral = orals.get(mCurrentIndex);
		mPlayer.playOnline("http://d.app.example/iphone/res/XB/" + mCurrentOral.getQuestion_voice(), 0);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Message 0 shows the text of mCurrentOral and advances mCurrentIndex, so the index moves only
	 * after the delay; message 1 scrolls the list down.
	 */
	private Handler handler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				addContent(new Item(true, mCurrentOral.getQuestion()));
				mCurrentIndex++;
				break;
			case 1:
				listView.smoothScrollByOffset(200);
				break;
			}
		}
	};

	/**
	 * Selecting the last row keeps the newest bubble in view.
	 */
	private void addContent(Item item) {
		items.add(item);
		adapter.notifyDataSetChanged();
		listView.setSelection(items.size() - 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ifeyBtn.destroy();
		// The player keeps running when a keyword has handed control elsewhere.
		if (!otherModel)
			mPlayer.stop();
	}

	/**
	 * Views the same list the activity appends to, so notifyDataSetChanged is enough to show new
	 * items.
	 */
	class Adapter extends BaseAdapter {

		List<Item> list;

		public Adapter(List<Item> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.oral_item, null);
			holder.tv = (TextView) convertView.findViewById(com.talmetra.arena.R.id.text);
			holder.tv1 = (TextView) convertView.findViewById(R.id.text1);

			holder.leftIcon = (TextView) convertView.findViewById(R.id.icon_left);
			holder.rightIcon = (TextView) convertView.findViewById(R.id.icon_right);

			convertView.setTag(holder);

			Item item = list.get(position);
			String txt = item.getText();
			if (item.isLeft()) {
				holder.tv.setText(txt);
				holder.rightIcon.setVisibility(View.GONE);
				holder.tv1.setVisibility(View.GONE);
				holder.tv.setBackgroundResource(R.drawable.left_chat);
			} else {
				holder.tv1.setText(txt);
				holder.tv.setVisibility(View.GONE);
				holder.leftIcon.setVisibility(View.GONE);
				holder.tv.setBackgroundResource(R.drawable.right_chat);
			}

			return convertView;
		}

	}

	/**
	 * One chat bubble, where left chooses the side it is drawn on; every item added in this class
	 * is a left item.
	 */
	class Item {
		private boolean left;
		private String text;

		public boolean isLeft() {
			return left;
		}

		public void setLeft(boolean left) {
			this.left = left;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Item(boolean left, String text) {
			this.left = left;
			this.text = text;
		}

	}

	class ViewHolder {
		private TextView tv;
		private TextView tv1;

		private TextView leftIcon;
		private TextView rightIcon;
	}

}
