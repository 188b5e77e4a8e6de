/*
 * Runs a three-choice quiz that is driven by voice. A question list is loaded from a cached JSON
 * file or fetched over HTTP. A random question not yet asked is shown with its image hidden while
 * its audio plays, and each spoken reply is compared with the correct option's text.
 * XuebanPlayer's finish callback links the steps by playback index: the question clip (5) starts
 * listening, the clip for a correct reply (6) reveals the answer, and 1000 asks a new question.
 * Keywords handled by KeyWordUtils close the screen instead.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.entity.Why;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class WhyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shares the value 1 with DIALOG_PROGRESS, so onCreateDialog builds the same progress dialog
	 * for both ids.
	 */
	private static final int DIALOG_LONDING = 1;

	private TextView mQestionTV;

	private ImageView mImageView;

	private ListView mListView;

	private Why mContent;

	private List<Item> mItems;

	private Adapter mAdapter;

	/**
	 * Wrong replies to the current question. playRandom resets it to 0, and it is passed
	 * zero-based to WhyError.
	 */
	private int mErrorCount;

	/**
	 * Maps the correct option's text to its letter. It holds one entry, which is rebuilt for each
	 * question.
	 */
	private Map<String, String> mMap;

	private List<Why> mList;

	/**
	 * Question indexes already asked in this round, used as both key and value. getIndex clears it
	 * once every question has been used.
	 */
	private Map<Integer, Integer> map;

	public static final int DIALOG_PROGRESS = 1;

	private SharedPreferences mSharedPreferences;

	private ImageLoader mImageLoader;

	private RequestQueue mRequestQueue;

	private String path;

	private String dir;

	private IfeyVoiceWidget ifeyBtn;

	private XuebanPlayer mPlayer;

	/**
	 * Starts equal to voiceCmd and is cleared after the first playback finishes, so only that
	 * finish removes the progress dialog and resets playLaugh.
	 */
	private boolean remove = false;

	private boolean voiceCmd = false;

	/**
	 * Tracks whether the voice widget's key event receiver is registered, so onPause and onResume
	 * each switch it only once.
	 */
	boolean flag = false;

	/**
	 * Text of the correct option. handlerMessage compares recognized speech with it, and
	 * showAnswer displays it.
	 */
	private String mAnswerContent = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_why);
		mSharedPreferences = getSharedPreferences("data_verson", 0);
		mQestionTV = (TextView) findViewById(R.id.tv_question);
		mListView = (ListView) findViewById(R.id.listview);
		mImageView = (ImageView) findViewById(com.talmetra.game.R.id.image);
		mPlayer = new XuebanPlayer(this);
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue,
				new BitmapCache());
		mMap = new HashMap<String, String>();
		mItems = new ArrayList<Item>();
		mAdapter = new Adapter(mItems);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.btn_why_pre).setOnClickListener(this);
		findViewById(R.id.btn_why_next).setOnClickListener(this);
		voiceCmd = getIntent().getBooleanExtra(Main.VOICECMD, false);
		remove = voiceCmd;
		// Position passed by the launcher. The player starts that item here only when the screen
		// was opened by a voice command and the position is 0 or more.
		final int pos = getIntent().getIntExtra("index", -1);

		if (voiceCmd && pos >= 0) {
			mPlayer.playItem(pos, voiceCmd);
		}

		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onFinish(int index, boolean right) {
				Log.d("WhyActivity", "index=" + index);
				if (remove) {
					removeDialog(DIALOG_PROGRESS);
					XuebanPlayer.playLaugh = false;
				}
				// Restarts the player when the item started from the launch position finishes.
				if (index == pos)
					mPlayer.start();
				// Index 5 is the question audio from playRandom, so listening begins once the
				// question has been read. Index 6 is the clip played for a correct reply and leads
				// to the answer. Index 1000 asks a new question, and any negative index also
				// starts listening.
				switch (index) {
				case 6:
					showAnswer();
					break;
				default:
					if (index < 0)
						ifeyBtn.start();
					else if (index == 1000)
						playRandom(false);
					else if (index == 5)
						ifeyBtn.start();
					break;
				}
				remove = false;
			}

			@Override
			public void onStartOnlineVoice() {
			}
		});
		ifeyBtn = (IfeyVoiceWidget)findViewById(R.id.voice);
		initIfey();
		loadMenu();
		ifeyBtn.registerKeyEventReceiver();
		flag = true;
		ifeyBtn.setClassType(this.getClass().getName());
	}
	@Override
	public void onPause() {
		if(flag){
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
		IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
		if (!flag) {
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
	}

	private void handlerMessage(String msg) {
		ifeyBtn.stop();
		// Any of these three fixed phrases counts as a request for the answer, so the answer is
		// shown without scoring the reply.
		if (msg.contains("我不知道") || msg.contains("告诉") || msg.contains("答案")) {
			showAnswer();
		} else {
			// A similarity above 0.5 counts as correct. For example, 0.6 plays the clip with index
			// 6, whose finish calls showAnswer. A value of 0.5 or less counts as a miss.
			double reSim = Similarity.SimilarDegree(msg, mAnswerContent); // 相似度
			String reContent = mMap.get(mAnswerContent);
			if (reSim > 0.5) {
				mPlayer.playById(R.raw.shiwangeweishenme05, 6);
			} else {
				mErrorCount++;
				// Passes the miss count zero-based: the first wrong reply gives 0 and the second
				// gives 1.
				mPlayer.WhyError(mErrorCount - 1);
			}
		}
	}

	/**
	 * 初始化讯飞在线语音
	 */
	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

			@Override
			public void onReceiverMessage(String msg) {
				// handlerKeyWord returns true when it has handled the text as a keyword. The
				// screen then closes, and otherModel stops onDestroy from halting the player.
				boolean state = KeyWordUtils.handlerKeyWord(WhyActivity.this, msg);
				if (!state) {
					handlerMessage(msg);
				} else {
					finish();
					otherModel = true;
				}
			}

			@Override
			public void onStateChanged(boolean recording) {
				if(recording){
					//说话时暂停背景声
					mPlayer.stop();
				}
			}
		}, null, false);
	}


	/**
	 * The cache file name and the SharedPreferences key for its version are both the MD5 of the
	 * request URL. The list is fetched from the network when there is no cached text, when the
	 * stored version is below Main.COMMON_VERSON, or when parsing the cached text throws.
	 * Otherwise the cached list is used directly.
	 */
	private void loadMenu() {
		mList = new ArrayList<Why>();
		map = new HashMap<Integer, Integer>();
		String url = "http://api.learning-host.example:8080/app-service/XuebanServlet?type=13";

		path = FileCache.md5(url);

		dir = FileCache.getCacheDir("json", this).getAbsolutePath();

		int verson = mSharedPreferences.getInt(path, 0);
		String content = FileCache.file2String(dir + File.separator + path);
		if (TextUtils.isEmpty(content)) {
			Log.d("qqq  url=", url);
			BaseHttp.client().get(url, new HttpHandler(dir, path));
		} else {
			if (verson < Main.COMMON_VERSON) {
				BaseHttp.client().get(url, new HttpHandler(dir, path));
			} else {
				removeDialog(DIALOG_LONDING);
				try {
					readJson(content);
				} catch (Exception e) {
					BaseHttp.client().get(url, new HttpHandler(dir, path));
				}
			}
		}
	}

	/**
	 * Picks a question not yet asked, resets the miss count, fills the three option rows and
	 * records which option is correct. The voice argument is passed inverted to setAlive. The
	 * question audio plays with index 5 so that its finish starts listening. The image loads now
	 * but stays hidden until showAnswer.
	 */
	private void playRandom(boolean voice) {
		mErrorCount = 0;
		int index = getIndex();
		mContent = mList.get(index);
		if (mContent != null) {
			mQestionTV.setText(mContent.getQuestion());
			mItems.clear();
			mItems.add(new Item("A", mContent.getItemA()));
			mItems.add(new Item("B", mContent.getItemB()));
			mItems.add(new Item("C", mContent.getItemC()));
			mMap.clear();
			// Any answer value other than "A" or "B" selects option C.
			if (mContent.getAnswer().equals("A")) {
				mAnswerContent = mContent.getItemA();
				mMap.put(mAnswerContent, "A");
			} else if (mContent.getAnswer().equals("B")) {
				mAnswerContent = mContent.getItemB();
				mMap.put(mAnswerContent, "B");
			} else {
				mAnswerContent = mContent.getItemC();
				mMap.put(mAnswerContent, "C");
			}
			mAdapter.notifyDataSetChanged();

			XuebanPlayer.playLaugh = false;
			mPlayer.setAlive(!voice);
			mPlayer.playOnline(5, "http://d.learning-host.example/iphone/res/XB/"
					+ mContent.getQuestion_mp3(), false);

			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,
					R.drawable.load_defualt, android.R.drawable.ic_delete);
			mImageLoader.get("http://d.learning-host.example/iphone/res/XB/"
					+ mContent.getImage(), listener);
			mImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Replaces the three options with one row holding the correct letter and text, and the adapter
	 * styles a one-row list differently. It then plays the answer audio and reveals the image.
	 */
	private void showAnswer() {
		mItems.clear();
		mItems.add(new Item(mContent.getAnswer(), mAnswerContent));
		mAdapter.notifyDataSetChanged();

		XuebanPlayer.playLaugh = false;
		mPlayer.setAlive(true);
		mPlayer.playOnline("http://d.learning-host.example/iphone/res/XB/"
				+ mContent.getAnswer_mp3(), false);

		mImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws random indexes until one is missing from map, then records it, so each question comes
	 * up once per round. Example with 3 questions: after 2, 0 and 1 have been drawn, map holds 3
	 * entries, which equals mList.size(), so the next call clears it.
	 */
	private int getIndex() {
		if (map.size() == mList.size())
			map.clear();
		int index = 0;
		do {
			index = new Random().nextInt(mList.size());
		} while (map.get(index) != null);
		map.put(index, index);
		return index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

	/**
	 * With error 0 and a non-empty list, it replaces mList and shows a question. A null or empty
	 * list shows the load error, and any other error code does nothing. Parse exceptions reach the
	 * caller, and loadMenu uses them to fall back to the network.
	 */
	private void readJson(String content) {
		XuebanError<List<Why>> con = new Gson().fromJson(content,
				new TypeToken<XuebanError<List<Why>>>() {
				}.getType());
		if (con.getError() == 0) {
			List<Why> list = con.getContent();
			if (list != null && !list.isEmpty()) {
				mList.clear();
				mList.addAll(list);
				playRandom(voiceCmd);
			} else
				showError();
		}
	}

	/**
	 * Carries the cache directory and file name, so a good response can be saved and a failed
	 * request can fall back to the cached copy.
	 */
	class HttpHandler extends AsyncHttpResponseHandler {

		private String dir;

		private String path;

		public HttpHandler(String dir, String path) {
			this.dir = dir;
			this.path = path;
		}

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
			removeDialog(DIALOG_LONDING);
			// A status other than 200, or an empty body, counts as a failed load.
			if (statusCode != 200 || content == null || ("").equals(content))
				showError();
			else {
				Log.d("qqq content=", content);
				XuebanError<List<Why>> con;
				try {
					con = new Gson().fromJson(content,
							new TypeToken<XuebanError<List<Why>>>() {
							}.getType());
				} catch (JsonParseException e) {
					con = null;
				}
				// The body is written to the cache only when it parses with error 0. readJson runs
				// first, so the list is shown before the file is saved.
				if (con != null && con.getError() == 0) {
					try {
						readJson(content);
						FileCache.saveFile(dir, path, content,
								mSharedPreferences.edit());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else
					showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			// On network failure the last cached response is used, whatever version it was stored
			// with.
			String content = FileCache.file2String(dir + File.separator + path);
			if (TextUtils.isEmpty(content))
				showError();
			else
				readJson(content);
		}
	}

	/**
	 * 用来存放item的数据
	 */
	class Item {

		private String tag, text;

		public Item(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	/**
	 * Id 1 covers both DIALOG_PROGRESS and DIALOG_LONDING, so both get the progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	class ViewHolder {
		private TextView item, content;
	}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.why_item,
						null);
				holder.item = (TextView) convertView.findViewById(R.id.tv_item);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// More than one row means the three options are listed. A single row is the revealed
			// answer and gets the why_item color and the xx02 background.
			if (list.size() > 1) {
				holder.item.setTextColor(Color.BLACK);
				holder.content.setTextColor(Color.BLACK);
				holder.item.setBackgroundResource(R.drawable.xx01);
			} else {
				holder.item.setTextColor(getResources().getColor(
						R.color.why_item));
				holder.content.setTextColor(getResources().getColor(
						R.color.why_item));
				holder.item.setBackgroundResource(R.drawable.xx02);
			}
			holder.item.setText(list.get(position).getTag());
			holder.content.setText(list.get(position).getText());
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Every click stops the current playback first.
		mPlayer.stop();
		switch (v.getId()) {
		case R.id.btn_why_record:
			Intent it = new Intent(this, ActVoice.class);
			it.putExtra("tips", "请说出答案");
			startActivityForResult(it, 0);
			break;
		case R.id.btn_why_pre:
		// Previous and next both pick a random question not yet asked, because no order is kept.
		case R.id.btn_why_next:
			playRandom(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
		mPlayer.setAlive(false);
		// otherModel is set when a voice keyword moved to another screen, and in that case
		// playback is not stopped here.
		if(!otherModel)
			mPlayer.stop();
	}

}
