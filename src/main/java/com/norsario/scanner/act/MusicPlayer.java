/*
 * Plays one audio source named by the launching intent's "path" extra after escaping spaces and a
 * few punctuation characters for use in a URL. Loading starts nine seconds after creation and
 * shows a progress dialog while the inner Player prepares a MediaPlayer on a worker thread.
 * Preparation, completion, failure and progress ticks are posted to the main-thread handler, which
 * sets the duration text and seek bar or closes the screen. The flags flag_prepared, flag_play,
 * flag_destroyed and loop decide what the toggle button and seek bar may do.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicPlayer extends Activity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	/**
	 * Message codes for the handler below: progress ticks, preparation done, playback finished and
	 * load failure.
	 */
	private static final int update_progress = 1;
	private static final int prepared = 2;
	private static final int reset = 3;
	private static final int exception = 4;
	private TextView name;
	private boolean flag_play;
	private String path;
	private TextView time;
	private SeekBar seekBar;
	private Player player;
	private ToggleButton btn;
	private View top_container;
	private View bottom_container;
	private static final int DIALOG_LONDING = 1;
	private boolean flag_prepared=false;
	private boolean loop=false;
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case prepared:
				removeDialog(DIALOG_LONDING);
				int length = player.getDuration() ;
				int s = length/1000;
				// Formats the duration as minutes and zero-padded seconds, e.g. 125300 ms gives s
				// = 125 and the text "2:05".
				time.setText(s/60+":"+(s%60<10?("0"+s%60):s%60));
				seekBar.setMax(length);
				break;
			case reset:
				stopPlay();	
				break;
			case update_progress:
				// Ticks are dropped once playback has stopped, so the bar stays at the zero set by
				// stopPlay.
				if (flag_play) 
					seekBar.setProgress(msg.arg1);
				break;
			case exception:
				removeDialog(DIALOG_LONDING);
				finish();
				Tools.showToastShort(MusicPlayer.this, "播放失败！");
				break;
			}
		};
	};
	/**
	 * Set by onDestroy and read by the delayed load and the Player constructor so that no player
	 * is built or kept after the screen is gone.
	 */
	private boolean flag_destroyed=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_music_player);
		setupView();
		path = getIntent().getStringExtra("path");
		//从网络加载处理
		path = path.replaceAll(" ", "%20");
		loop = getIntent().getBooleanExtra("loop",false);
		try {
			String sp_1 = URLEncoder.encode("[", "utf-8");
			String sp_2 = URLEncoder.encode("]", "utf-8");
			String sp_3 = URLEncoder.encode(",", "utf-8");
			String sp_4 = URLEncoder.encode("\"", "utf-8");
			path = path.replace("[", sp_1);
			path = path.replace("]", sp_2);
			path = path.replace(",", sp_3);
			path = path.replace("\"", sp_4);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// This local handler hides the field of the same name; it fires once after 9000 ms and
		// loads only if the activity still exists.
		Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (!flag_destroyed) {
					load();
				}
			};
		};
		handler.sendMessageDelayed(handler.obtainMessage(), 9000);

		// In loop mode the Player starts playback by itself once prepared, so the button shows the
		// pause image from the start.
		if(loop){
			btn.setBackgroundResource(R.drawable.listen_toggle_pause);
		}
	}
	private void load(){
		showDialog(DIALOG_LONDING);
		// The Player is built on a worker thread because prepare() blocks.
		new Thread(new Runnable() {
			public void run() {
				player = new Player(path);
			}
		}).start();
	}
	private void setupView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		top_container = findViewById(R.id.listen_item_top_container);
		bottom_container = findViewById(R.id.listen_item_bottom_container);
		name = (TextView) findViewById(R.id.name);
		seekBar = (SeekBar) findViewById(R.id.seek);
		String txt_name = getIntent().getStringExtra("name");
		name.setText(txt_name);
		time = (TextView) findViewById(R.id.time);
		btn = (ToggleButton) findViewById(R.id.start);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Until the source is prepared and playing, any progress change is forced back to
				// zero; only drags by the user seek.
				if(!flag_prepared){
					seekBar.setProgress(0);
				}else if(!flag_play){
					seekBar.setProgress(0);	
				}else if(fromUser){
					player.seekTo(progress);
				}
			}
		});
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int i = R.drawable.listen_toggle_start;
				int i1 = R.drawable.listen_toggle_pause;
				// Taps are ignored before preparation. Without loop, checking starts playback and
				// unchecking stops it and closes the screen; with loop, the images are swapped and
				// the MediaPlayer is only paused or resumed.
				if(flag_prepared){
					btn.setChecked(isChecked);
					if(!loop){
						btn.setBackgroundResource(isChecked?i1:i);
						if(isChecked)
							startPlay();
						else
							stopPlay();
					}else{
						btn.setBackgroundResource(isChecked?i:i1);
						if(player!=null&&player.mp!=null&&player.mp.isPlaying())
							player.mp.pause();
						else
							player.mp.start();
					}
				}
			}
		});
	}

	private void startPlay() {
		// Set before player.start because the progress thread in Player.start runs only while this
		// flag is true.
		flag_play = true;
		top_container.setSelected(true);
		bottom_container.setSelected(true);
		name.setSelected(true);
		player.start();
	}
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch(id){
		case DIALOG_LONDING:
			return makeProgressDialog();
		}
		return super.onCreateDialog(id, args);
	}

	/**进度界面*/
	Dialog dialog;
	public Dialog makeProgressDialog(){		
		dialog = new Dialog(this,R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView)view.findViewById(R.id.dialog_text)).setText("加载中,请等待...");
		dialog.setContentView(view);//自定义布局
		dialog.setCancelable(true);
		return dialog;
	}
	private void stopPlay() {
		flag_play = false;
		seekBar.setProgress(0);
		top_container.setSelected(false);
		bottom_container.setSelected(false);
		name.setSelected(false);
		// Releases the MediaPlayer and clears the player field before the activity finishes.
		player.stop();
		finish();
	}
	public void onCompletion(MediaPlayer mp) {
		handler.sendEmptyMessage(reset);
	}
	/**开启播放器*/
	class Player{
		MediaPlayer mp;
		private boolean ready = false;
		Player(String path) {
			player = this;
			mp = new MediaPlayer();
			mp.setOnCompletionListener(MusicPlayer.this);
			mp.setOnPreparedListener(MusicPlayer.this);
			try {
				mp.setDataSource(path);
				mp.prepare();
				// Shares the Player's lock with stop and the progress thread, so release cannot
				// run between their checks of mp.
				synchronized (this) {
					ready = true;
					// An onDestroy during prepare found ready false and did nothing, so the
					// release happens here.
					if(flag_destroyed){
						stop();
						return;
					}
					if(loop){
						mp.setLooping(true);
						flag_play=true;
						start();
					}
				}
			} catch (Exception e) {
				// Nulls mp under the lock so the progress thread stops reading it; the exception
				// message then closes the screen with a toast.
				synchronized (this) {
					mp.release();
					mp = null;
				}
				handler.sendEmptyMessage(exception);
				e.printStackTrace();
			}
		}
		void seekTo(int seek){
			mp.seekTo(seek);
		}
		int getDuration(){
			return mp.getDuration();
		}
		void start() {
			mp.start();
			//开启一个进度条线程
			new Thread(new Runnable() {
				public void run() {
					try {
						while(flag_play){
							Thread.sleep(500);
							synchronized (Player.this) {
								if(mp!=null)
									handler.obtainMessage(update_progress, mp.getCurrentPosition(),0).sendToTarget();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		/**
		 * Does nothing before prepare has returned or after an earlier release, so repeated calls
		 * from stopPlay and onDestroy are harmless.
		 */
		synchronized void stop(){
			if(!ready||mp==null)
				return;
			mp.stop();
			mp.reset();
			mp.release();
			mp = null;
			player = null;
		}
	}
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	};
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	};
	@Override
	public void onPrepared(MediaPlayer mp) {
		flag_prepared=true;
		handler.sendEmptyMessage(prepared);
	}
	
	/**
	 * Back closes the activity; returning false leaves the event unconsumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(dialog!=null)
				dialog.setCancelable(true);
			finish();
			break;
		}
		return false;
	}
	protected void onDestroy() {
		// Set before stopping so the pending delayed load and a Player still preparing both give
		// up.
		flag_destroyed = true;
		if(player!=null){
			player.stop();
		}
		super.onDestroy();
	};
}
