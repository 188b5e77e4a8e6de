/*
 * Plays one audio clip at a time through a single shared MediaPlayer. A recorded clip plays
 * straight from the given path. Any other clip plays from the app cache if a copy is there;
 * otherwise it streams from a remote base address while VoiceUtil downloads it to that same cache
 * path for later plays. stop releases the player and clears the field, and playUrl recreates it
 * through init when it finds null.
 */
package net.talmetra.wordlearn.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.talmetra.wordlearn.util.NetworkConnections;
import net.talmetra.wordlearn.util.VoiceUtil;

public class Player{
	public MediaPlayer mediaPlayer;
    private VoiceUtil mVoiceUtil;
	private Context mContext;
	
    public Player(Context context){
    	mContext = context;
    	mVoiceUtil = new VoiceUtil(context);
    	init();
    }
    
    private void init(){
    	try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
    }
    
    public void playUrl(String videoUrl, boolean isRecord) {
    	if(mediaPlayer == null){
    		init();
    	}
        try {
        	String url = videoUrl;
        	if(!isRecord){
        		// Matches the cache prefix plus relative path that VoiceUtil writes to, so a clip
        		// downloaded once is found here afterwards.
        		File file = new File("data/data/"+mContext.getPackageName()+"/cache/"+videoUrl);
        		if(file.exists()){
        			url = file.getAbsolutePath();
        		}else{
        			// Without a network connection nothing is played and no download starts.
        			if(!NetworkConnections.isNetworkConnected(mContext))return;
        			url = "http://res.example/iphone/res/" + videoUrl;
        			mVoiceUtil.executeTask(videoUrl);
        		}
        	}
			// reset returns the player to idle so a new source can be set after an earlier clip;
			// prepare blocks the caller until the clip is ready.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void pause(){
    	if(mediaPlayer != null && mediaPlayer.isPlaying()){
    		mediaPlayer.pause();
    	}
    }
    /**
     * Acts only while playing, so a paused player is neither stopped nor released.
     */
    public void stop(){
    	if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			// a released player cannot be reused; playUrl creates a new one
			mediaPlayer = null;
		}
    }
}
