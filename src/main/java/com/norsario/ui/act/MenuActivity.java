/*
 * Shows a list screen whose content and behaviour depend on the integer "type_server" extra. It
 * loads a JSON list from a cache file or over HTTP and parses it into one of three model shapes
 * chosen by type. The result fills the shared mList that a single adapter renders; selecting an
 * entry either plays its audio in place or opens a detail screen. Voice text from the widget is
 * matched against the collected titles, by exact key or by highest similarity score, and leads to
 * the same play or open actions. onCreate must set type, requesturl and versonType before calling
 * loadData, because the cache key and the version check both come from them.
 */
package com.norsario.ui.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.lib.model.IdomStory;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.lib.view.PlayView;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * T is the element type of mList; each use casts elements to XuebanContent, IdomStory, XuebanMenu
 * or XuebanBean according to type, so the list contents and the type must always agree.
 */
public class MenuActivity<T> extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PlayView.OnPlayListener, PlayView.OnEnventListener {

	/**
	 * Extra key under which isState is passed to the opened screen.
	 */
	public final static String TYPE_STATE = "type_state";

	public final static String RES_ID = "res_id";
	public final static String KNOW_NAME = "know_name";
	private TextView mTittle;
	private ListView mListView;
	private List<T> mList;
	private Adapter mAdapter;
	/**
	 * For the grouped types 4, 5, 8, 9 and 15, true while mList holds XuebanMenu groups and false
	 * after itemEvent drills into one group's beans; showMenu restores it.
	 */
	private boolean listFirst = true;
	private String mLab;
	private String mMudleName;
	/**
	 * Copied from voiceCmd in onCreate; the player's finish callback uses it to remove the
	 * progress dialog once and then clears it.
	 */
	private boolean remove = false;
	private int type;
	private List<List<XuebanMenu>> mItems;
	private List<XuebanMenu> mMenu;
	private List<XuebanContent> mContents;
	private XuebanPlayer mPlayer;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	/**
	 * True while the widget's key event receiver is registered; it pairs each register with one
	 * unregister.
	 */
	boolean flag = false;
	
	@Override
	public void onResume() {
		super.onResume();
		// onCreate has already registered and set flag, so the first resume skips this; after
		// onPause clears flag, the next resume registers again.
		if(!flag) {
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
		IfeyVoiceWidget.CURRENT_CLASS = getClass().getName(); 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tellstory);
		bearHelper = new BearHelper(this, new TTSHelper(this));
		mSharedPreferences=getSharedPreferences(DATA_VERSON,0);
		mListView = (ListView) findViewById(R.id.xueban_story_listview);
		// A fully transparent selector, so the only row highlight is the background the adapter
		// sets.
		mListView.setSelector(new ColorDrawable(0));
		mList = new ArrayList<T>();
		mItems = new ArrayList<List<XuebanMenu>>();
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		mVoiceMap = new HashMap<String, Integer>();
		mListMap = new HashMap<String, Integer>();
		mAllTitles = new ArrayList<String>();
		// The adapter keeps this same mList instance, so every later clear or addAll on mList must
		// be followed by notifyDataSetChanged.
		mAdapter = new Adapter(mList);
		mListView.setAdapter(mAdapter);
		playview = (PlayView) findViewById(R.id.playview);
		playview.setmOnEnventListener(this);
		playview.setOnPlayListener(this);
		record_layout=findViewById(R.id.record_layout);
		start_record=findViewById(R.id.start_record);
		rav = (RecordAnimView) findViewById(R.id.record_anim);
		record_layout.setOnClickListener(this);
		start_record.setOnClickListener(this);
		mTittle = (TextView) findViewById(R.id.xueban_classify_tittle);
		Intent intent = getIntent();
		voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
		remove = voiceCmd;
		// Defaults to -1 when the extra is absent; only a non-negative index is played below.
		int pos = intent.getIntExtra("index", -1);
		mPlayer=new XuebanPlayer(this);
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			
			@Override
			public void onStartOnlineVoice() {
			}
			
			@Override
			public void onFinish(int index,boolean noEvent) {
				// The player reports index 0 when its first item finishes, and the voice widget
				// then starts listening.
				if (index == 0) {
					ifeyBtn.start();
				}
				voiceFinish = true;
				playview.setVoiceCmdFinish(voiceFinish);
				playview.play();
				// When the screen was opened by voice, the HTTP handler leaves the dialog showing
				// and it is removed here after the first finish only.
				if(remove) removeDialog(DIALOG_PROGRESS);
				remove = false;
			}
		});
		if (voiceCmd) {
			if (pos >= 0)
				mPlayer.playItem(pos,voiceCmd);
		}
		// voiceFinish stays false while a voice-launched prompt is still pending and is passed on
		// to the playview.
		voiceFinish = !voiceCmd;
		playview.setVoiceCmdFinish(voiceFinish);
		// 服务器的类型标识
		type = intent.getIntExtra("type_server", -1);
		mLab = intent.getStringExtra("type_title");// 模块标题
		mMudleName = mLab;
		mTittle.setText(mLab);
		// 根据服务器的类型标识,吧对应的请求地址请出来
		requesturl = NetHelper + type;
		// 根据服务器的类型标识,吧对应的版本号请出来
		versonType =type==10?Main.CHENGYU_VERSON:Main.COMMON_VERSON;
		// Must run after requesturl and versonType are set, since it hashes requesturl into the
		// cache key and compares the stored version with versonType.
		loadData();
		mListView.setOnItemClickListener(this);
		findViewById(R.id.xueban_btn_back).setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.btn_record);
		btn.setOnClickListener(this);
		// 这些类型不显示录音按钮
		if (type == 5 || type == 14 || type == 15) {
			start_record.setVisibility(View.GONE);
		}
		// Only types 11 and 12 hold XuebanContent rows that are played in place, so only they show
		// the playview.
		if (type == 11 || type == 12) {
			playview.setVisibility(View.VISIBLE);
		} else {
			playview.setVisibility(View.GONE);
		}
		
		
		ifeyBtn = (IfeyVoiceWidget)findViewById(R.id.voice);
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
		
		// Marks the receiver as registered so the first onResume does not register it a second
		// time.
		flag = true;
		ifeyBtn.setClassType(getClass().getName());
	}


	@Override
	public void onPause() {
		// flag makes the unregister run once, pairing it with the register in onCreate or onResume.
		if(flag) {
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	};
	
	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String msg) {
				if (!Tools.isEmpty(msg)) {
					Intent intent = KeyWordUtils.getIntentForKeyWord(MenuActivity.this, msg);
					if(intent == null) {
						// Text that maps to no keyword screen is acted on only if it has at least
						// two characters or contains the character named in the condition;
						// anything else is ignored.
						if (msg.length()>=2||msg.contains("再")) {
							handlerMessage(msg);
							ifeyBtn.stop();
						}
					} else {
						String cn = intent.getStringExtra("classname");
						// A keyword pointing at this same screen plays a random entry instead of
						// starting a new copy of the screen.
						if (MenuActivity.class.getSimpleName().equals(cn)) {
							record_layout.setVisibility(View.GONE);//隐藏掉录音动画
							playRandom();
						} else {
							
							// Playback keeps running only when the target is DetailActivity; the
							// widget is destroyed and this screen finishes, so it does not remain
							// on the back stack.
							if(!DetailActivity.class.getSimpleName().equals(cn)) {
								stopPlayer();
							}
							ifeyBtn.destroy(); 
							startActivity(intent);
							finish();
						}
						
					}
				}
			}

			@Override
			public void onStateChanged(boolean open) {
				if(open) {
					record_layout.setVisibility(View.VISIBLE);
					playview.pause(); 
				}
			}
		}, KeyWordUtils.getKeywordArr(), false);
		ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener (){

			@Override
			public void onVolumeChanged(int volume) {
				// Clamps the level to at most 7 for the animation, e.g. 12 becomes 7 and 3 stays
				// 3.
				int i = volume>7?7:volume;
				rav.updateProcess(i);
			}
		});
	}

	/**
	 * The cache key is the md5 of requesturl; it names both the file in the "json" cache dir and
	 * the preferences entry holding that file's version, which defaults to 0. With no cached text,
	 * or a stored version below versonType (e.g. 0 against 3), it fetches over HTTP; otherwise it
	 * parses the cached text directly.
	 */
	private void loadData() {
		showDialog(DIALOG_PROGRESS, null);
		path = FileCache.md5(requesturl);
		dir = FileCache.getCacheDir("json", this).getAbsolutePath();
		int verson=mSharedPreferences.getInt(path, 0);
		String json="";
		String filePath=dir+File.separator+path;
		File file=new File(filePath);
		if(file.exists()) json=FileCache.file2String(dir+File.separator+path);
		if(TextUtils.isEmpty(json)){
			BaseHttp.client().get(requesturl,handler);
		}else{
			if(verson<versonType){
				BaseHttp.client().get(requesturl,handler);
			}else{
				// No request will run to remove the dialog, so it is removed here before parsing.
				removeDialog(DIALOG_PROGRESS);
				readJson(json);
			}
		}
	}

	/**
	 * Shared response handler for every fetch that loadData starts; both success and failure end
	 * in readJson or a toast.
	 */
	AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler(){
		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Log.d(TAG, "getView: requesturl="+requesturl);
			Log.d(TAG, "getView: content="+content);
			// For voice-launched screens the dialog is left for the player's finish callback to
			// remove.
			if(!voiceCmd)removeDialog(DIALOG_PROGRESS);
			if (statusCode==200&&content!=null&&!"".equals(content)) {
				try {
					// Parse failures are only printed, so a malformed body leaves the current list
					// as it was.
					readJson(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			// On a network failure it falls back to the cached file even when that file's version
			// is stale; the toast appears only when no cached text exists.
			String json=FileCache.file2String(dir+File.separator+path);
			if (TextUtils.isEmpty(json)) {
				showError();
			}else{
				readJson(json);
			}
			super.onFailure(error);
		}
	};

	/**
	 * Parses one of three response shapes chosen by type, fills mList, and records names for voice
	 * lookup. A non-zero error code shows the toast and leaves mList untouched. Parsed text is
	 * written back to the cache through the same dir and path that loadData reads, together with
	 * versonType. mVoiceMap, mListMap and mAllTitles are appended to and never cleared here, and a
	 * repeated name keeps the last id or position stored for it.
	 */
	private void readJson(String json){
		if (type == 11 || type == 12) {
			
			XuebanError<List<XuebanContent>> con = new Gson().fromJson(json, new TypeToken<XuebanError<List<XuebanContent>>>() {
			}.getType());
			if (con.getError() == 0) {
				List<XuebanContent> list = con.getContent();
				for (int i = 0;i<list.size();i++) {
					XuebanContent xc = list.get(i);
					mVoiceMap.put(xc.getName(), xc.getId());
					// mListMap maps a name to its row, which lets handlerMessage turn a matched
					// title back into a play position for type 11.
					mListMap.put(xc.getName(), i);
					mAllTitles.add(xc.getName());
				}
				mContents = new ArrayList<XuebanContent>();
				mContents.addAll(list);
				mList.clear();
				mList.addAll((List<T>) list);
				mAdapter.notifyDataSetChanged();
				// A voice-launched screen starts a random entry as soon as the list exists.
				if (voiceCmd) playRandom();
				try {
				FileCache.saveFile(dir,path,json, mSharedPreferences.edit(), versonType);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				showError();
			}
		}else if(type == 10){
			XuebanError<List<IdomStory>> con = new Gson().fromJson(json, new TypeToken<XuebanError<List<IdomStory>>>() {
			}.getType());
			if (con.getError() == 0) {
				List<IdomStory> list = con.getContent();
				for (IdomStory xc : list) {
					mVoiceMap.put(xc.getName(), xc.getId());
					mAllTitles.add(xc.getName());
				}
				mList.clear();
				mList.addAll((List<T>) list);
				mAdapter.notifyDataSetChanged();
				try {
					FileCache.saveFile(dir,path,json, mSharedPreferences.edit(), versonType);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				showError();
			}
			
		} else {
			
			XuebanError<List<XuebanMenu>> con = new Gson().fromJson(json, new TypeToken<XuebanError<List<XuebanMenu>>>() {
			}.getType());
			if (con.getError() == 0) {
				List<XuebanMenu> list = con.getContent();
				mMenu = new ArrayList<XuebanMenu>();
				// Copies every menu into mMenu except the two whose names are tested below.
				for(XuebanMenu m:list) {
					// 去掉识字菜单
					if(m.getMenu().equals("识字一") || m.getMenu().equals("识字二")) continue;
					mMenu.add(m);
				}
				mList.clear();
				// Grouped types show the menus themselves and register every bean of every group
				// for voice lookup; all other types show only the beans of the first menu.
				if (type == 4 || type == 5 || type == 9 || type == 8 || type == 15) {
					mList.addAll((List<T>) mMenu);
					for(XuebanMenu m:mMenu) {
						List<XuebanBean> beans = m.getBeans();
						for (XuebanBean xc : beans) {
							mVoiceMap.put(xc.getName(), xc.getId());
							mAllTitles.add(xc.getName());
						}
					}
				} else {
					XuebanMenu m = list.get(0);
					List<XuebanBean> beans = m.getBeans();
					mList.addAll((List<T>) beans);
					for (XuebanBean xc : beans) {
						mVoiceMap.put(xc.getName(), xc.getId());
						mAllTitles.add(xc.getName());
					}
				}
				try {
					FileCache.saveFile(dir,path,json, mSharedPreferences.edit(), versonType);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showError();
			}
		}
	}
	
	/**
	 * Picks an index uniformly from 0 to size - 1 and plays it as a voice command, so the list
	 * scrolls to that row.
	 */
	private void playRandom() {
		if (mList == null || mList.size() == 0) return;
		Random r = new Random();
		int index = r.nextInt(mList.size()); 
		play(index, true);
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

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
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		// Cancelable, so the user can dismiss the loading dialog with back while the request keeps
		// running.
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
		stopPlayer();
		mPlayer.stop();
	}

	private void stopPlayer(){
		playview.stopPlay();
	}

	/**
	 * At the top level, back leaves the screen and stops both players. Inside a group, it puts the
	 * saved menus back into mList, restores the module title and clears isState, so rows show text
	 * again.
	 */
	private void showMenu() {
		if (listFirst){
			finish();
			stopPlayer();
			mPlayer.stop();
		}else {
			isState=false;
			mList.clear();
			mList.addAll((List<T>) mMenu);
			mTittle.setText(mMudleName);
			listFirst = true;
			mAdapter.notifyDataSetChanged();	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is sent to showMenu so it first steps out of a group; other keys return
		// false and are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showMenu();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_record:
			// Toggles listening; starting it also stops the player and pauses the playview so
			// audio does not compete with recognition.
			if(record_layout.getVisibility()==View.VISIBLE){
				stopRecord();
			}else{
				startRecord();
				mPlayer.stop();
				playview.pause();
			}
			break;
		case R.id.record_layout:
			stopRecord();
			break;
		case R.id.btn_record: // record voice
			playview.stopPlay();
			// Opens the voice screen with a tip text chosen by type; its result is never used
			// because onActivityResult is empty.
			Intent it = new Intent(this, ActVoice.class);
			if(type == 5) {
				it.putExtra("tips", "问一下乐乐熊\"这是什么?\"或者\"再说一下\"");
			} else if (type == 11) {
				it.putExtra("tips", "小朋友，是不是要再来一首\n请说:再来一首");
			} else {
				it.putExtra("tips", "小朋友，请说出你要的内容");
			}
			startActivityForResult(it, 0);
			break;
		case R.id.xueban_btn_back:
			showMenu();
			break;
		}
	}

	private void startRecord(){
		record_layout.setVisibility(View.VISIBLE);
		ifeyBtn.start();
	}

	private void stopRecord(){
		record_layout.setVisibility(View.GONE);
		ifeyBtn.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int i, long arg3) {
		itemEvent(i);
	}

	/**
	 * Types 11 and 12 play the row in place. For grouped types at the top level, a click replaces
	 * mList with the group's beans; for type 5 with either of the two named groups it also sets
	 * isState, so the adapter shows images. Any other click opens a screen chosen by type (14
	 * YouNaoSZActivity, 15 YouErDanCiActivity, otherwise DetailActivity) with the row's id.
	 */
	private void itemEvent(int i) {
		if(type == 11 || type == 12) { 
			play(i, false);
		} else {
			if ((type == 4 || type == 5 || type == 9 || type == 8 || type == 15 )&& listFirst) {
				listFirst = false;
				XuebanMenu menu = (XuebanMenu) mList.get(i);
				// The rename changes the XuebanMenu object that mMenu also holds, so the new title
				// persists after returning to the menu and matches the type 5 check below.
				if(menu.getMenu().equals("国家")) {
					menu.setMenu("认国旗识国家");
				}
				List<XuebanBean> beans = menu.getBeans();
				mLab = menu.getMenu();
				mTittle.setText(mLab);
				mList.clear();
				mList.addAll((List<T>) beans);
				if(type==5&&(menu.getMenu().equals("认国旗识国家")
						||menu.getMenu().equals("认标志"))){
					menuName=menu.getMenu();
					isState=true;
				}else{
					isState=false;
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent();
				if (type == 14) {
					intent.setClass(MenuActivity.this, YouNaoSZActivity.class);
				} else if(type==15){
					intent.setClass(MenuActivity.this, YouErDanCiActivity.class);
				}else {
					intent.setClass(MenuActivity.this, DetailActivity.class);
				}
				if(type == 10){
					intent.putExtra(RES_ID, ((IdomStory) mList.get(i)).getId());
				}else {
					intent.putExtra(RES_ID, ((XuebanBean) mList.get(i)).getId());
				}
				if (type == 5) {
					intent.putExtra(KNOW_NAME, mLab);
				}
				intent.putExtra("type_server", type);
				intent.putExtra(TYPE_STATE, isState);
				startActivity(intent);
				stopRecord();
			}
		}
	}

	/**
	 * Indexes past the end are ignored, and any exception, including a failed cast, is only
	 * printed. The audio URL is the fixed base plus the item's voice field. A voice command
	 * scrolls to the row; a tap redraws the list to move the highlight. mCurrentIndex records the
	 * row for onPrevious and onNext.
	 */
	private void play(int index, boolean cmd) {
		try {
			if(mList.size() == 0) return;
			if (index<=mList.size()-1) {
				XuebanContent bean = (XuebanContent) mList.get(index);
				playview.stopPlay();
				String voice = bean.getVoice();
				playview.playVoice("http://res.kids-app.example/iphone/res/XB/" + voice);
				mAdapter.setSelect(index);
				if (cmd) {
					mListView.setSelection(index);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mCurrentIndex = index;
				record_layout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders mList rows in one of three ways according to type and listFirst; index is the
	 * highlighted row for types 11 and 12 and starts at 0.
	 */
	class Adapter extends BaseAdapter {
		List<T> list;
		private int index;

		public Adapter(List<T> list) {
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

		public void setSelect(int index) {
			this.index = index;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xueban_lv_item, null);
				holder.layout = convertView.findViewById(R.id.item_layout);
				holder.tv = (TextView) convertView.findViewById(R.id.xueban_lv_item_tv);
				holder.img = (ImageView) convertView.findViewById(R.id.xueban_lv_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int num = position + 1;
			// Recycled views may still carry the highlight colour or a visible image, so both are
			// reset on every bind.
			holder.layout.setBackgroundResource(R.drawable.xueban_listitem_selector);
			holder.img.setVisibility(View.GONE);

			if (type == 11 || type == 12) {
				if(index == position) {
					holder.layout.setBackgroundColor(Color.parseColor("#b2f6e1"));
				}
				XuebanContent xc = (XuebanContent) list.get(position);
				holder.tv.setText(num + " " + xc.getName());
			} else if ((type == 4 || type == 5 || type == 9 || type == 8 || type == 15)) {
				if (listFirst) {
					XuebanMenu m = (XuebanMenu) list.get(position);
					holder.tv.setText(m.getMenu());
				} else { 
					XuebanBean bean = (XuebanBean) list.get(position);
					if(isState){
						holder.tv.setText(num +" ");
						holder.img.setVisibility(View.VISIBLE);
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_defualt_small, android.R.drawable.ic_delete);
						// A recycled holder may still be loading an image for an older position,
						// so that request is cancelled before this row's image is requested at up
						// to 200 by 150.
						if (holder.container != null) holder.container.cancelRequest();
						holder.container = mImageLoader.get ("http://res.kids-app.example/iphone/res/XB/"+bean.getName(), listener, 200, 150);
					}else{
						holder.tv.setText(num +" "+bean.getName());
					}
				}
			} else {
				if (type == 10) {
					IdomStory idom = (IdomStory) list.get(position);
					holder.tv.setText(num + " " + idom.getName());
				} else {
					XuebanBean bean = (XuebanBean) list.get(position);
					holder.tv.setText(num + " " + bean.getName());
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches row views; container holds the pending image request so it can be cancelled when the
	 * view is reused.
	 */
	class ViewHolder {
		private TextView tv;
		private ImageView img;
		private View layout;
		private ImageLoader.ImageContainer container;
	}

	@Override
	public void onPrevious() {
		voiceFinish=true;
		playview.setVoiceCmdFinish(voiceFinish);
		// The index can go below zero; at row 0 it becomes -1 and nothing plays, and the next
		// onNext brings it back to 0.
		mCurrentIndex--;
		if (mCurrentIndex >= 0) play(mCurrentIndex, false);
	}

	@Override
	public void onNext() {
		voiceFinish=true;
		playview.setVoiceCmdFinish(voiceFinish);
		mCurrentIndex++;
		// Going past the last row leaves mCurrentIndex at size, so a later onPrevious returns to
		// the last row.
		if (mCurrentIndex < mList.size()) 
			play(mCurrentIndex, false);
	}

	@Override
	public void onEnvent() {

	}

	@Override
	public void onStartPlay() {
		// Stops listening while audio plays, so the recognizer does not hear the playback.
		ifeyBtn.stop();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ifeyBtn.destroy();
		stopPlayer();
		// Sets the static flag on PlayView, which other screens using the class will see, and
		// stops the Volley queue used for row images.
		PlayView.flag_play=true;
		mQueue.stop();
	}
	
	/**
	 * For type 11, the replay phrase in the condition replays through mPlayer; other text plays
	 * the title with the highest similarity score, with the first title kept on a tie. If every
	 * score is 0, temp stays null and a not-found sound plays. For other types, an exact name
	 * opens its screen; otherwise the highest scoring key in mVoiceMap wins, ties going to
	 * whichever key HashMap iteration meets first. A score of 0 everywhere speaks an apology and
	 * restarts listening when speech finishes.
	 */
	private void handlerMessage(String result) {
		playview.init();
		if (type ==  11) {
			playview.stopPlay();
			if (result.contains("再来")) {
				voiceFinish = false;
				playview.setVoiceCmdFinish(voiceFinish);
				mPlayer.playAgain();
			} else {
				double similar = 0;
				String temp = null;
				for (String str : mAllTitles) { 
					double d = Similarity.SimilarDegree(result, str); 
					if (d > similar) {
						similar = d;
						temp = str;
					}
				}
				if (!TextUtils.isEmpty(temp) && mListMap.containsKey(temp)) {
					play(mListMap.get(temp), true);
				} else {
					mPlayer.playById(R.raw.gequ_not_found,0);
				}
			}
			return;
		}
		if (mVoiceMap.containsKey(result)) {
			goDetail(result);
		} else { 
			Iterator<Map.Entry<String, Integer>> iter = mVoiceMap.entrySet().iterator(); 
			double similarity=0.0;
			String target="";
			while (iter.hasNext()) { 
				Map.Entry<String, Integer> entry = iter.next(); 
				String key = entry.getKey(); 
				double s=Similarity.SimilarDegree(key, result);
				if(s > similarity){
					similarity=s;
					target=key;
				}
			} 
			if(similarity> 0){
				goDetail(target);
			}else{
				bearHelper.sayTTs(0, "对不起，没有找到..");
				bearHelper.setOnChatListener(new BearHelper.OnChatListener() {
					
					@Override
					public void onStart() {
						ifeyBtn.stop();
					}
					
					@Override
					public void onFinish(int type,boolean noEvent) {
						ifeyBtn.start();
					}
				});
				
			}
		}

	}
	
	/**
	 * Maps a name to its resource id for goDetail, filled for every type.
	 */
	private Map<String, Integer> mVoiceMap;
	private Map<String, Integer> mListMap;
	private List<String> mAllTitles;
	private View record_layout,start_record;
	public BearHelper bearHelper;
	private PlayView playview;
	private IfeyVoiceWidget ifeyBtn;
	/**
	 * Row of the last played item, moved by onPrevious and onNext.
	 */
	private int mCurrentIndex;
	private boolean voiceCmd;
	private boolean isState = false;
	/**
	 * Base request address; onCreate appends the type number to form requesturl.
	 */
	private final static String NetHelper = "http://api.kids-app.example:8080/service/XuebanServlet?type=";
	private int versonType;
	private String path,dir;
	private RecordAnimView rav;
	public final static String DATA_VERSON="data_verson";
	private SharedPreferences mSharedPreferences;
	private String menuName;
	private boolean voiceFinish = false;
	/**
	 * Static, so it holds the address of the most recently created instance; the handler reads it
	 * only for logging.
	 */
	public static String requesturl="";
	/**
	 * Picks the target screen the same way itemEvent does, but takes the id from mVoiceMap by name
	 * instead of from a row.
	 */
	private void goDetail(String result) {
		Intent intent = new Intent();
		if (type == 14) {
			intent.setClass(MenuActivity.this, YouNaoSZActivity.class);
		} else if(type==15){
			intent.setClass(MenuActivity.this, YouErDanCiActivity.class);
		}else {
			intent.setClass(MenuActivity.this, DetailActivity.class);
		}
		intent.putExtra(RES_ID, mVoiceMap.get(result));
		if (type == 5) {
			intent.putExtra(KNOW_NAME, mLab);
		}
		intent.putExtra("type_server", type); 
		intent.putExtra(TYPE_STATE, isState);
		startActivity(intent); 
		stopRecord();
	}
	 /**
	  * Id passed to showDialog and removeDialog for the loading dialog.
	  */
	 public static final int DIALOG_PROGRESS        = 1;
	 private static final int DIALOG_LONDING = 1;
	 String TAG="MenuActivity";
}
