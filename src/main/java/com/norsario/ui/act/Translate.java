/*
 * Runs a voice translation screen. Speech recognized by the voice widget is first checked against
 * local keyword commands, and any other phrase is URL-encoded and sent to an online translation
 * service. TranslateHandler shows the source and translated text in two views. A translation
 * containing Chinese is spoken through BearHelper's TTS; otherwise its audio is fetched from an
 * online dictionary voice URL and played by mPlayer. The player's finish callback restarts
 * listening, so the screen cycles through listen, translate, play and listen again until it is
 * destroyed.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Fanyi;
import com.norsario.xueban.entity.TranslateInfo;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class Translate extends BaseActivity{

	/**
	 * Plays prompt items and online audio; its finish listener is what restarts listening after
	 * each result.
	 */
	private XuebanPlayer mPlayer;

	/**
	 * Filled only by a menu response, with the bean list of the first menu returned.
	 */
	private List<XuebanBean> mData;

	private BearHelper mBearHelper;
	private TTSHelper mTts;

	/**
	 * Dialog id that the request failure path removes.
	 */
	private static final int DIALOG_LONDING = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_translate);
		Intent intent = getIntent();
		// When true, a spoken welcome tip comes before the first listening session.
		voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();

		TextView tv = (TextView) findViewById(R.id.xueban_classify_tittle);
		String title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}

		ifeyBtn.registerKeyEventReceiver();
		findViewById(R.id.xueban_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		mChineseView = (TextView) findViewById(R.id.question);
		mEnghlishView = (TextView) findViewById(R.id.answer);
		mPlayer = new XuebanPlayer(this);
		mTts = new TTSHelper(this);
		mBearHelper = new BearHelper(this,mTts);

		// Every finished playback starts recognition again, whatever the index or source.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			@Override
			public void onFinish(int index,boolean onLine) {
				ifeyBtn.start();
			}
			@Override
			public void onStartOnlineVoice() {

			}
		});

		mPlayer.setAlive(true);
		// In voice-command mode, listening starts only after the welcome TTS reports type 0 as
		// finished; otherwise it starts at once.
		if(voiceCmd){
			String welcome = TTSHelper.getTips(TTSHelper.fanyi);
			mBearHelper.setOnChatListener(new BearHelper.OnChatListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(int type, boolean isLast) {
					switch (type) {
						case 0:
							ifeyBtn.start();
							break;
						default:
							break;
					}
				}
			});
			mBearHelper.sayTTs(0, welcome);
		}
		else{
			ifeyBtn.start();
		}

		// Installed after the welcome branch. For a finish flagged isLast it plays player item 1;
		// any other finish resumes listening.
		mBearHelper.setOnChatListener(new BearHelper.OnChatListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(int cmd, boolean isLast) {
				if (isLast) {
                    //错误提示信息
					mPlayer.playItem(1);
                } else {
					//正确提示信息
					ifeyBtn.start();
                }
			}
		});
	}

	/**
	 * Serves both server requests. isMenu, fixed at construction, chooses whether the body is
	 * parsed as a list of menus or as a single content item.
	 */
	class HttpHandler extends AsyncHttpResponseHandler{

		private boolean isMenu;

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		public HttpHandler(boolean menu) {
			isMenu = menu;
		}
        
		@Override
		public void onSuccess(int statusCode, Header[] arg1, String content) {
			
        	// Only a 200 status with a non-empty body is parsed; any other response just shows the
        	// failure toast.
        	if (statusCode == 200 && content != null && !"".equals(content)) {
        		if (isMenu) {
					XuebanError<List<XuebanMenu>> con = new Gson().fromJson(content, new TypeToken<XuebanError<List<XuebanMenu>>>(){}.getType());
					if (con.getError() == 0) {
						List<XuebanMenu> list = con.getContent();
						// Only the first menu in the list is used.
						mData = list.get(0).getBeans();
					} else {
						showError();
					}
				} else {
					XuebanError<XuebanContent> menu = new Gson().fromJson(content, 
	        				new TypeToken<XuebanError<XuebanContent>>(){}.getType());
			        if (menu.getError() == 0) {
			        	XuebanContent xueban = menu.getContent();
						mChineseView.setText(xueban.getName());
						mEnghlishView.setText(xueban.getImage());
						// The voice field holds '|'-separated file names, and the second one is
						// played. For example, "a.mp3|b.mp3" plays the base URL followed by b.mp3.
						String[] arr = xueban.getVoice().split("\\|");
						String englishVoice = arr[1];
						mPlayer.playOnline(1,"http://res.tutorserver.example/iphone/res/XB/" + englishVoice,false);
			        } else {
						showError();
			        }
				}
			}else {
				
				showError();
			}
			super.onSuccess(statusCode, arg1, content);
		}
		
		@Override
		public void onFailure(Throwable arg0) {
			// Closes the loading dialog before reporting the failure.
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(arg0);
		}
	}

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onStateChanged(boolean isStart) {
				// Stops any playback as soon as recognition starts.
				if (isStart) {
					mPlayer.stop();
				}
			}
			@Override
			public void onReceiverMessage(String message) {
				boolean state = KeyWordUtils.handlerKeyWord(Translate.this, message);//处理特定关键字，若成功则返回true,此True只表示指令集检索到特定命令，不意味着命令执行成功
				if(!state){//不是本地特定命令
					translate(message);
				}else
					otherModel=true;//onDestroy时不停止播放
			}
		}, null, false);
	}

	/**
	 * Uses find(), not matches(), so one character in the U+4E00–U+9FA5 range is enough. "hello
	 * 世界" gives true and "hello" gives false.
	 */
	private boolean isContainsChinese(String str) {
		String regEx = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(str);
		boolean flg = false;
		if (matcher.find())
			flg = true;
		return flg;
	}

	class TranslateHandler extends AsyncHttpResponseHandler{

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		@Override
		public void onSuccess(int statusCode, Header[] arg1, String content) {

			if (statusCode == 200 && content != null && !"".equals(content)) {
				// The whole body is mapped onto TranslateInfo; the translation itself sits in its
				// Fanyi part.
				TranslateInfo info = new Gson().fromJson(content, new TypeToken<TranslateInfo>(){}.getType());
				Fanyi fanyi = info.getFanyi();
				// With no translation block, the error is shown and listening resumes so the user
				// can speak again.
				if (fanyi == null) {
					showError();
					ifeyBtn.start();
					return;
				}

				// A fixed word in the source text is swapped for another before display; the
				// translation gets a similar swap below.
				mChineseView.setText(fanyi.getOrg().replace("爱猫","邦邦熊"));
				String tran = fanyi.getTrans();
				mEnghlishView.setText(tran.replace("YiMao","AiMao"));

				// Listening is stopped before output; the player's finish callback restarts it
				// later.
				ifeyBtn.stop();
				// Chinese output is spoken by TTS. Anything else is treated as text for the online
				// voice endpoint.
				if(isContainsChinese(tran)){
					mBearHelper.sayTTs(0, tran);
				}
				else{
					try {
						// URLEncoder turns spaces into '+', so "good morning" becomes
						// "good+morning".
						tran = URLEncoder.encode(tran, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// Fallback that only replaces spaces, leaving other characters unencoded.
						tran = tran.replace(" ","+");
					}
					String url = "http://dict.youdao.com/dictvoice?audio=" + tran+ "&le=auto&keyfrom=mdict.7.5.8.android&model=SM-N9005&mid=7.1.2&imei=359786257089257&vendor=wandoujia&screen=1080x1920&ssid=KFC&network=wifi&abtest=6";
					mPlayer.playOnline(url,0);
				}

			}else {
				showError();
			}
			super.onSuccess(statusCode, arg1, content);
		}

		@Override
		public void onFailure(Throwable arg0) {
			showError();
			super.onFailure(arg0);
		}
	}

	private TextView mChineseView;
	private TextView mEnghlishView;

	private IfeyVoiceWidget ifeyBtn;

	/**
	 * Encodes the recognized phrase as UTF-8 into the query; if encoding fails, the query value
	 * stays the empty string.
	 */
	private void translate(String word) {
		String chinese = "";
		try {
			chinese = URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://fanyi.youdao.com/appapi/translate?doctype=json&q=" + chinese;
		Log.d("translate","url= " + url);
		// The request is asynchronous; TranslateHandler handles both the result and any failure.
		BaseHttp.client().get(url, new TranslateHandler());
	}


	/**
	 * Requests the menu list for type 16; the response fills mData.
	 */
	private void loadMenu() {
		String url = "http://api.tutorserver.example:8080/ilesson-service/XuebanServlet?type=" + 16;
		BaseHttp.client().get(url, new HttpHandler(true));
	}

	/**
	 * Requests one content item by id; its text and audio go to the two views and the player.
	 */
	private void loadContent(int id) {
		String url = "http://api.tutorserver.example:8080/ilesson-service/XuebanServlet?id=" + id;
		BaseHttp.client().get(url, new HttpHandler(false));
	}

	private boolean voiceCmd=false;
	@Override
	public void onResume(){
		super.onResume();
		// Records this activity's class name in the widget's static field each time the screen
		// comes to the front.
		IfeyVoiceWidget.CURRENT_CLASS=this.getClass().getName();
	}

	private void showError() {
		Tools.showToastShort(Translate.this, "加载失败！");
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The player keeps running when a keyword command was handled (otherModel), so audio
		// started by that command is not cut off.
		super.onDestroy();
		ifeyBtn.stop();
		if(!otherModel)
			mPlayer.stop();
	}
}
