/*
 * Runs a riddle quiz activity. It loads a list of questions from a cached or downloaded JSON file,
 * picks one at random without repeats, shows the question text and plays its audio, then checks a
 * spoken or recorded reply against a key word. Text from the voice widget is first offered to
 * KeyWordUtils, and only when that returns false is it judged as an answer in handlerMessage;
 * replies from ActVoice arrive in onActivityResult. The player's finish callback drives the loop
 * by restarting playback, moving to the next question through the handler, or starting listening
 * again.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class NaoJing extends BaseActivity implements View.OnClickListener{

	/**
	 * Shares the value 1 with DIALOG_PROGRESS, so removeDialog(DIALOG_LONDING) dismisses the same
	 * dialog that showDialog(DIALOG_PROGRESS) opens.
	 */
	private static final int DIALOG_LONDING = 1;
	public static final int DIALOG_PROGRESS = 1;

	private SharedPreferences mSharedPreferences;
	private TextView mQuestionTV;
	private TextView mAnswerTV;
	private List<XuebanContent> mList;

	private static final int LOADMENU = 10;
	private static final int LOADCONTENT = 11;
	private static final int LOADSTRING = 12;

	private IfeyVoiceWidget ifeyBtn ; 
	private XuebanPlayer mPlayer;

	/**
	 * path is the MD5 of the question-list URL and serves both as the cache file name and as the
	 * preferences key holding its cached version; dir is the json cache directory.
	 */
	private String path,dir;

	private int mCurrentIndex; //当前显示的问题序号

	private int mErrorCount; //每道题的错误次数

	/**
	 * Acts as a set of question indices already asked in the current round; key and value are
	 * always equal.
	 */
	private Map<Integer,Integer> map;
	private String answer;
	private String answerVoice;
	/**
	 * Third field of the current question's name; handlerMessage and onActivityResult only match
	 * against it when it is non-empty.
	 */
	private String key="";
	private XuebanContent mContent;
	private boolean voiceCmd = false;
	/**
	 * Starts equal to voiceCmd; while true, a finish callback closes the dialog and clears
	 * playLaugh, and onSuccess leaves the dialog open. Every finish callback resets it to false.
	 */
	private boolean remove = false;
	/**
	 * Any message starts a new random question with flag false.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			playRandom(false);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_naoj);
		mSharedPreferences = getSharedPreferences("data_verson", 0);
		voiceCmd = getIntent().getBooleanExtra(Main.VOICECMD, false);
		int pos = getIntent().getIntExtra("index", -1);
		mQuestionTV = (TextView) findViewById(R.id.question_textview);
		mAnswerTV = (TextView) findViewById(R.id.answer_textview);
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		mPlayer = new XuebanPlayer(this);
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onStartOnlineVoice() {
			}

			@Override
			public void onFinish(int index,boolean flag) {
				Log.d("QuestionDetailActivity", "index=" + index);
				if(remove){
					removeDialog(DIALOG_LONDING);
					XuebanPlayer.playLaugh = false;
				}
				// Index 11 restarts the player, 1000 or -1 posts to handler to move to the next
				// question, and any other index starts listening for a reply.
				if(index == 11){
					mPlayer.start();
				}else if(index == 1000 || index == -1){
					handler.sendEmptyMessage(0);
				}else{
					ifeyBtn.start();
				}
				remove = false;
			}
		});
		// Set before loadMenu so it is already in place when a cached list starts the first
		// question at once.
		remove = voiceCmd;
		loadMenu();
		// When launched by a voice command with a valid index, the player also plays that item.
		if (voiceCmd && pos >= 0) {
			mPlayer.playItem(pos, voiceCmd);
		}
		initIfey();
		ifeyBtn.setClassType(NaoJing.this.getClass().getName());
		findViewById(R.id.record_view).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.xueban_btn_back).setOnClickListener(this);
		ifeyBtn.registerKeyEventReceiver();
		flag = true;
		ifeyBtn.setClassType(NaoJing.this.getClass().getName());
	}

	@Override
	public void onPause() {
		// The flag pairs unregist with the registration made in onCreate or onResume.
		if(flag){
			flag = false;
			ifeyBtn.unregist();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IfeyVoiceWidget.CURRENT_CLASS = NaoJing.this.getClass().getName();
	}

	boolean flag = false;
	private void initIfey(){
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

			@Override
			public void onStateChanged(boolean flag) {
			}

			@Override
			public void onReceiverMessage(String msg) {
				if(!Tools.isEmpty(msg)){
					// A true result means KeyWordUtils handled the text as a command; otherModel
					// is set so onDestroy leaves playback running, and the activity finishes.
					boolean state =  KeyWordUtils.handlerKeyWord(NaoJing.this, msg);
					if(!state){
						ifeyBtn.stop();
						handlerMessage(msg);
					}else{
						otherModel = true;
						finish();
					}
				}
			}
		}, KeyWordUtils.getKeywordArr(),false);
	}

	/**
	 * A reply containing the key word counts as right and shows the answer; 再来 or 下一 skip to a new
	 * question; anything else adds an error. Because && binds tighter than ||, 答案 or 不知道 show the
	 * answer at any error count, while 芝麻开门 does so only from the second error on. For example, a
	 * first wrong reply makes mErrorCount 1 and plays NjError(0).
	 */
	private void handlerMessage(String msg) {
		ifeyBtn.stop();
		if(!TextUtils.isEmpty(key) && msg.contains(key)){
			mPlayer.NjRight();
			mAnswerTV.setText(answer);
		}else if(msg.contains("再来") || msg.contains("下一")){
			playRandom(false);
		}else{
			mErrorCount++;
			if (mErrorCount > 1 && msg.contains("芝麻开门")
					|| msg.contains("答案") || msg.contains("不知道")) {
				showAnswer();
			} else {
				mPlayer.NjError(mErrorCount - 1);
			}
		}
	}

	private void loadMenu() {
		mList = new ArrayList<XuebanContent>();
		map = new HashMap<Integer, Integer>();
		showDialog(DIALOG_PROGRESS, null);
		String url = "http://api.quizapp.example:8080/quiz-service/XuebanServlet?type=12";
		path = FileCache.md5(url);
		dir = FileCache.getCacheDir("json", NaoJing.this).getAbsolutePath();
		// Defaults to 0 when no version is stored under path.
		int verson = mSharedPreferences.getInt(path, 0);
		String content = FileCache.file2String(dir + File.separator + path);
		// Fetches from the network when the cached text is empty or its version is below
		// Main.COMMON_VERSON; otherwise parses the cached text straight away.
		if(TextUtils.isEmpty(content)){
			BaseHttp.client().get(url, new HttpHandler(LOADMENU));
		}else if(verson < Main.COMMON_VERSON){
			BaseHttp.client().get(url, new HttpHandler(LOADMENU));
		}else{
			removeDialog(DIALOG_LONDING);
			readJson(content);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click stops current playback first, including back.
		mPlayer.stop();
		switch (v.getId()) {
		case R.id.xueban_btn_back:
			finish();
			break;
		case R.id.next:
			playRandom(false);
			break;
		case R.id.record_view:
			Intent it = new Intent(this, ActVoice.class);
			it.putExtra("tips", "请说出答案");
			startActivityForResult(it, 0);
			break;
		default:
			break;
		}
	}
	
	 class HttpHandler extends AsyncHttpResponseHandler{
	    	
        private int loadType;
	        
	        public HttpHandler(int loadContent) {
	        	loadType = loadContent;
	        }
		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		};
			@Override
	        public void onSuccess(int statusCode, Header[] headers,String content) {
	            // Leaves the dialog showing while remove is set, so the player's finish callback
	            // closes it instead.
	            if(!remove){
	            	removeDialog(DIALOG_PROGRESS);
	            }
	            if(statusCode == 200 && content!= null && !"".equals(content)){
	            	try {
	            		// Caching is attempted before parsing; an IOException only skips caching
	            		// and parsing still runs.
	            		FileCache.saveFile(dir, path, content,mSharedPreferences.edit());
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            	readJson(content);
	            }else{
	            	showError();
	            }
	            super.onSuccess(statusCode, headers, content);
	        }
		
			@Override
		public void onFailure(Throwable error) {
				removeDialog(DIALOG_LONDING);
				showError();
				super.onFailure(error);
		}
		}
	private void showError() {
		Tools.showToastShort(NaoJing.this, "加载失败！");
	}

	/**
	 * A JsonParseException or a nonzero error code shows the toast and leaves mList as it was. A
	 * null or empty content list also shows the toast but still calls playRandom, which then works
	 * from whatever mList already held.
	 */
	private void readJson(String content) {
		XuebanError<List<XuebanContent>> con;
		try {
			con = new Gson().fromJson(content,
					new TypeToken<XuebanError<List<XuebanContent>>>() {
					}.getType());
		} catch (JsonParseException e) {
			con = null;
		}
		if (con != null && con.getError() == 0) {
			List<XuebanContent> list = con.getContent();
			if (list != null && !list.isEmpty()) {
				mList.clear();
				mList.addAll(list);
			} else {
				showError();
			}
			playRandom(voiceCmd);
		} else {
			showError();
		}
	}

	/**
	 * 随机播放脑筋急转弯题
	 * 
	 */
	private void playRandom(boolean flag) {
		ifeyBtn.stop();
		int index = getIndex();
		// With an empty list mContent is null, so only the answer view is cleared.
		mContent = mList.isEmpty() ? null : mList.get(index);
		if (mContent != null) {
			mErrorCount = 0;// 每道题开始，错误次数清零
			// Both fields are pipe-separated: name as question, answer, key and voice as question
			// audio, answer audio. For example, name "Q|A|K" gives question Q, answer A and key K,
			// so name needs at least three parts and voice two.
			String[] texts = mContent.getName().split("\\|");
			String[] voices = mContent.getVoice().split("\\|");
			mQuestionTV.setText(texts[0]);
			answer = texts[1];
			key= texts[2];
			answerVoice = "http://d.quizapp.example/iphone/res/XB/"+voices[1];
			XuebanPlayer.playLaugh = false;
			// The argument is inverted here; readJson passes voiceCmd, while the next button and
			// the handler pass false.
			mPlayer.setAlive(!flag);
			mPlayer.playOnline(66, "http://d.quizapp.example/iphone/res/XB/"+voices[0],false);
		}
		mAnswerTV.setText(" ");
	}

	/**
	 * Draws random indices until one is not in map, then records it, so every question is asked
	 * once before any repeats. With three questions, after indices 2, 0 and 1 the map holds three
	 * entries and the next call clears it to start a new round. An empty list returns 0 without
	 * adding to map.
	 */
	private int getIndex() {
		if(map.size() == mList.size()){
			map.clear();
		}
		int index;
		if(mList.size() == 0){
			index = 0;
		}else{
			do {
				index = new Random().nextInt(mList.size());
			} while (map.get(index)!=null);
			map.put(index, index);
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped only when the activity did not finish through the keyword path in
		// initIfey.
		mPlayer.setAlive(false);
		if(!otherModel){
			mPlayer.stop();
		}
	}
	
	    protected Dialog onCreateDialog(int id,Bundle args) {
	    	Dialog dialog;
	    	switch(id) {
	    	// DIALOG_PROGRESS and DIALOG_LONDING share this case because both equal 1.
	    	case DIALOG_PROGRESS:
	    		dialog = makeProgressDialog();
	    		break;
	    	default:
	    		dialog = super.onCreateDialog(id,args);
	    		break;
	    	}
	    	return dialog;
	    }
	    
	    public Dialog makeProgressDialog() {
	    	Dialog dialog = new Dialog(this,com.talmetra.diandu.R.style.dialog_no_background);
			View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
			TextView msg = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
			msg.setText(com.talmetra.arena.R.string.shop_get_data);
			dialog.setContentView(view);
			// Cancelable, so the user can dismiss it with back while loading.
			dialog.setCancelable(true);
			return dialog;
	    }
	 
	 private void showAnswer(){
		 XuebanPlayer.playLaugh = false;
		 mPlayer.setAlive(true);
		 // Plays the answer audio URL built in playRandom and shows the answer text together.
		 mPlayer.playOnline(answerVoice, true);
		 mAnswerTV.setText(answer);
	 }
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// requestCode and resultCode are not checked; nothing happens when data is null. Unlike
		// handlerMessage, only 芝麻开门 from the second error on reveals the answer here.
		if (data != null) {
			String k =data.getStringExtra("key"); 
			if (!TextUtils.isEmpty(key) && k.contains(key)) {
				mPlayer.NjRight();
				mAnswerTV.setText(answer);
			} else {
				mErrorCount++;
				if (mErrorCount > 1 && k.contains("芝麻开门")) {
					showAnswer();
				} else {
					mPlayer.NjError(mErrorCount - 1);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again only when onPause has unregistered, keeping one registration at a time.
		if(!flag){
			ifeyBtn.registerKeyEventReceiver();
			flag = true;
		}
		IfeyVoiceWidget.CURRENT_CLASS = NaoJing.this.getClass().getName();
	}
}
