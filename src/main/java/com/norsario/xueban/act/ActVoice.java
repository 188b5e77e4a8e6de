/*
 * Runs one round of cloud speech recognition and hands the recognized words back to the calling
 * activity as the "key" extra, then closes. onCreate builds an ABNF grammar, whose id is saved to
 * shared preferences, and starts listening at once while the record icon animates. startListen
 * makes only the first result after startCmd count. An error stops the animation and leaves the
 * label as a tap-to-retry button.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActVoice extends BaseActivity implements View.OnClickListener {

	private TextView mRecordingTv;
	private SpeechRecognizer mAsr;
	String TAG = "ActVoice";
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	private ImageView AnimMageView;
	private AnimationDrawable mCmdAnim;
	/**
	 * True from startCmd until the first result or error; results arriving after that are ignored.
	 */
	private boolean startListen = false;
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_voice);
		SpeechUtility.createUtility(ActVoice.this, "appid=YOUR_APP_ID");
		// Must be set before initView, because the grammar callback it leads to writes the grammar
		// id here.
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		initView();
		startCmd();
	}

	@Override
	protected void onDestroy() {
		if (mAsr != null) {
			mAsr.cancel();
			mAsr.destroy();
		}
		super.onDestroy();
	}

	private void initView() {
		tips = (TextView) findViewById(R.id.tips);
		String tp = getIntent().getStringExtra("tips");
		if (tp != null) {
			tips.setText(tp);
		}
		AnimMageView = (ImageView) findViewById(R.id.record_icon);
		// The label doubles as the retry button, which calls startCmd again.
		mRecordingTv = (TextView) findViewById(R.id.btn_start_record);
		findViewById(R.id.close).setOnClickListener(this);
		mRecordingTv.setText("开始说话……");
		mRecordingTv.setOnClickListener(this);

		initGrammar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.btn_start_record:
			mRecordingTv.setText("开始说话……");
			startCmd();
			break;
		default:
			break;
		}
	}

	/**
	 * 语法构建监听器。
	 */
	private GrammarListener mCloudGrammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				String grammarID = new String(grammarId);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// An empty id is not stored, though commit still runs.
				if (!TextUtils.isEmpty(grammarId))
					editor.putString(KEY_GRAMMAR_ABNF_ID, grammarID);
				editor.commit();
			} else {
				showTip("语法构建失败,错误码：" + error.getErrorCode());
			}
		}
	};

	private SharedPreferences mSharedPreferences;
	private static final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";

	private void initGrammar() {
		// Creates the recognizer and the shared toast used by showTip; both must exist before
		// startCmd, which onCreate calls right after initView.
		mAsr = SpeechRecognizer.createRecognizer(ActVoice.this, mInitListener);

		mToast = Toast.makeText(ActVoice.this, "", Toast.LENGTH_SHORT);

		int ret = 0; // 函数调用返回值
		mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");

		ret = mAsr.buildGrammar("abnf",
				getString(R.string.text_isr_abnf_hint_2),
				mCloudGrammarListener);
		// A failure here is only reported; startCmd still runs.
		if (ret != ErrorCode.SUCCESS)
			showTip("语法构建失败,错误码：" + ret);
	}

	/**
	 * Trimmed text of the last result; onEndOfSpeech returns it if one has been set.
	 */
	private String key;

	/**
	 * 识别监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onResult(final RecognizerResult result, boolean isLast) {
			if(!startListen){
				return;
			}
			
			startListen=false;
			System.out.println("onResult");
			System.out.println(result.getResultString());

			mRecordingTv.setText("再说一遍");
			mCmdAnim.stop();
			AnimMageView.setBackgroundResource(R.drawable.xueban_record);

			if (null != result) {

				StringBuilder sb = new StringBuilder();
				try {
					// 拼接结果中每个词的候选文字
					JSONObject x = new JSONObject(result.getResultString());
					JSONArray jsonArray = new JSONArray(x.getString("ws"));
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONArray ja2 = jsonArray.getJSONObject(j)
								.getJSONArray("cw");
						for (int i = 0; i < ja2.length(); i++) {
							sb.append(ja2.getJSONObject(i).getString("w"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String keyWord = sb.toString();
				key = keyWord != null ? keyWord.trim() : "";
				
				Intent it = new Intent();
				// The untrimmed text is returned here, while key keeps the trimmed copy; result
				// code 0 is used on every return path.
				it.putExtra("key", keyWord);
				setResult(0, it);
				finish();
				return;
			}

		}
		

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
			if(key!=null){
				Intent it = new Intent();
				it.putExtra("key", key);
				setResult(0, it);
				finish();
				return;
			}
		}

		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			// Clearing the flag makes later results ignored until the user taps to retry.
			startListen = false;
			mRecordingTv.setText("再说一遍");
			mCmdAnim.stop();
			showTip("识别失败,错误码：" + error.getErrorCode());
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onEvent(final int eventType, int arg1, int arg2, Bundle obj) {
		}

	};

	private Toast mToast;
	private TextView tips;

	/**
	 * Posts to the UI thread so it can be called from callbacks on any thread; the single toast is
	 * reused, so a new tip replaces the shown text.
	 */
	private void showTip(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	private void startCmd() {
		// Resets the background to the frame animation and loops it. startListen is set only after
		// startListening is requested.
		AnimMageView.setBackgroundResource(R.drawable.xueban_record);
		mCmdAnim = (AnimationDrawable) AnimMageView.getBackground();
		mCmdAnim.setOneShot(false);
		mCmdAnim.start();
		mAsr.startListening(mRecognizerListener);
		startListen=true;
	}
}
