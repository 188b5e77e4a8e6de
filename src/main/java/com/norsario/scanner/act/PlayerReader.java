/*
 * Runs a read-aloud practice screen. It steps through sentences collected from the pages passed in
 * the intent, shows each in English and Chinese, and plays reference audio from the server.
 * Holding the record button either starts the speech evaluator, when a network is up, or a local
 * Recorder when offline. The evaluator's final result is turned into a score, a feedback sound and
 * a new list row; offline recordings get a row as soon as the button is released. The fields
 * voices, voicePath, state, time and voiceLenght are shared between the touch listener, the
 * evaluator listener and the adapter. initData resets the voices list for each sentence.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.talmetra.diandu.R;
import com.talmetra.game.utils.Player;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.model.Hot;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerReader extends Activity {
	
	/**
	 * Dialog id for the recording overlay; onCreateDialog ignores the id and always builds that
	 * overlay.
	 */
	private static final int DIALOG_RECORDING = 1;
	/**
	 * Set to 1 on ACTION_DOWN when the evaluator is used and 0 when the local Recorder is used;
	 * ACTION_UP and ACTION_CANCEL read it to decide what to stop.
	 */
	private int state = 0;// 当前状态
	private Recorder recorder;// 录音类
	private Button btn;// 录音按钮
	/**
	 * Message code that releases the Recorder after a delay once an offline recording ends.
	 */
	private static final int DELAY = 1;
	private Toast mToast;
	private SoundPool soundPool;
	/**
	 * Maps feedback slots 0 to 5 to the sound ids returned by SoundPool.load in init; setRating
	 * picks the slot.
	 */
	private HashMap<Integer, Integer> soundMap;
	/**
	 * time is the press timestamp in milliseconds; voiceLenght is the hold duration, which is
	 * stored in each Voice and drives the row width.
	 */
	private long time, voiceLenght;
	private String result_level = "complete";
	/**
	 * Language and question category that setParams passes to the evaluator.
	 */
	private String language = "en_us";
	private String category = "read_sentence";

	/**
	 * Sentences from every page, concatenated in page order; index selects the one shown.
	 */
	private ArrayList<Hot> hots;
	private int index;
	private ImageView voice_zh, voice;
	private TextView content, content_zh;
	private ListView list;
	private Hot hot;
	/**
	 * Recordings for the current sentence only; initData replaces this list.
	 */
	private ArrayList<Voice> voices;
	/**
	 * Rebuilt on every touch event as base_path/N.mp3 with N = voices.size(), so two saved rows
	 * make the next file 2.mp3, and names restart at 0.mp3 for each sentence.
	 */
	private String voicePath;
	private String base_path;

	/**
	 * Handles the deferred release posted after an offline recording. ACTION_DOWN removes any
	 * pending DELAY before it creates a new Recorder, so an old message does not release the new
	 * one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELAY:
				if (recorder != null) {
					recorder.release();
				}
				break;

			default:
				break;
			}
		};

	};
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_back:// 返回
				finish();
				break;

			case R.id.reader_voice_zh:
				// Builds the reference clip URL by appending the sentence's Chinese audio path to
				// the server base.
				Player player = Player.newInstance();
				player.play("http://d.app-server.example"+hot.getDetail().getVoice_zh());
				break;

			case R.id.reader_voice:
				player = Player.newInstance();
				player.play("http://d.app-server.example"+hot.getDetail().getVoice_en());
				break;

			case R.id.reader_btn_next:
				// index advances before the bounds check, so on the last sentence it moves past
				// hots.size() and the current sentence stays on screen.
				index++;
				if(index >= hots.size()){
					showTip("已经是最后一句！");
				}else{
					initData();
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the user reads and records.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_player_reader);// 设置布局文件

		// The speech utility is initialised before createEvaluator, which depends on it.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		base_path = FileTool.getDir(this, "/.resource_not_delete");
		mIse = SpeechEvaluator.createEvaluator(this, null);
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// setupView binds the views and loads the first sentence; init loads the feedback sounds
		// that setRating plays later.
		setupView();
		init();
	}

	View.OnTouchListener touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// voices only changes after ACTION_UP has used the path, so DOWN and UP of one press
			// compute the same file name.
			voicePath = base_path + "/" + voices.size() + ".mp3";
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:// 按下事件
				showDialog(DIALOG_RECORDING, null); // 显示录音界面
				time = System.currentTimeMillis(); // 获取当前时间

				// The network check decides whether this press is scored by the evaluator or only
				// recorded.
				if(isNetworkAvailable(PlayerReader.this)){
					state = 1;
					setParams(voicePath);
					// Evaluates the spoken English sentence and writes the audio to the path set
					// by setParams.
					mIse.startEvaluating(hot.getDetail().getContent_en(), null,mEvaluatorListener);
				}else{
					state = 0;
					Tools.showToastShort(PlayerReader.this, "网络异常，无法测评！");
					// Cancels a pending delayed release so it cannot hit the Recorder created
					// below.
					handler.removeMessages(DELAY);
					if (recorder != null) {
						recorder.release();
					}
					recorder = Recorder.newInstance();
					recorder.start(voicePath);
				}

				break;
			case MotionEvent.ACTION_UP:// 松开事件
				dismissDialog(DIALOG_RECORDING);// 移除录音界面
				voiceLenght = System.currentTimeMillis() - time; // 录音时长
				// Holds shorter than 800 ms are discarded and no row is added. For example, a 500
				// ms press cancels the evaluator or releases the Recorder.
				if (voiceLenght >= 800) {
					if(state > 0){
						// 停止评测
						if (mIse.isEvaluating()) {
							// Stopping lets the evaluator deliver its final result to onResult,
							// which adds the row; the offline branch adds its row at once, with an
							// unknown score.
							mIse.stopEvaluating();
						}
					}else{
						voices.add(new Voice(voicePath, voiceLenght,"未知"));
						list.setAdapter(adapter);
						// Selecting one past the last index scrolls the list to its end.
						list.setSelection(voices.size()); // 滚动到最后一项
						handler.sendEmptyMessageDelayed(DELAY, 500);// 延时释放
					}
				} else if (state > 0) {
					mIse.cancel();
				} else if (recorder != null) {
					recorder.release();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dismissDialog(DIALOG_RECORDING);
				if (state > 0) {
					mIse.cancel();
				} else if (recorder != null) {
					recorder.release();
				}
				break;

			}
			// Returning false leaves the button's default touch handling in place.
			return false;
		}
	};
	/**
	 * Shows one row per recording; the bubble width grows with the recording length and shows the
	 * score text.
	 */
	@SuppressLint("ViewHolder")
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.reader_item_view, null);
				holder.icon = (LinearLayout) convertView
						.findViewById(R.id.reader_text_target);
				// The width from the row layout is captured once per inflated view and used as the
				// minimum bubble width.
				holder.width = holder.icon.getLayoutParams().width;
				holder.playIcon = (ImageView) holder.icon
						.findViewById(R.id.reader_icon);
				holder.send = convertView.findViewById(com.norsario.xueban.R.id.send);
				holder.lenght = (TextView) convertView
						.findViewById(R.id.reader_text_target_length);
				holder.score = (TextView) convertView
						.findViewById(R.id.read_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.icon
					.getLayoutParams();

			// Milliseconds are truncated to whole seconds.
			int voice_length = (int) (voices.get(position).length / 1000);

			// Up to 2 s the base width is used and the label shows at least 1. From 3 to 19 s the
			// width is (s-2)*5+120 dp, so 10 s gives 160 dp. From 20 s the width is 240 dp.
			if (voice_length <= 2) {
				params.width = holder.width;
				if (voice_length < 1)
					voice_length = 1;

			} else if (voice_length < 20) {
				int width = Tools.dip2px(PlayerReader.this, (voice_length - 2) * 5 + 120);
				params.width = width;
			} else {
				int width = Tools.dip2px(PlayerReader.this, 240);
				params.width = width;
			}

			holder.score.setText(voices.get(position).score);

			final ImageView play_icon = holder.playIcon;

			holder.icon.setLayoutParams(params);
			// Listeners are set again on every getView, so a recycled row acts on its current
			// position.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The animation drawable is set before start casts the drawable to
					// AnimationDrawable.
					play_icon.setImageResource(R.drawable.play_anim);
					start(play_icon);
					Player player = Player.newInstance();
					player.registerListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// ad is shared by all rows; completion stops whichever animation
							// started last and resets this row's icon.
							if (ad != null && ad.isRunning()) {
								ad.stop();
								play_icon.setImageResource(R.drawable.reader_volume);
							}
						}
					});
					String url = voices.get(position).path;
					player.play(url);
				}
			});
			holder.send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File file = new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(PlayerReader.this, file);
					}
				}
			});
			holder.icon.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					File file = new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(PlayerReader.this, file);
					}
					return false;
				}
			});
			holder.lenght.setText(voice_length + "\"");
			return convertView;
		}

		// The playing animation shared across rows; start stops the previous one before taking the
		// new one.
		private AnimationDrawable ad;

		private void start(ImageView play_icon) {
			if (ad != null) {
				if (ad.isRunning()) {
					ad.stop();
				}
			}
			ad = (AnimationDrawable) play_icon.getDrawable();
			ad.setOneShot(false);
			ad.start();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return voices.get(position);
		}

		@Override
		public int getCount() {
			return voices.size();
		}
	};
	
	private void setupView() {

		findViewById(R.id.reader_back).setOnClickListener(click);

		content = (TextView) findViewById(R.id.reader_content);
		content_zh = (TextView) findViewById(R.id.reader_content_zh);
		voice = (ImageView) findViewById(R.id.reader_voice);
		voice_zh = (ImageView) findViewById(R.id.reader_voice_zh);
		btn = (Button) findViewById(R.id.reader_btn); // 录音按钮
		btn.setOnTouchListener(touch); // 按钮绑定触摸事件
		list = (ListView) findViewById(R.id.reader_list);

		findViewById(R.id.reader_btn_next).setOnClickListener(click);

		voice.setOnClickListener(click);
		voice_zh.setOnClickListener(click);

		// The intent must carry a "pages" list of EnPage; each page's hots are appended in order.
		hots = new ArrayList<Hot>();
		@SuppressWarnings("unchecked")
		ArrayList<EnPage> pages = (ArrayList<EnPage>) getIntent()
				.getSerializableExtra("pages");
		for (EnPage enPage : pages) {
			hots.addAll(enPage.getHots());
		}
		initData();
	}

	/**
	 * Requires index < hots.size(). Clears the recordings and rebinds the adapter, so the list
	 * empties for the new sentence.
	 */
	private void initData() {
		hot = hots.get(index);
		content.setText(hot.getDetail().getContent_en());
		content_zh.setText(hot.getDetail().getContent_zh());

		voices = new ArrayList<Voice>(); // 语音list
		
		list.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return makeDialog();// 生成dialog
	}

	private Dialog makeDialog() {
		View view = getLayoutInflater().inflate(R.layout.recording, null);
		ImageView image = (ImageView) view.findViewById(R.id.recording);
		// The animation starts here and again in onShow, because showDialog reuses the cached
		// dialog on later presses.
		final AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
		ad.setOneShot(false);
		ad.start();
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		dialog.setContentView(view);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				ad.start();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ad != null && ad.isRunning())
					ad.stop();
			}
		});
		return dialog;
	}

	class ViewHolder {
		private ImageView playIcon;
		private TextView lenght;
		private LinearLayout icon;
		private TextView score;
		private View send;
		private int width;
	}

	/**
	 * One recording: file path, duration in milliseconds and the score label shown in the row.
	 */
	class Voice {

		public Voice(String path, long length,String score) {
			this.path = path;
			this.length = length;
			this.score = score;
		}

		public String path;
		public long length;
		public String score;

	}

	private void init() {
		// Allows up to 10 simultaneous streams; the clips are keyed 0 to 5 for play.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(0, soundPool.load(this, R.raw.sound1, 1));
		soundMap.put(1, soundPool.load(this, R.raw.sound2, 1));
		soundMap.put(2, soundPool.load(this, R.raw.sound3, 1));
		soundMap.put(3, soundPool.load(this, R.raw.sound4, 1));
		soundMap.put(4, soundPool.load(this, R.raw.sound5, 1));
		soundMap.put(5, soundPool.load(this, R.raw.sound6, 1));
	}

	private void play(int index) {
		// Plays at full left and right volume, priority 0, with no loop and normal rate; the key
		// must be one loaded in init.
		soundPool.play(soundMap.get(index), 1, 1, 0, 0, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Recorder.newInstance().release();
		Player.newInstance().finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
		// The evaluator is released only here, so it stays usable across pause and resume.
		mIse.destroy();
	}
	String TAG = "PlayerReader";
	private SpeechEvaluator mIse;
	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// Only the final chunk is used, and it carries the complete result.
			if (isLast) {
				StringBuilder builder = new StringBuilder();
				builder.append(result.getResultString());
				String rest = result.getResultString();
				String rat = "";
				if (!TextUtils.isEmpty(rest)) {
					XmlResultParser resultParser = new XmlResultParser();
					Result res = resultParser.parse(rest);
					// total_score times 20, with any shortfall below 85 tripled. For example, 4.0
					// gives 80 and then 85-5*3=70; 4.5 gives 90 and is unchanged; 2.5 gives 50,
					// then -20, clamped to 0.
					int score = (int) (res.total_score * 20);
					if(score < 85)
						score = 85-(85-score)*3;
					if(score < 0)
						score = 0;
					setRating(score);
					rat = score + "分";
				}
				// A row is added even for an empty result string, with an empty score label and no
				// feedback sound.
				voices.add(new Voice(voicePath, voiceLenght,rat));
				list.setAdapter(adapter);
				list.setSelection(voices.size()); // 滚动到最后一项
			}
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
		
		@Override
		public void onError(SpeechError error) {
			// An error only shows a tip, so no row is added for that press.
			showTip(error.getPlainDescription(true));
		}
		
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "evaluator stoped");
		}
		
		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "evaluator begin");
		}
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			String msg = "返回音频数据：" + data.length;
			Log.d(TAG, msg);
		}
	};
	/**
	 * One Toast is reused, so a new message replaces the previous one; empty strings are ignored.
	 */
	private void showTip(final String str) {
		if(!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}
	/**
	 * Applied before every startEvaluating call, so each press writes to its own voicePath.
	 */
	private void setParams(String path){
		// 设置语言
		mIse.setParameter("language", language);
		// 设置评测题型 需要与语言和评测模式相匹配
		mIse.setParameter("category", category);
		mIse.setParameter("text_encoding", "utf-8");
		mIse.setParameter("vad_bos", "5000");
		mIse.setParameter("vad_eos", "1800");
		mIse.setParameter("speech_timeout", "-1");
		mIse.setParameter("result_level", "complete");
		mIse.setParameter("audio_format", "wav");
		mIse.setParameter("ise_audio_path", path);

	}

	/**
	 * Returns true only when an active network exists and both isConnected and its state report
	 * connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Maps a score to a feedback slot: above 85 gives 0, 76 to 85 gives 5, 69 to 75 gives 3, and
	 * 68 or less gives 2. The branches cover every int, so the initial 3 is always overwritten.
	 */
	private void setRating(int score) {
		int ret = 3;
		if(score > 85){
			ret = 0;
		}else if(score <= 85 && score > 75){
			ret = 5;
		}else if(score <= 75 && score > 68){
			ret = 3;
		}else if(score <= 68){
			ret = 2;
		}
		play(ret);
	}
}
