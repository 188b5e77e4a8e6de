/*
 * Loads a chapter as JSON over HTTP and splits its paragraphs into short sentences. The user steps
 * through the sentences, hears each one's reference audio, and records themselves reading it by
 * pressing and holding a button. When a network connection is present, the press starts the speech
 * evaluator. The evaluator writes the audio to a numbered file and returns an XML result; its
 * total score is rescaled, labelled, and used to pick a feedback sound. Offline, a plain recorder
 * captures the audio and the attempt gets a fixed label instead of a score. Each attempt becomes a
 * Voice row in the list adapter, and the shared fields item, voices, voicePath, voiceLenght and
 * state connect the touch handler, the evaluator callback and the adapter.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.talmetra.diandu.R;
import com.talmetra.game.utils.Player;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.StudyItemView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ZHReader extends Activity {
	private TextView content_zh;
	private ImageView voice_zh;
	private Button btn;
	/**
	 * Prefix for reference audio. On a successful load, onSuccess appends the chapter's path to
	 * it, and initData then prepends the result to each paragraph's voice.
	 */
	public String path = "http://res.reader.example";
	public String title;
	private ListView list;
	private Item item;
	private ArrayList<Item> items;
	private Chapter chapter;
	/**
	 * Position in items of the sentence on screen. Only the next button changes it, and it only
	 * counts upward.
	 */
	private int index;
	private Recorder recorder;
	/**
	 * Message code that makes the handler release the offline recorder.
	 */
	private static final int DELAY = 1;
	private HashMap<Integer, Integer> soundMap;
	private SoundPool soundPool;
	private String url;
	private SpeechEvaluator mIse;
	public static final int DIALOG = 1;
	public static final int DIALOG_LOADING = 2;
	private static final int DIALOG_RECORDING = 1;
	private String base_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(com.norsario.xueban.R.layout.act_chplayer_reader);
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		base_path = FileTool.getDir(this, "/.resource_not_delete");
		mIse =SpeechEvaluator.createEvaluator(this, null);
		url = getIntent().getStringExtra("url");
		// The incoming url has tp=17 rewritten to tp=1; loadData later rewrites tp=19 the same
		// way.
		url = url.replace("tp=17", "tp=1");
		// Assigned before the list is bound, because the adapter's getCount reads voices.size().
		voices = new ArrayList<ZHReader.Voice>();
		setupView();
		// Stops any playback still running in the shared player.
		Player.newInstance().finish();
		// The request is asynchronous, so items and item stay unset until the response arrives.
		loadData();
		init();
	}
	
	private void setupView() {
		findViewById(R.id.reader_back).setOnClickListener(click);
		content_zh = (TextView) findViewById(R.id.reader_content_zh);
		voice_zh = (ImageView) findViewById(R.id.reader_voice_zh);
		
		btn = (Button) findViewById(R.id.reader_btn);
		btn.setOnTouchListener(touch);
		list = (ListView) findViewById(R.id.reader_list);
		findViewById(R.id.reader_btn_next).setOnClickListener(click);
		
		voice_zh.setOnClickListener(click);
	}
	
	/**
	 * Flattens every page and paragraph into items. A paragraph under 50 characters becomes one
	 * item. A longer one is cut by filterPunctuation, and every piece keeps the whole paragraph's
	 * voice URL, so the reference audio always plays the full paragraph.
	 */
	private void initData() {
		items = new ArrayList<Item>();
		for (int i = 0; i < chapter.getPages().size(); i++) {
			com.norsario.scanner.model.Page page = chapter.getPages().get(i);
			for (int j= 0; j < page.getParagraphs().size(); j++) {
				com.norsario.scanner.model.Paragraph paragraph = page.getParagraphs().get(j);
				String cotent = paragraph.getContent();
				if (cotent.length()<50){
					Item item = new Item();
					item.text = cotent;
					item.voice = path+paragraph.getVoice();
					items.add(item);
				}else {
					ArrayList<String> arr = filterPunctuation(cotent);
					for (String string : arr) {
						Item item = new Item();
						item.text = string;
						item.voice = path+paragraph.getVoice();
						items.add(item);
					}
				}
			}
		}
		setItem();
	}
	
	
	/**
	 * Shows the sentence at index and starts an empty voices list, so the previous sentence's
	 * attempts disappear from the list once the adapter is rebound.
	 */
	private void setItem() {
		item = items.get(index);
		content_zh.setText(item.text);
		voices = new ArrayList<ZHReader.Voice>();
		list.setAdapter(adapter);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return onCreateDialog(id);
	}

	/**
	 * Builds the dialog shown while the button is held. showDialog caches it by id, so the same
	 * instance is reused: the animation restarts on each show and stops on dismiss.
	 */
	private Dialog makeDialog() {
		View view = getLayoutInflater().inflate(R.layout.recording, null);
		ImageView image = (ImageView) view.findViewById(R.id.recording);
		final AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
		ad.setOneShot(false);
		ad.start();
		final Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		dialog.setContentView(view);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				ad.start();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (ad!=null && ad.isRunning()){
					ad.stop();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * Loads six feedback sounds under keys 0 to 5; setRating picks among them.
	 */
	private void init() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(0, soundPool.load(this, R.raw.sound1,1));
		soundMap.put(1, soundPool.load(this, R.raw.sound2,1));
		soundMap.put(2, soundPool.load(this, R.raw.sound3,1));
		soundMap.put(3, soundPool.load(this, R.raw.sound4,1));
		soundMap.put(4, soundPool.load(this, R.raw.sound5,1));
		soundMap.put(5, soundPool.load(this, R.raw.sound6,1));
	}
	
	/**
	 * index must be one of the keys put into soundMap by init.
	 */
	private void play(int index) {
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
		// Releases the shared recorder and stops playback so nothing keeps running while the
		// screen is paused.
		Recorder.newInstance().release();
		Player.newInstance().finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
		mIse.destroy();
	}
	
	
	/**
	 * Maps a score to a sound key: above 85 gives 0, 76 to 85 gives 5, 69 to 75 gives 3, and 68 or
	 * less gives 2. For example, 80 plays key 5. The initial 3 is always replaced by one of the
	 * branches.
	 */
	private void setRating(int rating) {
		int radio = 3;
		if (rating>85) {
			radio = 0;
		}else if (rating<=85&&rating>75) {
			radio = 5;
		}else if (rating<=75&&rating>68) {
			radio = 3;
		}else if (rating<=68) {
			radio = 2;
		}
		play(radio);
	}
	
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			Tools.showToastLong(this, str);
		}
	}

	private long time;
	/**
	 * The next button raises index before checking it. At the end of the list it shows a tip, and
	 * the last sentence stays on screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_back:
				finish();
				break;

			case R.id.reader_btn_next:
				index++;
				if (index>=items.size()) {
					showTip("已经是最后一句！");
				}else {
					setItem();
				}
				break;
			case R.id.reader_voice_zh:
				// Plays the reference audio for the current sentence through the shared player.
				Player.newInstance().play(item.voice);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets up the evaluator to score one Chinese sentence read aloud, with UTF-8 text, full result
	 * detail, and the audio saved as WAV to the given path. The two vad values are silence limits
	 * in milliseconds.
	 */
	private void setParams(String path) {
		// 设置评测语种
        String lag = "zh_cn";

        // 设置评测题型
        String categ = "read_sentence";
        
        mIse.setParameter("language", lag);
        
        mIse.setParameter("category", categ);

        mIse.setParameter("text_encoding", "utf-8");

        mIse.setParameter("vad_bos", "5000");

        mIse.setParameter("vad_eos", "1800");

        mIse.setParameter("speech_timeout", "-1");

        mIse.setParameter("result_level", "complete");
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("ise_audio_path", path);
	}
	
	/**
	 * Set to 1 when the current press uses the evaluator and 0 when it uses the plain recorder.
	 * The up and cancel branches read it to decide how to stop.
	 */
	private int state = 0;
	private String voicePath;
	
	@SuppressLint("ClickableViewAccessibility") View.OnTouchListener touch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Recomputed on every touch event, so down and up name the same file as long as voices
			// is unchanged. Attempts are numbered 0, 1, 2 and so on, and the numbering restarts
			// after setItem clears voices, reusing the earlier file names.
			voicePath = base_path + "/" + voices.size() + ".mp3";
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showDialog(DIALOG, null);
				time = System.currentTimeMillis();
				if(isNetworkAvailable(ZHReader.this)) {
					state = 1;
					setParams(voicePath);
					mIse.startEvaluating(item.text, null, mEvaluatorListener);
				}else {
					state = 0;
					Tools.showToastShort(ZHReader.this, "网络异常，无法测评！");
					// Drops any pending release message so it cannot release the recorder that is
					// about to start.
					handler.removeMessages(DELAY);
					recorder = Recorder.newInstance();
					recorder.start(voicePath);
				}
				break;
			case MotionEvent.ACTION_UP:
				dismissDialog(DIALOG);
				// Hold time in milliseconds, measured from the down event.
				voiceLenght = System.currentTimeMillis()-time;
				// recordings shorter than 800 ms are ignored
				if (voiceLenght>=800){
					// Stopping lets the evaluator deliver its final result, and onResult then adds
					// the Voice. Offline, the Voice is added right away and the recorder is
					// released 500 ms later.
					if (state>0) {
						if (mIse.isEvaluating()) {
							mIse.stopEvaluating();
						}
					}else {
						voices.add(new Voice(voicePath, voiceLenght, "未知"));
						list.setAdapter(adapter);
						list.setSelection(voices.size());
						handler.sendEmptyMessageDelayed(DELAY, 500);
					}
				}else if (state>0) {
					if (mIse.isEvaluating()) {
						mIse.cancel();
					}
				}else {
					handler.sendEmptyMessage(DELAY);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dismissDialog(DIALOG);
				if (state>0) {
					if (mIse.isEvaluating()) {
						mIse.cancel();
					}
				}else {
					handler.sendEmptyMessage(DELAY);
				}
				break;
			}
			// Returns false, so the button's default touch handling still runs.
			return false;
		}
	};
	
	/**
	 * Handles only DELAY, releasing the recorder if one was started.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case DELAY:
				if (recorder!=null) {
					recorder.release();
				}
				break;
			}
		};
	};
	private ArrayList<Voice> voices;
	private long voiceLenght;
	
	/**
	 * Caches row views. width holds the bubble's inflated layout width, which short clips reuse.
	 */
	class ViewHolder {
		private View send;
		private LinearLayout icon;
		private TextView lenght;
		private TextView score;
		private ImageView playIcon;
		private int width;
	}
	
	@SuppressLint("ViewHolder") BaseAdapter adapter = new BaseAdapter() {
		private AnimationDrawable ad;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.reader_item_view, null);
				holder.icon = (LinearLayout) convertView.findViewById(R.id.reader_text_target);
				holder.width = holder.icon.getLayoutParams().width;
				holder.playIcon = (ImageView) holder.icon.findViewById(R.id.reader_icon);
				holder.send = convertView.findViewById(com.norsario.xueban.R.id.send);
				holder.lenght = (TextView) convertView.findViewById(R.id.reader_text_target_length);
				holder.score = (TextView) convertView.findViewById(R.id.read_score);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			// Sets the bubble width from whole seconds. Up to 2 s keeps the inflated width, and
			// the label shows at least 1. From 3 to 19 s the width is (seconds-2)*5+120 dp, so 10
			// s gives 160 dp. From 20 s on it is 240 dp.
			int lenght = (int) (voices.get(position).length/1000);
			if (lenght<=2){
				param.width = holder.width;
				if (lenght<1) {
					lenght = 1;
				}
			}else if (lenght<20){
				int px = (lenght-2)*5+120;
				 px = Tools.dip2px(ZHReader.this, px);
				 param.width = px;
			}else {
				 int px = Tools.dip2px(ZHReader.this, 240);
				 param.width = px;
			}
			
			holder.score.setText(voices.get(position).score);
			final ImageView play_icon = holder.playIcon;
			holder.icon.setLayoutParams(param);
			// Tapping a bubble plays that attempt. The adapter keeps one ad field, so starting a
			// new animation stops the previous one, and the completion listener restores the icon
			// only while an animation is running.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					play_icon.setImageResource(R.drawable.play_anim);
					start(play_icon);
					Player player = Player.newInstance();
					player.registerListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (ad!=null&&ad.isRunning()) {
								ad.stop();
								play_icon.setImageResource(R.drawable.reader_volume);
							}
						}
					});
					String path = voices.get(position).path;
					player.play(path);
				}
			});
			
			holder.send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shares the recording only if its file exists.
					File file = new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(ZHReader.this, file);
					}
				}
			});
			
			holder.icon.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					File file = new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(ZHReader.this, file);
					}
					// Returns false, so the long press is not reported as consumed.
					return false;
				}
			});
			
			holder.lenght.setText(lenght+"\"");
			return convertView;
		}
		
		// Stops the running animation first, then starts the one on the tapped icon and keeps a
		// reference to it for the completion listener.
		private void start(final ImageView play_icon) {
			if (ad!=null && ad.isRunning()){
				ad.stop();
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
	
	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			if (isLast) {
				StringBuilder builder = new StringBuilder();
	            builder.append(result.getResultString());
	            String rest = result.getResultString();
	            String rat = "";
	            if(!TextUtils.isEmpty(rest)){
	            	XmlResultParser resultParser = new XmlResultParser();
					Result res = resultParser.parse(rest);
					int score = (int)(res.total_score*20);
					if (score<85)
					score = 85-(85-score)*3;
					if (score<0)
						score = 0;
					setRating(score);
					rat = score+"分";
	            }
	            voices.add(new Voice(voicePath, voiceLenght, rat));
	            list.setAdapter(adapter);
				list.setSelection(voices.size());
			}
		}
		
		@Override
		public void onError(SpeechError error) {
			// An error is shown as a toast and adds no row for this press.
			showTip(error.getPlainDescription(true));
			
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
		

		@Override
		public void onBeginOfSpeech() {
			Log.d(TAG, "evaluator begin");
		}
		
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "evaluator stoped");
			
		}
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.d(TAG, "返回音频数据："+data.length);
		}

	};
	
	String TAG = "PlayerReader";
	
	/**
	 * One recorded attempt: its file path, its hold time in milliseconds, and the label shown
	 * under it.
	 */
	class Voice{
		public Voice(String path, long length, String score) {
			this.path = path;
			this.length = length;
			this.score = score;
		}
		public String path;
		public long length;
		public String score; 
	}
	
	/**
	 * One sentence to read, with the URL of its paragraph's reference audio.
	 */
	class Item {
		String text;
		StudyItemView view;
		String voice;
	}
	/**
	 * Returns true only when an active network exists and reports itself as both connected and in
	 * the CONNECTED state.
	 */
	public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Rewrites tp=19 to tp=1, then sends the request; the loading dialog and parsing are driven by
	 * asynchandler's callbacks.
	 */
	private void loadData() {
		url = url.replace("tp=19", "tp=1");
		BaseHttp.client().get(url, asynchandler);
	}
	
	AsyncHttpResponseHandler asynchandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LOADING, null);
			super.onStart();
		}
		@Override
		public void onFinish() {
			removeDialog(DIALOG_LOADING);
			super.onFinish();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status, a null body, or a body of exactly "1" counts as a failed load.
			if (statusCode==200 && content!=null && !"1".equals(content)) {
				Gson gson = new Gson();
				chapter = gson.fromJson(content, new TypeToken<Chapter>(){}.getType());
				// Appends the chapter path before initData builds the voice URLs from path.
				path += chapter.getPath();
				initData();
			}else {
				Tools.showToastShort(ZHReader.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LOADING);
			Tools.showToastShort(ZHReader.this, "加载失败！");
			super.onFailure(error);
		}
	};
	/**
	 * Builds the dialog for each of the two ids; any other id returns null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG:
			dialog = makeDialog();
			break;
		case DIALOG_LOADING:
			dialog = makeLoadingDialog();
			break;
		}
		return dialog;
	}
	/**
	 * Marker inserted after break punctuation and then split on. Text that already contains "##"
	 * is split there as well.
	 */
	private String regEx = "##";
	private Dialog makeLoadingDialog() {
		
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView)view.findViewById(R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	
	/**
	 * Turns ASCII ! and ? full-width, then puts the marker after 。, ！, ？, …… and ；. Each piece of
	 * 50 or more characters is halved by checkSize, and pieces of 2 characters or fewer are
	 * dropped. For example, pieces of 30, 70 and 20 characters give 30, the two halves of 70, and
	 * 20.
	 */
	private ArrayList<String> filterPunctuation(String text) {
		ArrayList<String> arr = new ArrayList<String>();
		String[] split = text.replace("!", "！").replace("?", "？").replace("。", "。"+regEx)
			.replace("！", "！"+regEx).replace("？", "？"+regEx).replace("……", "……"+regEx).replace("；", "；"+regEx).split(regEx);
		for (String string : split) {
			if(string.length()>=50) {
				arr.addAll(checkSize(string));
			}else {
				if (string.length()>2)
				arr.add(string);
			}
		}
		return arr;
	}
	private ArrayList<String> checkSize(String text) {
		ArrayList<String> arr = new ArrayList<String>();
		// ASCII commas are made full-width first, so every comma and "、" gets exactly one marker.
		// The pieces are then joined back into two halves by count. For example, 5 pieces give the
		// first 2 and the last 3. With a single piece the first half is empty and is not added.
		String[] split = text.replace(",", "，").replace("，", "，"+regEx).replace("、", "、"+regEx).split(regEx);
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<split.length/2;i++){
			sb.append(split[i]);
		}
		if (sb.length()>0)
		arr.add(sb.toString());
		sb = new StringBuilder();
		for(int i=split.length/2;i<split.length;i++){
			sb.append(split[i]);
		}
		// The second half is always added, since it takes at least the last piece.
		arr.add(sb.toString());
		return arr;
	}
}
