/*
 * Shows one grammar lesson loaded from the server and lets the user play its audio or open the
 * practice screen. onCreate wires the views and starts the request. The shared handler shows a
 * loading dialog, parses the JSON reply with Gson into mGrammar and fills the text view. The
 * listen button switches between playing and pausing using mCanPlay and isPlay, and onStop and
 * onStart pause or replay based on isPlay.
 */
package net.talmetra.grammar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import net.talmetra.grammar.model.Grammar;
import net.talmetra.listentrain.util.CacheHelper;
import net.talmetra.listentrain.util.VoiceHelper;

import org.apache.http.Header;

public class GrammarActivity extends Activity implements View.OnClickListener {
	public static final int DIALOG_LONDING = 1;

	private TextView mContentTV;
	private Button mListenBtn;
	private Grammar mGrammar;
	/**
	 * True when the next tap on the listen button should start playback rather than pause it.
	 */
	private boolean mCanPlay = true;
	private VoiceHelper mVoiceHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_main);
		findViewById(R.id.grammar_totrain).setOnClickListener(this);
		mContentTV = (TextView) findViewById(R.id.grammar_content);
		mListenBtn = (Button) findViewById(R.id.grammar_listen);
		mListenBtn.setOnClickListener(this);
		mVoiceHelper = new VoiceHelper(this);
		loadPoem();
	}

	private void loadPoem() {
		// The lesson id comes from the launching intent; without an "id" extra, id 1 is requested.
		int id = getIntent().getIntExtra("id", 1);
		String url = "http://api.host.example:8080/IlessonManager/grammer/getGrammerDetail.do?id=" + id;
		BaseHttp.client().get(url, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * onStart shows the loading dialog and onFinish removes it, so the failure paths that also
	 * remove it only close it sooner.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		};
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		};
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status or a null or empty body counts as a failure and is not parsed.
			if(statusCode == 200 && content!= null && !"".equals(content)){
				Gson gson = new Gson();
				Grammar grammar = gson.fromJson(content, Grammar.class);
				// error code 1 marks a failed request
				if(grammar == null || 1 == grammar.getErrorCode()){
					removeDialog(DIALOG_LONDING);
					showError();
				}else{
					mGrammar = grammar;
					loadSuccess();
				}
			}else{
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		};
		
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		};
	};
	
	private void showError(){
		Tools.showToastLong(this, "加载失败！");
	}
	
	private void loadSuccess(){
		mContentTV.setText(mGrammar.getgContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grammar_listen:
			if(mCanPlay){
				mListenBtn.setBackgroundResource(R.drawable.grammar_listen_close);
				// Before the reply arrives, only the icon changes and nothing plays, but mCanPlay
				// still flips below, so the next tap takes the pause branch.
				if(mGrammar!=null){
					playVoice(mGrammar.getgMp3());
					isPlay = true;
				}
			}else{
				isPlay = false;
				mVoiceHelper.pause();
				mListenBtn.setBackgroundResource(R.drawable.grammar_listen_open);
			}
			mCanPlay = mCanPlay?false:true;
			break;
		case R.id.grammar_totrain:
			if(mGrammar!=null){
				Intent intent = new Intent(GrammarActivity.this, GrammarTrain.class);
				// The whole Grammar object is passed as an extra; GrammarTrain reads it back with
				// getSerializableExtra.
				intent.putExtra("grammar", mGrammar);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	
	public Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView msg = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		msg.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	
	public void playVoice(String filePath) {
		// A cached file is played at once; otherwise the helper runs with mHandler, whose message
		// carries the path to play.
		CacheHelper cacheHelper = new CacheHelper(this, mHandler, filePath, 0);
		boolean isExists = cacheHelper.FileExists(filePath);
		if (isExists) {
			mVoiceHelper.executeTask(filePath);
		} else {
			cacheHelper.executeTask();
		}
	}
	
	/**
	 * Set while audio should be playing, so onStop pauses it and onStart plays it again through
	 * playVoice.
	 */
	private boolean isPlay =false; 
	@Override
	protected void onStop() {
		super.onStop();
		if(isPlay){
			mVoiceHelper.pause();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isPlay){
			playVoice(mGrammar.getgMp3());
		}
	}

	@Override
	protected void onDestroy() {
		mVoiceHelper.finish();
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String mp3Url = (String) msg.obj;
			mVoiceHelper.executeTask(mp3Url);
		}
	};
}
