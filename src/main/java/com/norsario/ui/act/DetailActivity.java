/*
 * Loads a content menu and one selected item from a JSON service, keeping each response in an
 * on-disk cache, then plays the item's audio, shows its images or text, and reacts to speech.
 * onCreate reads the intent extras, builds the views in init, and calls loadMenu and, unless
 * launched by voice, loadData. Both loaders go through the file cache or HttpHandler into
 * readJson, which fills the shared lists and maps and starts playback. For type 5 a quiz loop
 * runs: XuebanPlayer finish callbacks, keyed by result code, drive startKnow, the recognizer and
 * next/nextCountryItem. Recognized speech arrives through initIfey and handlerMessage, and
 * mCurrentIndex and mCuntryQuestionIndex keep the position between these calls.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.entity.ContentItem;
import com.norsario.xueban.lib.model.IdomStory;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.lib.view.PlayView;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class DetailActivity<T> extends BaseActivity implements
		View.OnClickListener, PlayView.OnPlayListener, PlayView.OnEnventListener {

	/**
	 * Prefix put in front of every relative voice, image and text path read from the server
	 * responses.
	 */
	public static final String RES_BASE_URL = "http://res.example/iphone/res/XB/";
	private static final String TAG = "LoginActivity";
	/**
	 * Load kinds passed to HttpHandler and readJson to pick the parsing branch.
	 */
	private static final int LOADMENU = 10;
	private static final int LOADCONTENT = 11;
	private static final int LOADSTRING = 12;
	private static final int STARTKNOW = 0;
	/**
	 * Result codes handed to XuebanPlayer with each prompt; onFinish receives the same value as
	 * res and uses it to choose the next quiz step.
	 */
	private static final int RIGHT_ANSWER = 1;
	private static final int WRONG_ANSWER = 2;
	private static final int WHICH_COUNTRY = 3;
	private static final int HOW_MUCH_PEOPLE = 4;
	private static final int HOW_MUCH_AREA = 5;
	private static final int WHERE_IS_CAPITAL = 6;
	private static final int WHICH_CONTINENT = 7;
	private static final int COUNTRY_QUESTION = 8;
	private static final int WHAT_IS_THIS = 10;
	private static final int SHOW_ANSWER = 20;
	/**
	 * Used both as the request code for ActVoice and as a voiceHandler message code.
	 */
	public static final int SAY_TIP = 0;
	// 问国旗的类型
	private static int type_state = 1;
	// 识标志
	private static int type_flag = 2;
	private static int type_word = 3;
	public static final int DIALOG_PROGRESS = 1;
	/**
	 * Same id as DIALOG_PROGRESS, so removing it dismisses the progress dialog.
	 */
	private static final int DIALOG_LONDING = 1;
	private static final int VOICE_FINISH = 10241;
	/**
	 * Resumes after a voice prompt: SAY_TIP restarts the quiz question, and VOICE_FINISH resumes
	 * PlayView outside the quiz. Inside the quiz it either repeats the question or, for flags,
	 * asks which country.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAY_TIP:
				startKnow();
				break;
			case VOICE_FINISH:
				if (type != 5) {

					voiceFinish = true;
					pv.setVoiceCmdFinish(voiceFinish);
					pv.play();
				} else {
					if(knowType != type_state){
						startKnow();
					}else{
						mPlayer.playResult(R.raw.rentu8, WHICH_COUNTRY, true);
					}
				}
				break;
			}

		};
	};

	/**
	 * Item id to load, replaced by the res_id extra (default 1).
	 */
	private int mContentId = 1;
	private XuebanPlayer mPlayer;
	private DisplayImageOptions options;
	private ListView mListView;
	private TextView mTextView, mContentName;
	/**
	 * The same list object is given to Adapter, so clearing or filling it and then calling
	 * notifyDataSetChanged refreshes the images.
	 */
	private List<String> imagePaths;
	private List<String> mVoices;
	private List<ContentItem> mContentItems;
	private List<IdomStory> idoms;
	private List<XuebanBean> beans;
	private int mCurrentIndex;
	private String mVoicePath = "";
	/**
	 * Title to item id (mVoiceMap) and title to menu position (mListMap), both filled in
	 * readJson's LOADMENU branch.
	 */
	private Map<String, Integer> mVoiceMap;
	private Map<String, Integer> mListMap;
	/**
	 * True when started by a voice command; readJson clears it after a content load, so later
	 * loads count as user-driven.
	 */
	private boolean voiceCmd = false;
	private boolean voiceFinish = false;

	private DetailActivity<T>.Adapter mAdapter;
	private IfeyVoiceWidget ifeyBtn;
	private RecordAnimView rav;
	private int width;

	PlayView pv;
	private String mCurrentName;
	private XuebanContent mCurrentBean;
	private String mCurrentURL;
	/**
	 * Position in the flag quiz; it indexes countryAnswer, mStateVoice and countryQuestions, and
	 * next() resets it to 0 outside type 10.
	 */
	private int mCuntryQuestionIndex;
	/**
	 * Answer voices and answer texts for the flag quiz, reordered so that entry 0 belongs to the
	 * first question asked.
	 */
	private List<String> mStateVoice;
	private List<String> countryAnswer;
	private int type;
	private String knowName;
	/**
	 * 语音识别的布局
	 */
	private View record_layout;
	/**
	 * 开始识别按钮
	 */
	private View start_record;
	public static int NOTFOUND = 1001;
	private List<String> mAllTitles;
	private SharedPreferences mSharedPreferences;
	/**
	 * Minimum cache version; loadMenu refetches when the version stored in preferences for a cache
	 * key is lower.
	 */
	private int versonType;
	private int knowType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Display options that Adapter uses for every image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_defualt)
				.showImageOnFail(R.drawable.load_defualt).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Set again in onStart so the voice widget knows which screen is in front.
		IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
		setContentView(R.layout.act_story_detail);
		mSharedPreferences = getSharedPreferences("data_verson",
				Context.MODE_PRIVATE);
		countryAnswer = new ArrayList<String>();
		Intent intent = getIntent();
		// -1 when the extra is missing, so none of the type-specific branches apply.
		type = intent.getIntExtra("type_server", -1);
		versonType = type == 10 ? Main.CHENGYU_VERSON : Main.COMMON_VERSON;
		knowName = intent.getStringExtra("know_name");
		imagePaths = new ArrayList<String>();
		mVoiceMap = new HashMap<String, Integer>();
		mListMap = new HashMap<String, Integer>();
		mAllTitles = new ArrayList<String>();
		mContentItems = new ArrayList<ContentItem>();
		mStateVoice = new ArrayList<String>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// Must run after type and knowName are read, because init branches on both, and before pv
		// is used below.
		init();

		voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
		// voice指令为true时，移除该dialog
		remove = voiceCmd;
		voiceFinish = !voiceCmd;
		pv.setVoiceCmdFinish(voiceFinish);
		mContentId = intent.getIntExtra("res_id", 1);
		final int pos = intent.getIntExtra("index", -1);

		mPlayer = new XuebanPlayer(this);
		// The menu always loads. With a voice launch, readJson then calls loadRandom, which loads
		// the content, so loadData is skipped here.
		loadMenu();

		if (!voiceCmd) {
			loadData(mContentId);
		}
		if (voiceCmd && pos >= 0) {
			mPlayer.playItem(pos, voiceCmd);

		}
		// Routes each finished sound by its result code. NOTFOUND loads a random item, and outside
		// the quiz playback resumes. In the quiz, res equal to pos (the intro item) starts the
		// question. A question or wrong answer reopens listening, and a right or shown answer
		// advances. Because res==pos is tested first, a pos equal to a result code, such as 1,
		// takes that branch. pos is -1 when no index was passed, so that branch then never
		// matches.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onFinish(int res, boolean success) {
				if (res == DetailActivity.NOTFOUND) {
					loadRandom();
				} else if (type != 5) {
					voiceFinish = true;
					pv.setVoiceCmdFinish(voiceFinish);
					Log.e("DetailActivity", "onFinish");
					pv.play();

				}
				if(type == 5) {
					if(knowType != type_state){
						if (res==pos){
							startKnow();
						}else if(res ==WHAT_IS_THIS|| res==WRONG_ANSWER){
							ifeyBtn.start();
						}else if(res==RIGHT_ANSWER||res==SHOW_ANSWER){
							next();
						}
					}else{

					if(res == pos){
						mPlayer.playResult(R.raw.rentu8, WHICH_COUNTRY, true);
					}else if(res == WHICH_COUNTRY){
						ifeyBtn.start();
					}else if(res == RIGHT_ANSWER || res== SHOW_ANSWER){
						nextCountryItem();
					}else if(res==WRONG_ANSWER){
						ifeyBtn.start();
					}else if(res==COUNTRY_QUESTION){
						// A country sub-question finished, so the next spoken answer is checked
						// against the next countryAnswer entry.
						mCuntryQuestionIndex++;
						ifeyBtn.start();
					}
					}
				}
				if (remove) {
					removeDialog(DIALOG_LONDING);
				}
				remove = false;
			}

			@Override
			public void onStartOnlineVoice() {

			}
		});
	}

	/**
	 * Example with five answers: the country answer at index 0 is right, so this plays
	 * countryQuestions[0]. onFinish raises the index to 1 and listens, and so on. After the
	 * question at index 3, the index is 4, which is checked against countryAnswer[4], and the next
	 * right answer moves to the next item.
	 */
	private void nextCountryItem() {
		if (mCuntryQuestionIndex < countryQuestions.length) {
			mPlayer.playById(countryQuestions[mCuntryQuestionIndex],
					COUNTRY_QUESTION);
		} else {
			next();
		}
	}

	/**
	 * Chooses the spoken question from the folder in the item's voice path. Flags use
	 * WHICH_COUNTRY, so onFinish opens listening for a country; the default is rentu1 with
	 * WHAT_IS_THIS. The local type only sets the result code and does not touch the field.
	 */
	private void startKnow() {
		int res = R.raw.rentu1;
		int type = WHAT_IS_THIS;
		if (mVoicePath.contains("know/FruitVegetable")) {
			res = R.raw.rentu1;
		} else if (mVoicePath.contains("know/Car")) {
			res = R.raw.rentu4;
		} else if (mVoicePath.contains("know/Animals")) {
			res = R.raw.rentu5;
		} else if (mVoicePath.contains("know/thing")) {
			res = R.raw.rentu6;
		} else if (mVoicePath.contains("know/biaozhi")) {
			res = R.raw.rentu7;
		} else if (mVoicePath.contains("know/flag")) {
			res = R.raw.rentu8;
			type = WHICH_COUNTRY;
		}
		mPlayer.playResult(res, type, true);
	}

	private void init() {
		pv = (PlayView) findViewById(R.id.playview);
		pv.setOnPlayListener(this);
		pv.setmOnEnventListener(this);
		// Type 10 plays its voice list as a single sequence, and type 5 turns off looping for the
		// quiz.
		if (type == 10) {
			pv.setSigle(true);
		} else {
			pv.setSigle(false);
		}

		if (type == 5) {
			pv.setLoop(false);
			pv.setState(true);
		}

		findViewById(R.id.xueban_btn_back).setOnClickListener(this);
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		record_layout = findViewById(R.id.record_layout);
		start_record = findViewById(R.id.start_record);
		rav = (RecordAnimView) findViewById(R.id.record_anim);
		record_layout.setOnClickListener(this);
		start_record.setOnClickListener(this);
		if (type == 5) {
			pv.setLoop(false);
			pv.setState(true);
			start_record.setVisibility(View.GONE);
			ifeyBtn.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn_record).setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.xueban_text);
		mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mContentName = (TextView) findViewById(R.id.xueban_story_detail_name);
		// Maps the screen title to a quiz kind; an unmatched title leaves knowType at 0.
		if (!TextUtils.isEmpty(knowName)) {
			if (knowName.equals("认国旗识国家")) {
				knowType = type_state;
			} else if (knowName.equals("认标志")) {
				knowType = type_flag;
			} else if (knowName.contains("识字")) {
				knowType = type_word;
			}
			mContentName.setText(knowName);
		}
		mListView = (ListView) findViewById(R.id.xueban_story_listview);
		mAdapter = new Adapter(imagePaths);
		mListView.setAdapter(mAdapter);
		// Types 7 and 8 show text fetched by LOADSTRING instead of images; types 1, 9 and 10 show
		// only the list.
		if (type == 7 || type == 8) {
			mListView.setVisibility(View.GONE);
		}
		if (type == 1 || type == 9 || type == 10) {
			mTextView.setVisibility(View.GONE);
		}
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
		// Records that the key receiver is registered, so onPause and onResume do not unregister
		// or register it twice.
		flag = true;
		ifeyBtn.setClassType(this.getClass().getName());

	}

	/**
	 * Pairs with onResume through flag so the receiver is registered only while the screen is in
	 * the foreground.
	 */
	@Override
	public void onPause() {
		if (flag) {
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!flag) {
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
	}

	private void initIfey() {
		// If the recognized text matches a keyword, that intent opens another screen. Otherwise
		// text of at least two characters, or one containing the repeat character, stops recording
		// and goes to handlerMessage. Shorter text is ignored.
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String receiverMessage) {
				if (!Tools.isEmpty(receiverMessage)) {
					Intent inetnt = KeyWordUtils.getIntentForKeyWord(
							DetailActivity.this, receiverMessage);
					if (inetnt == null) {
						if (receiverMessage.length() >= 2
								|| receiverMessage.contains("再")) {
							stopRecord();
							handlerMessage(receiverMessage);
						}
					} else {
						otherModel = true;
						ifeyBtn.destroy();
						String cn = inetnt.getStringExtra("classname");
						if (!DetailActivity.class.getSimpleName().equals(cn)
								|| !MenuActivity.class.getSimpleName().equals(
										cn)) {
							stopPlayer();
						}
						startActivity(inetnt);
						finish();
					}
				}

			}

			@Override
			public void onStateChanged(boolean recording) {
				// Recording pauses playback; the recording overlay is shown only outside the quiz.
				if (recording) {
					Log.d("onStateChangeddet", "recording2222=" + recording);
					pv.pause();
					if (type != 5) {
						record_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, KeyWordUtils.getKeywordArr(), false);
		ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				// Limits the level to 7 for the animation, so a volume of 12 draws as 7.
				int i = volume > 7 ? 7 : volume;
				rav.updateProcess(i);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xueban_btn_back:
			// A voice-launched screen has no menu behind it, so back opens MenuActivity with the
			// same type first.
			if(voiceCmd){
				Intent intent_navigation = new Intent(this,MenuActivity.class);
				intent_navigation.putExtra("type_server", type);
				startActivity(intent_navigation);
			}
			stopPlayer();
			mPlayer.stop();
			finish();
			break;
		case R.id.start_record:
			// The button toggles recording and uses the overlay's visibility as the current state.
			if (record_layout.getVisibility() == View.VISIBLE) {
				stopRecord();
			} else {
				startRecord();
				mPlayer.stop();
				pv.pause();
			}
			break;
		case R.id.record_layout:
			stopRecord();
			break;
		case R.id.btn_record:
			pv.stopPlay();
			Intent it = new Intent(this, ActVoice.class);
			// The tip text depends on the quiz kind; the result comes back with request code
			// SAY_TIP.
			if(type==5){
				if(knowType==type_state){
					it.putExtra("tips", "问一下乐乐熊\"这是什么国家?\"或者\"哪个洲、首都、人口、面积\"");
				}else
					it.putExtra("tips", "问一下乐乐熊\"这是什么?\"或者\"再说一下\"");
			}else if(type == 14){
				it.putExtra("tips", "小朋友，这是什么字?");	
			}
			else{
				it.putExtra("tips", "小朋友，是不是要再来一首\n请说:再来一首");
			}
			startActivityForResult(it, SAY_TIP);
			break;
		default:
			break;
		}
	}

	private void startRecord() {
		if (type != 5) {
			record_layout.setVisibility(View.VISIBLE);
		}
		ifeyBtn.start();
	}

	private void stopRecord() {
		record_layout.setVisibility(View.GONE);
		ifeyBtn.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopPlayer();
		mPlayer.stop();
	}

	/**
	 * The cache file name is the MD5 of the request URL. Unlike loadMenu, a cached item is used
	 * with no version check, and the network is used only when the file is missing or empty.
	 */
	private void loadData(int id) {
		showDialog(DIALOG_PROGRESS, null);
		String url;
		if (type == 10) {
			url = "http://api.example:8080/app-service/XuebanServlet?idomId="
					+ id;
		} else {
			url = "http://api.example:8080/app-service/XuebanServlet?id="
					+ id;
		}
		String path = FileCache.md5(url);
		String dir = FileCache.getCacheDir("json", this).getAbsolutePath();
		String content = "";
		File file = new File(dir + File.separator + path);
		if (file.exists()) {
			content = FileCache.file2String(dir + File.separator + path);
		}
		if (TextUtils.isEmpty(content)) {
			BaseHttp.client().get(url, new HttpHandler(LOADCONTENT, dir, path));
		} else {
			removeDialog(DIALOG_PROGRESS);
			readJson(content, LOADCONTENT);
		}
	}

	/**
	 * Fetches from the network when the cache is empty or the stored version is below versonType.
	 * For example, a stored 0 with versonType 2 refetches. A cached copy that fails to parse also
	 * falls back to a fetch.
	 */
	private void loadMenu() {
		showDialog(DIALOG_PROGRESS, null);
		String url = "http://api.example:8080/app-service/XuebanServlet?type="
				+ type;
		String path = FileCache.md5(url);
		String dir = FileCache.getCacheDir("json", this).getAbsolutePath();
		int verson = mSharedPreferences.getInt(path, 0);
		String content = "";
		File file = new File(dir + File.separator + path);
		if (file.exists()) {
			content = FileCache.file2String(dir + File.separator + path);
		}
		if (TextUtils.isEmpty(content)) {
			BaseHttp.client().get(url, new HttpHandler(LOADMENU, dir, path));
		} else if (verson < versonType) {
			BaseHttp.client().get(url, new HttpHandler(LOADMENU, dir, path));
		} else {
			removeDialog(DIALOG_PROGRESS);
			try {
				readJson(content, LOADMENU);
			} catch (Exception e) {
				BaseHttp.client().get(url,
						new HttpHandler(LOADMENU, dir, path));
			}
		}

	}

	/**
	 * Parses a response by load kind. Menu data fills the title maps and chooses the current
	 * position. Content data sets up voices, images and the quiz answers. Text data fills
	 * mTextView.
	 */
	private void readJson(String content, int loadType) {
		switch (loadType) {
		case LOADMENU:
			if (type == 10) {
				XuebanError<List<IdomStory>> con = new Gson()
						.fromJson(
								content,
								new TypeToken<XuebanError<List<IdomStory>>>() {
								}.getType());
				if (con.getError() == 0) {
					idoms = con.getContent();
					// A repeated title keeps the later id and position in the maps, while
					// mAllTitles lists it twice.
					for (int i = 0; i < idoms.size(); i++) {
						IdomStory idom = idoms.get(i);
						mVoiceMap.put(idom.getName(), idom.getId());
						mListMap.put(idom.getName(), i);
						mAllTitles.add(idom.getName());
					}
					if (voiceCmd) {
						loadRandom();
					} else {
						// If no entry has mContentId, mCurrentIndex keeps its earlier value.
						for (int i = 0; i < idoms.size(); i++) {
							if (idoms.get(i).getId() == mContentId) {
								mCurrentIndex = i;
								break;
							}
						}
					}
				}
			} else {
				XuebanError<List<XuebanMenu>> con = new Gson().fromJson(
						content,
						new TypeToken<XuebanError<List<XuebanMenu>>>() {
						}.getType());
				if (con.getError() == 0) {
					List<XuebanMenu> menus = con.getContent();
					beans = new ArrayList<XuebanBean>();
					// Menus with these two names are left out, so their items are never loaded or
					// matched by voice.
					for (XuebanMenu xuebanMenu : menus) {
						if (!xuebanMenu.getMenu().equals("识字一")
								&& !xuebanMenu.getMenu().equals("识字二")) {
							beans.addAll(xuebanMenu.getBeans());
						}
					}
					for (int i = 0; i < beans.size(); i++) {
						XuebanBean bean = beans.get(i);
						mVoiceMap.put(bean.getName(), bean.getId());
						mListMap.put(bean.getName(), i);
						mAllTitles.add(bean.getName());
					}
					if (voiceCmd) {
						loadRandom();
					} else {
						for (int i = 0; i < beans.size(); i++) {
							if (beans.get(i).getId() == mContentId) {
								mCurrentIndex = i;
								break;
							}
						}
					}
				}
			}
			break;
		case LOADCONTENT:
			if (type == 10) {
				XuebanError<IdomStory> menu = new Gson().fromJson(content,
						new TypeToken<XuebanError<IdomStory>>() {
						}.getType());
				if (menu.getError() == 0) {
					IdomStory info = menu.getContent();
					// Three clips play in order: the idiom voice, its story and its explanation.
					mVoices = new ArrayList<String>();
					mVoices.add(RES_BASE_URL + info.getVoice());
					mVoices.add(RES_BASE_URL + info.getStoryVoice());
					mVoices.add(RES_BASE_URL + info.getExplainVoice());
					mVoicePath = info.getVoice();
					Log.d("qqq", mVoicePath);
					mContentName.setText(info.getName());
					String str = info.getStoryName() + "\n"
							+ info.getExplain();
					// mContentItems is cleared first, so getImages adds the images before the text
					// entry appended below.
					mContentItems.clear();
					System.out.println("LOADCONTENT voiceCmd=" + voiceCmd);
					pv.setVoiceCmdFinish(!voiceCmd);
					pv.playList(mVoices);
					pv.setLoop(false);
					getImages(info.getImage());

					mContentItems.add(new ContentItem(1, str,
							null));
					mListView.setAdapter(new MixAdapter(this, mContentItems));
				} else {
					showError();
				}
			} else {
				XuebanError<XuebanContent> menu = new Gson().fromJson(content,
						new TypeToken<XuebanError<XuebanContent>>() {
						}.getType());
				if (menu.getError() == 0) {
					XuebanContent info = menu.getContent();

					countryAnswer.clear();
					mCurrentBean = info;
					mVoicePath = info.getVoice();
					Log.d("qqq", mVoicePath);
					mCurrentName = info.getName();
					mCurrentURL = RES_BASE_URL + mVoicePath;
					if (type != 5 && type != 14) {
						pv.setVoiceCmdFinish(voiceFinish);
						pv.playVoice(mCurrentURL);
						mContentName.setText(info.getName());
					}
					if (type == 14) {
						mPlayer.playItem(14, true);
					}
					// The flag voice field holds pipe-separated parts. With at least five parts,
					// they are reordered 1,2,3,4,0, so "a|b|c|d|e" becomes [b,c,d,e,a]. With fewer
					// parts the list stays empty.
					if (knowType == type_state) {
						mContentName.setText(knowName);
						mStateVoice.clear();
						String[] arr = info.getVoice().split("\\|");
						if (arr.length > 4) {
							mStateVoice.add(arr[1]);
							mStateVoice.add(arr[2]);
							mStateVoice.add(arr[3]);
							mStateVoice.add(arr[4]);
							mStateVoice.add(arr[0]);
						}
					} else if (knowType == type_flag) {
						mCurrentName = info.getBak();
						mContentName.setText(knowName);
					} else if (knowType == type_word) {
						mContentName.setText(info.getName());
					}
					imagePaths.clear();
					List<String> imgs = new ArrayList<String>();
					// For type 1 the image field is a count and the files sit beside the voice. A
					// voice of "x/y/v.mp3" with image "3" gives x/y/a1.jpg, x/y/a2.jpg and
					// x/y/a3.jpg.
					if (type == 1) {
						int count = Integer.valueOf(info.getImage());
						String dir = mVoicePath.substring(0,
								mVoicePath.lastIndexOf("/") + 1);
						for (int i = 1; i < count + 1; i++) {
							imgs.add(dir + "a" + i + ".jpg");
						}
						imagePaths.addAll(imgs);
					} else if (type == 9) {
						getImages(info.getImage());
					} else if (type == 5 && knowType == type_state) {
						String[] pics = info.getImage().split("\\|");
						imagePaths.add(pics[0]);
						// Text answers come from the bak field in the same order as mStateVoice.
						// If it has fewer than five parts, countryAnswer stays empty and
						// handlerMessage ignores answers.
						String[] arr = info.getBak().split("\\|");
						if (arr.length > 4) {
							countryAnswer.add(arr[1]);
							countryAnswer.add(arr[2]);
							countryAnswer.add(arr[3]);
							countryAnswer.add(arr[4]);
							countryAnswer.add(arr[0]);
						}
					} else {
						imagePaths.add(info.getImage());
					}
					// For types 7 and 8 the image field names a text resource, and the LOADSTRING
					// response fills mTextView.
					if (type == 7 || type == 8) {
						BaseHttp.client().get(RES_BASE_URL + info.getImage(),
								new HttpHandler(LOADSTRING, "", ""));
					} else {
						mAdapter.notifyDataSetChanged();
					}

					if(type == 5){
						mContentName.setText("");
					}
					if (type == 5 && !voiceCmd) {
						startKnow();
					}
				} else {
					showError();
				}
			}
			voiceCmd = false;
			break;
		case LOADSTRING:
			mTextView.setText(content);
			break;
		}
	}

	/**
	 * Splits "p/q/a|b" into the folder "p/q/" and the names a and b, giving p/q/a.jpg and
	 * p/q/b.jpg in both imagePaths and mContentItems. With no slash, the folder is empty and the
	 * whole string is split.
	 */
	private void getImages(String content) {
		String dir = content.substring(0, content.lastIndexOf("/") + 1);
		String[] arr = content.substring(content.lastIndexOf("/") + 1).split(
				"\\|");
		List<String> imgs = new ArrayList<String>();
		for (int i = 0; i < arr.length; i++) {
			imgs.add(dir + arr[i] + ".jpg");
			mContentItems.add(new ContentItem(0, null, dir
					+ arr[i] + ".jpg"));
		}
		imagePaths.addAll(imgs);
	}

	/**
	 * Picks a uniform random entry from the loaded menu. The list must be non-empty, since
	 * Random.nextInt throws for 0. mCurrentIndex is set so previous and next step from the random
	 * item.
	 */
	private void loadRandom() {
		Random r = new Random();
		int index;
		int id;
		if (type == 10) {
			index = r.nextInt(idoms.size());
			id = idoms.get(index).getId();
		} else {
			index = r.nextInt(beans.size());
			XuebanBean bean = beans.get(index);
			if (bean.getName().contains("know/flag")) {
				knowType = type_state;
			}
			id = bean.getId();
		}
		stopRecord();
		pv.stopPlay();
		loadData(id);
		mCurrentIndex = index;
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

	/**
	 * Asynchronous HTTP callback tied to one load kind and one cache file.
	 */
	class HttpHandler extends AsyncHttpResponseHandler {

		private int loadType;
		private String dir, path;

		public HttpHandler(int loadContent, String dir, String path) {
			loadType = loadContent;
			this.dir = dir;
			this.path = path;
		}

		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		/**
		 * A 200 response is parsed and then written to the cache with the current version, so a
		 * later loadMenu can skip the network.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				final String content) {
			removeDialog(DIALOG_PROGRESS);
			if (statusCode == 200) {
				if (content != null && !"".equals(content)) {
					try {
						readJson(content, loadType);
						FileCache.saveFile(dir, path, content,
								mSharedPreferences.edit(), versonType);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					showError();
				}
			} else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		/**
		 * On network failure it falls back to whatever is cached under the same key.
		 */
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			String content = FileCache.file2String(dir + File.separator + path);
			if (TextUtils.isEmpty(content)) {
				showError();
			} else {
				readJson(content, loadType);
			}
			super.onFailure(error);
		}
	}

	/**
	 * Builds the progress dialog for DIALOG_PROGRESS; other ids go to the superclass.
	 */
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
		Dialog dialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View view = this.getLayoutInflater().inflate(
				com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text))
				.setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	private void stopPlayer() {
		pv.stopPlay();
	}

	/**
	 * Cancels pending requests so their callbacks do not run on a destroyed screen, and stops
	 * recognition.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseHttp.client().cancelRequests(getApplicationContext(), true);
		stopRecord();
		ifeyBtn.destroy();
		pv.flag_play = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The repeat phrase resets the player and loads a random item. The phrases for previous and
	 * next step through the menu. Anything else is a quiz answer in type 5 or a title request
	 * otherwise.
	 */
	private void handlerMessage(String content) {
		pv.stopPlay();
		if (content.contains("再来")) {
			pv.init();
			mPlayer.playAgain();
			voiceFinish = false;
			loadRandom();
			pv.setVoiceCmdFinish(voiceFinish);
		} else if (content.contains("上一")) {
			previous();
		} else if (content.contains("下一")) {
			next();
		} else {
			voiceFinish = true;
			pv.setVoiceCmdFinish(voiceFinish);
			if (type == 5) {
				if (knowType == type_state) {
					if (countryAnswer.size() == 0
							|| countryAnswer.size() <= mCuntryQuestionIndex) {
						return;
					}
					// Unit words are removed from both sides before a substring match. The answer
					// "约100千米" becomes "100", and the reply "100公里" becomes "100", so it counts as
					// right.
					String answer = countryAnswer.get(mCuntryQuestionIndex)
							.replace("约", "").replace("千米", "")
							.replace("公里", "");

					content = content.replace("千米", "").replace("公里", "");
					if(content.contains(answer)){
						rightAnswer();
					}else if(content.contains("不认识")|| content.contains("知道")||content.contains("清楚")
							||content.contains("不懂")
							||content.contains("告诉我")||content.contains("答案")){
						mPlayer.setAlive(true);
						mPlayer.playOnline(SHOW_ANSWER, RES_BASE_URL+mStateVoice.get(mCuntryQuestionIndex), false);
					}else{
						wrongAnswer();
					}
				}else{
				if (content.contains(mCurrentName)) {
					rightAnswer();
				}else if(content.contains("不认识")|| content.contains("知道")||content.contains("清楚")
						||content.contains("不懂")
						||content.contains("告诉我")||content.contains("答案")){
					mPlayer.setAlive(true);
					mPlayer.playOnline(SHOW_ANSWER, RES_BASE_URL+mCurrentBean.getVoice(), false);
				}else{
					wrongAnswer();
				}
				}
			} else if (mVoiceMap.containsKey(content)) {
				loadData(mVoiceMap.get(content));
			} else {
				// 本地无法解析的字符串
				double similar = 0;
				String temp = null;
				for (String orignal : mAllTitles) {
					double s = Similarity.SimilarDegree(content, orignal);
					if (s > similar) {
						similar = s;
						temp = orignal;
					}
				}
				if (!TextUtils.isEmpty(temp) && mVoiceMap.containsKey(temp)) {
					loadData(mVoiceMap.get(temp));
				}

			}
		}
	}

	private void rightAnswer() {
		mPlayer.playResult(R.raw.rentu2, RIGHT_ANSWER, true);
	}

	private void wrongAnswer() {
		mPlayer.playResult(R.raw.rentu3, WRONG_ANSWER, true);
	}

	/**
	 * Shows one image per entry of imagePaths, which is the list given to the constructor; getView
	 * reuses rows through ViewHolder.
	 */
	class Adapter extends BaseAdapter {

		List<String> list;

		public Adapter(List<String> list) {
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
				convertView = getLayoutInflater().inflate(
						R.layout.story_image_layout, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.xueban_story_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.load_defualt)
					.cacheInMemory(true).cacheOnDisk(true);
			ImageLoader.getInstance().displayImage(
					RES_BASE_URL + imagePaths.get(position), holder.image,
					options);
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView image;
	}

	/**
	 * PlayView's previous and next buttons use the same paths as the spoken commands.
	 */
	@Override
	public void onPrevious() {
		previous();
	}

	@Override
	public void onNext() {
		next();

	}

	/**
	 * Does nothing at the first item, and reloads the menu if it is not loaded yet.
	 */
	private void previous() {
		mPlayer.stop();
		stopRecord();
		voiceCmd = false;
		if (5 != type) {
			voiceFinish = true;
			pv.setVoiceCmdFinish(voiceFinish);
		}
		if (type == 10) {
			if (idoms == null || idoms.isEmpty()) {
				loadMenu();
			} else {
				if (mCurrentIndex >= 1) {
					mCurrentIndex--;
					pv.stopPlay();
					loadData(idoms.get(mCurrentIndex).getId());
				}
			}
		} else {
			if (beans == null || beans.isEmpty()) {
				loadMenu();
			} else {
				if (mCurrentIndex >= 1) {
					mCurrentIndex--;
					pv.stopPlay();
					loadData(beans.get(mCurrentIndex).getId());
				}
			}
		}
	}

	/**
	 * Does nothing at the last item. In the quiz, PlayView is not stopped, because the quiz plays
	 * through XuebanPlayer.
	 */
	private void next() {
		mPlayer.stop();
		if (record_layout.getVisibility() == View.VISIBLE) {
			stopRecord();
		}
		voiceCmd = false;
		if (5 != type) {
			voiceFinish = true;
			pv.setVoiceCmdFinish(voiceFinish);
		}
		if (type == 10) {
			if (idoms == null || idoms.isEmpty()) {
				loadMenu();
			} else {
				if (mCurrentIndex < idoms.size() - 1) {
					mCurrentIndex++;
					pv.stopPlay();
					loadData(idoms.get(mCurrentIndex).getId());
				}
			}
		} else {
			mCuntryQuestionIndex = 0;
			if (beans == null || beans.isEmpty()) {
				loadMenu();
			} else {
				if (mCurrentIndex < beans.size() - 1) {
					mCurrentIndex++;
					if (5 != type) {
						pv.stopPlay();
					}
					loadData(beans.get(mCurrentIndex).getId());
				}
			}
		}
	}

	/**
	 * Four country sub-questions, asked after the country question and matched in order to
	 * countryAnswer entries 1 to 4.
	 */
	private int[] countryQuestions = { R.raw.rentu11, R.raw.rentu10,
			R.raw.rentu9, R.raw.rentu12 };
	private boolean remove = false;
	boolean flag = false;
	private String flagName = "flag";

	/**
	 * Starting playback hides the recording overlay and stops listening, so speech and audio do
	 * not overlap.
	 */
	@Override
	public void onStartPlay() {
		stopRecord();
	}

	@Override
	public void onEnvent() {

	}

}
