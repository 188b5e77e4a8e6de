/*
 * Shows pages in a ViewPager in one of two modes picked by the "item" extra. In mode 1 the adapter
 * plays the pages; the title button pauses and resumes it, and onPause and onResume do the same.
 * In mode 2 a recorder panel records to one fixed file, plays it back and shares it. During
 * playback a background thread advances time toward length and posts progress through hander. The
 * playing flag, time and progressRun are shared by the click handlers, that thread and
 * onCompletion, and a cleared flag or newer run ends the thread.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsario.scanner.model.ReaderVoicePage;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Recorder;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.ReaderVoiceAdapter;
import com.norsario.xueban.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 听读模式: 1 听  2 读
 */
public class ReaderVoicePlay extends Activity implements OnCompletionListener {
	
	//recorder
	private RelativeLayout reader_voice_icon_container;
	private Chronometer record_time;
	private View record_container;
	private Recorder recorder;
	private ImageView record,stop,play,send,again;
	/**
	 * One path is used for recording, playback and sharing; it is set only in mode 2.
	 */
	private String recorder_path;
	/**
	 * Volatile because the progress thread reads it while the UI thread and onCompletion clear it;
	 * clearing it ends that thread's loop.
	 */
	private volatile boolean playing;
	private ProgressBar play_progress;
	public static final int UPDATE_PROGRESS = 1;
	
	private ReaderVoiceAdapter adapter;
	private ViewPager  pager;
	private boolean is_pause = false;
	/**
	 * Picks the layout in onCreate and the branch taken in the listen_pause click, onPause,
	 * onResume and onDestroy.
	 */
	public int item = 1; //1 播放 2 录音
	private ArrayList<ReaderVoicePage> pages;
	private ImageView listen_start; //播放按钮
	private ImageView listen_pause; //暂停按钮
	private View listen_start_container;
	
	public String id;
	
	/**
	 * Starts at 100 and is put back to 100 by onCompletion and on each play, so a replay begins
	 * at the same offset.
	 */
	private volatile int time = 100;
	/**
	 * Counts progress threads; only the newest one keeps advancing time.
	 */
	private volatile int progressRun;
	/**
	 * Replaced by the player's duration on each play; the progress loop stops once time reaches
	 * it.
	 */
	private int length = 1;
	/**
	 * Created with the Activity on the main thread, so messages from the progress thread are
	 * handled there, where play_progress may be changed.
	 */
	private Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE_PROGRESS:
				// arg1 carries the per-mille value worked out in updateProgress.
				play_progress.setProgress(msg.arg1);
				break;
			}
		}
	};
	
	private OnClickListener click = new OnClickListener(){
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.play:
				stop.setImageResource(R.drawable.reader_voice_stop_selected);
				stop.setEnabled(false);
				// Any running recording is ended before playback, so the file is not played while
				// it is still being written.
				if(recorder != null){
					stopRecord();
				}
				
				// A second tap while playing is ignored, so only one playback and one progress
				// thread start.
				if(!playing){
					Player player = Player.newInstance();
					player.registerListener(ReaderVoicePlay.this);
					player.play(recorder_path); 
					length = player.getDuration();
					// Playback starts 100 into the count, so the first 200 step reports 300.
					time = 100;
					playing = true;
					play_progress.setVisibility(View.VISIBLE);
					updateProgress();
				}
				break;
			case R.id.again:
				// Clearing the flag ends the current progress thread before a fresh recording
				// replaces the file.
				playing = false;
				stopRecord();
				startRecord();
				break;
			case R.id.stop:
				playing = false;
				Player.newInstance().do_pause();
				stop.setImageResource(R.drawable.reader_voice_stop_selected);
				stop.setEnabled(false);
				if(recorder != null){
					stopRecord();
				}
				break;
			case R.id.record:
				// Releases any earlier recorder before startRecord creates a new one.
				if(recorder != null){
					recorder.release();
				}
				startRecord();
				Tools.showToastShort(ReaderVoicePlay.this, "录音开始!");
				break;
			case R.id.send:
				File file = new File(recorder_path);
				if(file.exists()){
					Tools.shareFile(ReaderVoicePlay.this, file);
				}
				break;
			case R.id.listen_pause:
				// In mode 1 this button toggles pause and resume; in mode 2 it slides the record
				// panel in or out and swaps its icon to match.
				switch(item){
				case 1:
					if(is_pause){
						do_continue();
					}
					else
						do_pause();
					break;
				case 2:
					int visibility = record_container.getVisibility();
					if(View.GONE == visibility){
						record_container.setVisibility(View.VISIBLE);
						listen_pause.setImageResource(R.drawable.reader_voice_record_icon_selected);
						Animation anim = AnimationUtils.loadAnimation(ReaderVoicePlay.this,
								R.anim.right_to_center);
						record_container.startAnimation(anim);
					}
					else{
						Animation anim = AnimationUtils.loadAnimation(ReaderVoicePlay.this,
								R.anim.center_to_right);
						record_container.startAnimation(anim);
						record_container.setVisibility(View.GONE);
						listen_pause.setImageResource(R.drawable.reader_voice_record_icon);
						
					}
					break;
				}
				break;
			// Taps on the overlay container are forwarded to listen_start, so both resume
			// playback.
			case com.talmetra.diandu.R.id.listen_start_container:
				listen_start.performClick();
				break;
			case com.talmetra.diandu.R.id.listen_start:
				do_continue();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		pages = (ArrayList<ReaderVoicePage>) intent.getSerializableExtra("pages");
		System.out.println(pages==null?pages:pages.size());
		item = intent.getIntExtra("item", 1);
		// Record views are looked up only in mode 2, so in mode 1 fields such as record_time, stop
		// and play stay null.
		if(item == 1){
			setContentView(com.talmetra.diandu.R.layout.act_reader_voice_play);
		}
		else{
			setContentView(com.talmetra.diandu.R.layout.act_reader_voice_record);
			findViewById(com.talmetra.diandu.R.id.about_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			record_time = (Chronometer) this.findViewById(R.id.record_time);
			play_progress = (ProgressBar) this.findViewById(R.id.reader_voice_play_progress);
			reader_voice_icon_container = (RelativeLayout) this.findViewById(R.id.reader_voice_icon_container);
			
			record_container = this.findViewById(R.id.reader_voice_record_container);
			record = (ImageView) this.findViewById(R.id.record);
			stop = (ImageView) this.findViewById(R.id.stop);
			play = (ImageView) this.findViewById(R.id.play);
			again = (ImageView) this.findViewById(R.id.again);
			send = (ImageView) this.findViewById(R.id.send);
			
			record.setOnClickListener(click);
			
			recorder_path = FileTool.getDir(this, "/com.norsario.xueban")+"/recorder.mp3";
			File file = new File(recorder_path);
			// Play and send are enabled at once only when a recording from an earlier session
			// exists.
			if(file.exists()){
				send.setImageResource(R.drawable.reader_voice_collection_alive);
				play.setImageResource(R.drawable.reader_voice_play_alive);
				send.setOnClickListener(click);
				play.setOnClickListener(click);
			}
		}
		setupView();
	}
	
	private void setupView(){
		
		this.listen_pause = (ImageView) this.findViewById(R.id.listen_pause);
		if(item == 2){
			TextView view = (TextView) this.findViewById(com.talmetra.diandu.R.id.reader_voice_play_title_name);
			view.setText("读 书");
		}
		this.listen_start = (ImageView) this.findViewById(com.talmetra.diandu.R.id.listen_start);
		listen_pause.setOnClickListener(click);
		listen_start.setOnClickListener(click);
		listen_start_container = this.findViewById(com.talmetra.diandu.R.id.listen_start_container);
		listen_start_container.setOnClickListener(click);
		
		this.pager = (ViewPager) this.findViewById(R.id.reader_voice_page);
		adapter = new ReaderVoiceAdapter(this,pages,item);
		pager.setAdapter(adapter);
		// The adapter also listens for page changes.
		pager.setOnPageChangeListener(adapter);
		
		this.findViewById(com.talmetra.diandu.R.id.about_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Enables stop, play, again and send once a recording has begun.
	 */
	public void setupRecorder(){
		record_time.setVisibility(View.VISIBLE);
		record_time.start();
		
		stop.setImageResource(R.drawable.reader_voice_stop_alive);
		play.setImageResource(R.drawable.reader_voice_play_alive);
		again.setImageResource(R.drawable.reader_voice_again_alive);
		send.setImageResource(R.drawable.reader_voice_collection_alive);
		
		stop.setOnClickListener(click);
		play.setOnClickListener(click);
		again.setOnClickListener(click);
		send.setOnClickListener(click);
		
	}
	
	public void updateProgress(){
		// Each call takes a new run number; an older thread sees run differ from progressRun at
		// its next check and exits. For example, a second play gets run 2 and the thread with run
		// 1 stops.
		final int run = ++progressRun;
		new Thread(new Runnable(){
			@Override
			public void run() {
				int timescal = 200;
				while (playing && time < length && run == progressRun) {
					time = time+timescal;
					// With length 3000, the first tick raises time from 100 to 300 and sends
					// 300/3000*1000 = 100.
					int progress = (int) (1.0*time/length*1000);
					hander.obtainMessage(UPDATE_PROGRESS, progress, 0).sendToTarget();
					long mm = timescal;
					try {
						Thread.sleep(mm);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public void startRecord(){
		ViewGroup.LayoutParams lp = reader_voice_icon_container.getLayoutParams();
		// Widens the icon container to 300 dp while recording; stopRecord sets it back to 260 dp.
		lp.width = Tools.dip2px(this, 300);
		reader_voice_icon_container.setLayoutParams(lp);
		
		record_time.setVisibility(View.VISIBLE);
		// Resetting the base makes the chronometer count from zero for each recording.
		record_time.setBase(SystemClock.elapsedRealtime());
		record_time.start();
		record.setImageResource(R.drawable.reader_voice_record_selected);
		record.setEnabled(false);
		recorder = Recorder.newInstance();
	    recorder.start(recorder_path);
	    
	    setupRecorder();
	}
	
	public void stopRecord(){
		
		ViewGroup.LayoutParams lp = reader_voice_icon_container.getLayoutParams();
		lp.width = Tools.dip2px(this, 260);
		reader_voice_icon_container.setLayoutParams(lp);
		
		stop.setImageResource(R.drawable.reader_voice_stop_selected);
		stop.setEnabled(true);
		record_time.stop();
		record_time.setVisibility(View.GONE);
		Tools.showToastShort(ReaderVoicePlay.this, "录音结束!");
		if(recorder != null){
			recorder.release();
		}
	}
	
	/**
	 * Pausing shows the start overlay; do_continue hides it again.
	 */
	public void do_pause(){
		is_pause = true;
		adapter.do_pause();
		listen_start_container.setVisibility(View.VISIBLE);
    	listen_pause.setBackgroundResource(com.talmetra.diandu.R.drawable.reader_voice_title_btn);
	}
	
	public void do_continue(){
		is_pause = false;
		adapter.do_continue();
		listen_start_container.setVisibility(View.GONE);
    	listen_pause.setBackgroundResource(com.talmetra.diandu.R.drawable.translate);
	}
	
	public void next(){
		int current = pager.getCurrentItem();
		pager.setCurrentItem(current+1);
	}
	
	@Override
	protected void onResume() {
		// On return the adapter resumes when is_pause is set, which covers a manual pause as well
		// as one made by onPause.
		if(item ==1){
			if(is_pause)
		    	do_continue();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(item == 1){
			if(!is_pause)
				do_pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(recorder != null){
			recorder.release();
		}
		// Only mode 1 plays through the adapter, so only then is it told to finish.
		if(item == 1){
			adapter.finish();
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		time = 100;
		play_progress.setVisibility(View.GONE);
	}
	
}
