/*
 * Records the learner reading the word passed in the "word" extra while the button is held, and
 * lists each take with its length and score. With a network connection, the speech evaluator
 * records to a file and scores the take. That row is added only when the final result arrives, and
 * the score picks a spoken rating and a looping animation that stops when playback finishes.
 * Without a connection, a local recorder captures the take, which is listed with an unknown score.
 * The field state, set on finger down, tells the later up or cancel event which of the two paths
 * is running.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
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

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.talmetra.diandu.R;
import com.talmetra.game.utils.Player;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.StudyItemView;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ReadWord extends Activity implements XuebanPlayer.OnFinshListener{
	
	public String path="http://d.app-host.example";
	public String title;
	
	/**
	 * Only DELAY is handled: it releases the offline recorder, and is posted 500 ms after a kept
	 * offline take ends.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELAY:
				if(recorder!=null)
					recorder.release();
				break;
			}
		};
	};
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_back:
				finish();
				break;
			}
		}
	};
	private String base_path;
	private AnimationDrawable ratingAnim;
	private ImageView imageView;
	private int state=0;
	/**
	 * Drives one take per press; up and cancel rely on state, time and voicePath having been set
	 * by the down event of the same press.
	 */
	View.OnTouchListener touch=new View.OnTouchListener() {
		public boolean onTouch(View v, android.view.MotionEvent event) {
			// The file name is the count of listed takes, so it changes only when a take is added;
			// a discarded take leaves the same name, e.g. 0.mp3, to be reused by the next press.
			voicePath=base_path+"/"+voices.size()+".mp3";
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showDialog(DIALOG_RECORDING, null);
				time=System.currentTimeMillis();
				//开始录音
				if (isNetworkAvailable(ReadWord.this)) {
					// 1 marks the evaluator path; up and cancel read it to stop or cancel the
					// evaluator instead of the recorder.
					state=1;
					setParams(voicePath);
					mIse.startEvaluating(word, null, mEvaluatorListener);
				}else {
					state=0;
					Tools.showToastShort(ReadWord.this, "网络异常，无法测评！");
					// Drops a release still queued from the previous offline take, so it cannot
					// stop the recorder about to start.
					handler.removeMessages(DELAY);
					recorder=Recorder.newInstance();
					recorder.start(voicePath);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				dismissDialog(DIALOG_RECORDING);
				voiceLenght=System.currentTimeMillis()-time;
				// Presses under 800 ms are discarded: the take is cancelled or released and no row
				// is added.
				if (voiceLenght<800) {
					if (state>0) {
						if (mIse.isEvaluating()) {
							mIse.cancel();
						}
					}else if (recorder!=null) {
						recorder.release();
					}
					break;
				}
				if (state>0) {
					if (mIse.isEvaluating()) {
						// Stopping, unlike cancelling, lets the evaluator deliver a final result,
						// and onResult adds the row then.
						mIse.stopEvaluating();
					}
				}else {
					// The offline row gets "unknown" as its score; resetting the adapter rebuilds
					// the list and the selection moves to the end so the new take shows.
					voices.add(new Voice(voicePath,voiceLenght,"未知"));
					list.setAdapter(adapter);
					list.setSelection(voices.size());
					// The recorder is released after a 500 ms delay instead of at once.
					handler.sendEmptyMessageDelayed(DELAY, 500);
				}
				
				break;
			case MotionEvent.ACTION_CANCEL:
				dismissDialog(DIALOG_RECORDING);
				if (state>0) {
					if (mIse.isEvaluating()) {
						mIse.cancel();
					}
				}else if (recorder!=null) {
					recorder.release();
				}
				break;
				
			default:
				break;
			}
			// Returning false leaves the event to the button's own handling too; a Button is
			// clickable, so it still takes the down event and the rest of the press keeps reaching
			// this listener.
			return false;
		}
	};
	private long time;
	public static final int DIALOG = 1;
	private TextView content_zh;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundMap;
	private Recorder recorder;
	private String voicePath;
	/**
	 * Length of the current take in milliseconds, from finger down to finger up.
	 */
	private long voiceLenght;
	private static final int DIALOG_RECORDING = 1;
	public static final int DIALOG_LOADING=2;
	private static final int DELAY = 1;
	private ArrayList<Voice> voices;
	private ListView list;
	private XuebanPlayer player;
	private String word;
	/**
	 * Each row shows one take; the shared field ad holds the play animation of the row last
	 * tapped, so starting another row stops the previous animation.
	 */
	@SuppressLint("ViewHolder") BaseAdapter adapter=new BaseAdapter(){
		private AnimationDrawable ad;
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.reader_item_view, null);
				holder.icon=(LinearLayout) convertView.findViewById(R.id.reader_text_target);
				// Captured from the freshly inflated layout, so a recycled row can be put back to
				// its original width after being widened.
				holder.width=holder.icon.getLayoutParams().width;
				holder.playIcon=(ImageView) holder.icon.findViewById(R.id.reader_icon);
				holder.send=convertView.findViewById(com.norsario.xueban.R.id.send);
				holder.lenght=(TextView) convertView.findViewById(R.id.reader_text_target_length);
				holder.score=(TextView) convertView.findViewById(R.id.read_score);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			// Whole seconds, so 2999 ms gives 2. Up to 2 s the row keeps the inflated width, and
			// below 1 s the label shows 1. From 3 to 19 s the width is 5 dp per second plus 110
			// dp, e.g. 5 s gives 135 dp and 19 s gives 205 dp; 20 s or more is capped at 240 dp.
			int voice_length=(int) (voices.get(position).length/1000);
			if (voice_length<=2) {
				params.width=holder.width;
				if (voice_length<1) {
					voice_length=1;
				}
			}else {
				if (voice_length<20) {
					int width=Tools.dip2px(ReadWord.this, voice_length*5-10+120);
					params.width=width;
				}else {
					int width=Tools.dip2px(ReadWord.this, 240);
					params.width=width;
				}
			}
			holder.score.setText(voices.get(position).score);
			final ImageView play_icon=holder.playIcon;
			holder.icon.setLayoutParams(params);
			// Listeners are set on every bind, so a recycled row acts on the take at its current
			// position.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The icon is swapped to the animated drawable before start() casts it to an
					// AnimationDrawable.
					play_icon.setImageResource(R.drawable.play_anim);
					start(play_icon);
					Player player = Player.newInstance();
					player.registerListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion stops whichever animation ad holds at that moment and
							// puts back the static volume icon.
							if (ad!=null&&ad.isRunning()) {
								ad.stop();
								play_icon.setImageResource(R.drawable.reader_volume);
							}
						}
					});
					String url = voices.get(position).path;
					player.play(url);
				}
			});
			// Tapping send and long-pressing the row both hand the take's file to the share
			// helper, and only when the file is on disk.
			holder.send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file=new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(ReadWord.this, file);
					}
				}
			});
			holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					File file=new File(voices.get(position).path);
					if (file.exists()) {
						Tools.shareFile(ReadWord.this, file);
					}
					return false;
				}
			});
			holder.lenght.setText(voice_length+"\"");
			return convertView;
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
		// Stops the previously running row animation, then loops the one in the given icon.
		private void start(ImageView play_icon) {
			if(ad!=null && ad.isRunning()){
	        	ad.stop();
	        }
			ad=(AnimationDrawable) play_icon.getDrawable();
			ad.setOneShot(false);
	        ad.start();
		}
	};
	/**
	 * One listed take: file path, length in milliseconds and the score text shown on its row.
	 */
	class Voice{
		public String path;
		public long length;
		public String score;
		public Voice(String path,long lenght,String score) {
			super();
			this.path=path;
			this.length=lenght;
			this.score=score;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(com.norsario.xueban.R.layout.act_read_word);
		// The speech utility is set up before the evaluator is created below.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		// Folder that holds the recorded takes.
		base_path=FileTool.getDir(this, "/.resource_not_delete");
		mIse=SpeechEvaluator.createEvaluator(this, null);
		word = getIntent().getStringExtra("word");
		setupView();
		player=new XuebanPlayer(this);
		player.setFinshListener(this);
		voices=new ArrayList<Voice>();
		list.setAdapter(adapter);
		// Stops anything the shared player is still playing when this screen opens.
		Player.newInstance().finish();
	}
	private void setupView() {
		findViewById(R.id.reader_back).setOnClickListener(click);
		content_zh=(TextView) findViewById(com.norsario.xueban.R.id.reader_voice_word);
		content_zh.setText(word);
		btn=(Button) findViewById(R.id.reader_btn);
		btn.setOnTouchListener(touch);
		list=(ListView) findViewById(R.id.reader_list);
		imageView=(ImageView) findViewById(com.norsario.xueban.R.id.img_anim);
	}
	class Item{
		String voice;
		StudyItemView view;
		String text;
	}
	
	class ViewHolder{
		private LinearLayout icon;
		private ImageView playIcon;
		private TextView lenght;
		private View send;
		private TextView score;
		private int width;
	}
	/**
	 * Level 1 picks the good animation, 2 the middle one and 3 the bad one; it loops until
	 * onFinish stops it.
	 */
	private void startAnim(int level) {  
		int id=com.norsario.xueban.R.anim.xueban_well;
		if (level>2) {
			id=com.norsario.xueban.R.anim.xueban_bad;
		}else if (level<2) {
			id=com.norsario.xueban.R.anim.xueban_good;
		}
    	imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(id);  
  
        ratingAnim=(AnimationDrawable) imageView.getDrawable();  
        ratingAnim.setOneShot(false);
        ratingAnim.start();
    }
	private void setItem() {
	}
	private Button btn;
	// 语音识别测评对象  
    private SpeechEvaluator mIse;
    
    /**
     * Receives the evaluator's callbacks for a take; only the final result is used, and errors are
     * shown as a long toast.
     */
    private EvaluatorListener mEvaluatorListener=new EvaluatorListener() {
		
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			String txt="返回音频数据："+data.length;
			Log.d(TAG, txt);
		}
		
		@Override
		public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
			// With an empty result string, the take is still listed, with an empty score label and
			// no rating.
			if (isLast) {
				StringBuilder sb=new StringBuilder();
				sb.append(evaluatorResult.getResultString());
				String rest = evaluatorResult.getResultString();
				String rat="";
				if (TextUtils.isEmpty(rest)) {
				} else {
					// 解析测评结果  
					XmlResultParser resultParser = new XmlResultParser();
					Result result = resultParser.parse(rest);  
					// total_score is scaled by 20 and truncated, e.g. 3.54 gives 70.8 and then 70,
					// which setRating treats as level 2.
					int score=(int) (result.total_score*20);
					Log.i("xuebanReadWord score=", score+"");
					setRating(score);
					rat=score+"分";
				} 
				// The row uses the path and length set during the touch, since the evaluator
				// writes its audio to voicePath.
				voices.add(new Voice(voicePath,voiceLenght,rat));
				list.setAdapter(adapter);
				list.setSelection(voices.size());
			}
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
		
		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
		
		@Override
		public void onEndOfSpeech() {
			String txt="evaluator stoped";
			Log.d(TAG, txt);
		}
		
		@Override
		public void onBeginOfSpeech() {
			String txt="evaluator begin";
			Log.d(TAG, txt);
		}
	};
	String TAG="PlayerReader";
		
	/**
	 * showDialog with a Bundle, as the touch listener calls it, lands here, so any dialog built
	 * through this path is the recording dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return makeDialog();
	}
	/**
	 * The animation starts each time the dialog is shown and stops when it is dismissed.
	 */
	private Dialog makeDialog() {
		View view=getLayoutInflater().inflate(R.layout.recording, null);
		ImageView image=(ImageView) view.findViewById(R.id.recording);
		// The image in the recording layout must carry an AnimationDrawable, or this cast fails.
		final AnimationDrawable ad = (AnimationDrawable) image.getDrawable();
		ad.setOneShot(false);
        ad.start();
		Dialog dialog=new Dialog(this, R.style.dialog_no_background);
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
				if(ad!=null && ad.isRunning()){
		        	ad.stop();
		        }
			}
		});
		return dialog;
	}
	/**
	 * The rating level is handed to the player as the sound to speak; its end is reported to
	 * onFinish.
	 */
	private void play(int raw) {player.playWordText(raw, true);}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Leaving the screen releases the recorder, stops shared playback and cancels any evaluation,
	 * so no result arrives for a take the user has left.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Recorder.newInstance().release();	
		Player.newInstance().finish();
		if (mIse.isEvaluating()) {
			mIse.cancel();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the evaluator created in onCreate.
		mIse.destroy();
	}
	@Override
	public void onStartOnlineVoice() {
		
	}
	
	@Override
	public void onFinish(int type, boolean isOnlineVoice) {
		// Runs when the rating sound ends; it stops the animation started by startAnim and hides
		// it.
		ratingAnim.stop();
		imageView.setVisibility(View.GONE);
	}
	/**
	 * Above 70 plays level 1, 61 to 70 plays level 2, and 60 and below plays level 3.
	 */
	private void setRating(int rating) {
		// For example, 76 gives level 1, 64 gives level 2 and 50 gives level 3; the level picks
		// both the sound and the animation.
		int raw=1;
		if (rating>70) {
			raw=1;
		}else if (rating>60 && rating<=70) {
			raw=2;
		}else if (rating<=60) {
			raw=3;
		}
		play(raw);
		startAnim(raw);
	}
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			Tools.showToastLong(this, str);
		}
	}
	
	/**
	 * Sets up the next evaluation: Mandarin, single-word reading, UTF-8 text and the complete
	 * result level. WAV audio is saved at name, so the take can be replayed from its row.
	 */
	private void setParams(String name) {

		mIse.setParameter("language", "zh_cn");
		mIse.setParameter("category", "read_word");
		mIse.setParameter("text_encoding", "utf-8");
		mIse.setParameter("vad_bos", "5000");
		mIse.setParameter("vad_eos", "1800");
		
		mIse.setParameter("speech_timeout", "-1");
		
		mIse.setParameter("result_level", "complete");
		
		mIse.setParameter("audio_format","wav");
		mIse.setParameter("ise_audio_path", name);
	}
	/**
	 * True only when an active network exists and reports both connected and the CONNECTED state;
	 * a missing connectivity service also gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
	/**
	 * Dialogs requested by id alone come here: the loading dialog, the recording dialog, or null
	 * for any other id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LOADING:
				dialog=makeLoadingDialog();
				break;
			case DIALOG_RECORDING:
				dialog=makeDialog();
				break;
		}
		return dialog;
	}
	/**
	 * Plain dialog showing the text "Loading...".
	 */
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,R.style.dialog_no_background);
		View view=getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
}
