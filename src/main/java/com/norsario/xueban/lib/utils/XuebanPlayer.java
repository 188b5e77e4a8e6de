/*
 * Plays short bundled audio clips picked from fixed resource tables, and streams audio from a URL.
 * Local clips go through the static localPlayer, which each playResult call replaces. Streams go
 * through the static public mediaPlayer, which is prepared asynchronously and started only while
 * alive is true. Both paths report completion to the one OnFinshListener, passing a position code
 * chosen by the calling method (for example -1, -2, 0, 1000 or 1001). stop() releases both
 * players, and later calls recreate them.
 */
package com.norsario.xueban.lib.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.norsario.xueban.R;

import java.util.Random;

public class XuebanPlayer {
	/**
	 * Used by MediaPlayer.create to load the raw resources.
	 */
	private Context mContext;
	// 学伴音频，每项两段
	private int [] sounds={ R.raw.xueban_1_1, R.raw.xueban_1_2, R.raw.xueban_2_1,R.raw.xueban_2_2, R.raw.xueban_3_1,R.raw.xueban_3_2, R.raw.xueban_4_1,R.raw.xueban_4_2, R.raw.xueban_5_1,R.raw.xueban_5_2, R.raw.xueban_6_1,R.raw.xueban_6_2,R.raw.xueban_7_1,R.raw.xueban_7_2,  R.raw.xueban_8_1,R.raw.xueban_8_2, R.raw.xueban_9_1,R.raw.xueban_9_2, R.raw.xueban_10_1,R.raw.xueban_10_2,R.raw.xueban_11_1,R.raw.xueban_11_2,
			//脑筋急转弯
			R.raw.njjzwstart1,R.raw.njjzwstart2, 
		    //成语接龙
			R.raw.chengyujielong,R.raw.chengyujielong,
			//十万个为什么
			R.raw.shiwangeweishenme06,R.raw.shiwangeweishenme06,
			R.raw.rounaoshizi01,R.raw.rounaoshizi02,
			//管家
			R.raw.guanjia,R.raw.guanjia,
			//翻译
			R.raw.fanyi,R.raw.fanyi,
			//练口语
			R.raw.liankouyu1,R.raw.liankouyu1};  
	
	
	// 不对时的响铃
	private int[]  errors ={R.raw.error1,R.raw.error2,R.raw.error3,R.raw.error4,R.raw.error5,R.raw.error6,R.raw.error7,R.raw.error8};
	
	//再试一题
	private int [] again = {R.raw.again1,R.raw.again2};
	
	//开始时播放的提示声音
	private int [] xiaohua = {R.raw.xiaohua01,R.raw.xiaohua02};
	//脑筋急转弯答错时的提示
	private int [] njjzwAnswer = {R.raw.njjzw03,R.raw.njjzw04,R.raw.njjzw05};
	//答错时确认答案
	private int [] youNaoShiziError = {R.raw.rounaoshizi04,R.raw.rounaoshizi05};
	//脑筋急转弯正确时回复语音
	private int [] njjzwRight = {R.raw.njjzw_right,R.raw.njjzw_right1,R.raw.njjzw_right2};
	
	//十万个为什么回复
	private int [] swgwsmAnswer = {R.raw.shiwangeweishenme04,R.raw.shiwangeweishenme03};
	
	//播放文字对应的语音
	private int [] wordTexts = {R.raw.word_voice_text1,R.raw.word_voice_text2,R.raw.word_voice_text3,R.raw.word_voice_text4};
	
	//笑声
	private int [] laugheffect = {R.raw.xiaohuayingxiao01,R.raw.xiaohuayingxiao02,R.raw.xiaohuayingxiao03,R.raw.xiaohuayingxiao04,R.raw.xiaohuayingxiao05,R.raw.xiaohuayingxiao06,
			R.raw.xiaohuayingxiao07,R.raw.xiaohuayingxiao08};
	
	/**
	 * Static, so every instance shares one streaming player; stop() nulls it and playOnline
	 * recreates it.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * When true at the end of a stream, a random laugh effect plays and the flag is cleared; the
	 * value is also passed to onFinish.
	 */
	public static boolean playLaugh ;
	/**
	 * Read in onPrepared to decide whether a prepared stream starts by itself.
	 */
	private boolean alive = true;
	private boolean prepared = false;

	/**
	 * Static, so a clip started by any instance releases the clip started before it.
	 */
	private static MediaPlayer localPlayer;

	private OnFinshListener mFinshListener;

	/**
	 * onStartOnlineVoice fires just before a prepared stream starts; onFinish receives the
	 * caller's position code.
	 */
	public interface OnFinshListener {
		void onFinish(int position, boolean hasLover);
		void onStartOnlineVoice();
	}
	public XuebanPlayer(Context context) {
		mContext = context;
	}

	/**
	 * sounds holds two clips per item, so valid indexes are 0 to 17; for example, index 3 with num
	 * 1 plays sounds[7], the second clip of the fourth pair. A wrong answer ignores index when
	 * choosing the clip but still reports it as the position.
	 */
	public void playItem(int index, boolean isRight) {
		Random r = new Random();
		int id;
		if (isRight) {
			int num = r.nextInt(2);
			id = sounds[index * 2 + num];
		} else {
			id = errors[r.nextInt(errors.length)];
		}
		playResult(id, index, isRight);
	}
	
	public void playItem(int index) {
		Random r = new Random();
		int id=errors[r.nextInt(errors.length)];
		playResult(id,index, true);
	}
	/**
	 * 随机播放开始时的提示语音
	 */
	public void startLaugh(){
		Random r = new Random();
		int id=xiaohua[r.nextInt(xiaohua.length)];
		// -1 is the position code used for clips not tied to an item.
		playResult(id, -1, true);
	}
	/**
	 * 脑筋急转弯下一题按钮提示语音
	 */
	public void nextLaugh(){
		playResult(R.raw.next_laugh, -1, true);
	}
	
	/**
	 * 脑筋急转弯答对时的回复语音
	 */
	public void NjRight(){
		Random r = new Random();
		int id=njjzwRight[r.nextInt(njjzwRight.length)];
		playResult(id, -1, true);
	}
	/**
	 * 脑筋急转弯答错后按次数播放提示，超出时播放最后一条
	 * @param counts 答错次数
	 */
	public void NjError(int counts){
		// Clamps to the last clip, so counts 5 with three clips plays njjzwAnswer[2]; -2 marks
		// this reply in onFinish.
		if(counts>=njjzwAnswer.length){
			counts=njjzwAnswer.length-1;
		}
		playResult(njjzwAnswer[counts], -2, true);
	}
	
	
	/**
	 * 答错时随机播放确认答案的语音
	 */
	public void YouNaoShiZiError(){
		Random r = new Random();
		int id=youNaoShiziError[r.nextInt(youNaoShiziError.length)];
		playResult(id, -1, false);
	}
	/**
	 * 十万个为什么答错时按次数播放回复，超出时播放最后一条
	 * @param counts 答错次数
	 */
	public void WhyError(int counts){
		// counts 0 plays the first reply; any higher count plays the second.
		if(counts>=swgwsmAnswer.length){
			counts=swgwsmAnswer.length-1;
		}
		playResult(swgwsmAnswer[counts], -1, true);
	}
	
	
	/**
	 * 再试一遍的音频
	 */
	public void playAgain(){
		Random r = new Random();
		int id=again[r.nextInt(again.length)];
		playResult(id, 0, true);
	}
	
	
	
	
	
	/**
	 * 播放一段文字的语音
	 */
	public void playWordText(int texurl,boolean continueCurrentAudio){
		// texurl indexes wordTexts directly (0 to 3) and is also reported as the position.
		playResult(wordTexts[texurl], texurl, continueCurrentAudio);
	}
	
	public void playLaugh(){
		int id=new Random().nextInt(laugheffect.length);
		// 1001 tells the listener that a laugh effect finished.
		playResult(laugheffect[id], 1001, true);
	}
	
	//播放固定的本地音频文件
	public void playById(int id){
		playResult(id, 0, false);
	}
	
	public void playById(int id,int blockId){
		playResult(id, blockId, true);
	}

	/**
	 * Whatever hasLover holds, the completion callback always passes true to onFinish.
	 */
	public void playResult(int resouId, final int position, final boolean hasLover) {
		try {
			// The previous local player is released before a new one takes its place, so stop()
			// reaches every clip still playing.
			if (localPlayer != null) {
				try {
					localPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			localPlayer = MediaPlayer.create(mContext, resouId);

			if (localPlayer != null) {
				localPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Only the finished player is released here; localPlayer still refers to
						// it, so the next release in playResult or stop runs inside try/catch.
						mp.release();
						if (mFinshListener != null) {
							mFinshListener.onFinish(position, true);
						}
					}
				});
			}
			// If create returned null, this call throws, and the catch clears localPlayer, so no
			// clip plays and no callback fires.
			localPlayer.start();
			Log.d("MediaPlayer", "playResult=" + resouId);
		} catch (Exception e) {
			e.printStackTrace();
			localPlayer = null;
		}
	}
	/**
	 * player对象是否活动状态
	 * @param active  true 活动，false 不活动
	 */
	public void setAlive(boolean active){
		// Setting false before preparation finishes leaves the stream prepared but not started,
		// until start() is called.
		alive = active;
	}
	
	public void playOnline(String playurl,boolean hasLover){
		// 1000 is the default position code for streams.
		playOnline(1000,playurl, hasLover);
	}
	
	/**
	 * 播放网络音频
	 * @param position 播放完成回调时传回的位置
	 * @param playurl
	 */
	public void playOnline(String playurl,final int position){
		playOnline(position,playurl, false);
	}
	public void playOnline(final int position,String playurl,boolean hasLover){
		System.out.println("playurl=" + playurl);
		prepared = false;
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
		}
		boolean isPlay = false;
		try{
			// isPlaying throws on a player in a state such as released, for example after the
			// completion listener below released it; the player is then replaced.
			isPlay = mediaPlayer.isPlaying();
		}catch (IllegalStateException e){
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}
		if (isPlay) {
	    	try{
	    		mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
	    	}catch (Exception e){
	    		mediaPlayer = new MediaPlayer();
	    	}
		} else {
			// Resetting returns the player to the idle state, which setDataSource requires.
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(playurl);
			// Registered before prepareAsync, so the listener is in place when preparation
			// completes.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					prepared = true;
					System.out.println("alive=" + alive);
					if(alive){
						start();
					}
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releasing here is why the next playOnline can find a player whose isPlaying
					// throws.
					mp.release();
					if (mFinshListener != null) {
						mFinshListener.onFinish(position, playLaugh);
					}
					if(playLaugh){
						// Plays through the local path with position 1001, so the listener gets a
						// second onFinish later.
						playLaugh();
						playLaugh = false;
					}
				}
			});
		}
	}
	
	public void start(){
		if(mediaPlayer!=null){
			if(mFinshListener != null){
				// The listener is notified before playback begins.
				mFinshListener.onStartOnlineVoice();
			}
			mediaPlayer.start();
		}
	}
	
	/**
	 * Stops and releases both players and nulls them; each step is guarded because an exception
	 * partway through still ends with the field nulled.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				if(mediaPlayer!=null){
					mediaPlayer.stop();
				}
				if(mediaPlayer!=null){
					mediaPlayer.reset();
				}
				if(mediaPlayer!=null){
					mediaPlayer.release();
				}
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer = null;
			}
		}
		if(localPlayer!=null){
			try {
				if(localPlayer!=null){
					localPlayer.stop();
				}
				if(localPlayer!=null){
					localPlayer.reset();
				}
				if(localPlayer!=null){
					localPlayer.release();
				}
				localPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
				localPlayer = null;
			}
		}
		
	}
	
	/**
	 * One listener serves both the local and the streaming paths.
	 */
	public void setFinshListener(OnFinshListener listener) {
		mFinshListener = listener;
	}
}
