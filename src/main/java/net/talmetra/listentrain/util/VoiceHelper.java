/*
 * Plays word audio through a Player on a two-thread pool. It prefers the file CacheHelper saved
 * under the MD5-named path and falls back to the network URL. When playback completes, it calls
 * the optional listener and, unless ListenBaseActivity.listen_again is true, starts the HeadView
 * countdown if it has not started yet and re-enables taps in both adapters.
 */
package net.talmetra.listentrain.util;

import android.app.Activity;
import android.media.MediaPlayer;

import com.norsario.scanner.utils.Player;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.talmetra.listentrain.Listen100Adapter;
import net.talmetra.listentrain.ListenBaseActivity;
import net.talmetra.listentrain.TrainAdapter;
import net.talmetra.listentrain.view.HeadView;

/**
 * 播放语音
 */
public class VoiceHelper {
	private ThreadPoolExecutor mPool;
	private Activity mContext;
	private Player mPlayer;
	private HeadView mHeadView;

	public VoiceHelper(Activity context) {
		this.mContext = context;
		// Same pool setup as CacheHelper: rapid requests drop the oldest queued task.
		mPool = new ThreadPoolExecutor(2, 2, 2, TimeUnit.SECONDS,
				new ArrayBlockingQueue(2),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		mPlayer = Player.newInstance();
		mPlayer.registerListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成
				if(mOnCompledListener != null){
					mOnCompledListener.onCompled();
				}
				if(!ListenBaseActivity.listen_again){
					// The isStarted check keeps a replay from restarting a countdown that is
					// already running.
					if (mHeadView != null && !mHeadView.isStarted()) {
						mHeadView.startElement();
						mHeadView.startTimer();
					}
					TrainAdapter.canTouch = true;
					Listen100Adapter.canTouch = true;
				}
			}
		});
	}

	public void setHeadView(HeadView headView) {
		this.mHeadView = headView;
	}

	public void executeTask(String url) {
		// Uses the same hashing and directory as CacheHelper.write2SD, so a downloaded URL maps to
		// its file.
		String filepath = CacheHelper.CAHCE_PATH + CacheHelper.ecodeByMD5(url);
		File f = new File(filepath);
		if (f.exists()) {
			// The Player gets the local path when cached, otherwise the URL itself.
			mPool.execute(new Task(filepath));
		} else {
			mPool.execute(new Task(url));
		}
	}

	public void pause() {
		mPlayer.do_pause();
	}

	public void rePlay() {
		mPlayer.do_continue();
	}

	public int getDuration() {
		return mPlayer.getDuration();
	}

	public void finish() {
		mPlayer.finish();
	}

	private class Task implements Runnable {
		private String url;

		public Task(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				mPlayer.play(url);
			} catch (Exception e) {
				// Playback errors are printed and dropped on the pool thread.
				e.printStackTrace();
			}
		}
	}
	
	private OnCompledListener mOnCompledListener;
	
	public void setOnCompledListener(OnCompledListener onCompledListener){
		this.mOnCompledListener = onCompledListener;
	}
	
	public interface OnCompledListener{
		void onCompled();
	}
}
