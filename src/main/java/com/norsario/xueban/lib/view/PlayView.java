package com.norsario.xueban.lib.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playback bar of the story and song screens: previous, play/pause and next buttons over a
 * MediaPlayer that plays one voice URL or a list of them in turn.
 * <p>
 * Playback starts only when the screen's own voice prompt has finished (setVoiceCmdFinish) and
 * the user has not paused with the button (flag_play). At the end of the voice or list it starts
 * over in loop mode; otherwise it tells the event listener, and unless it is in single mode it
 * asks the screen for the next item (onNext).
 */
public class PlayView extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface OnPlayListener {
		void onPrevious();

		void onNext();

		/** Playback of a voice has just started. */
		void onStartPlay();
	}

	public interface OnEnventListener {
		/** The voice or list has played to its end. */
		void onEnvent();
	}

	private static final String TAG = "PlayView";

	/**
	 * False while the user has paused with the button, so the screens' automatic play() calls
	 * wait. Shared by all screens; they set it back to true when they close.
	 */
	public static boolean flag_play = true;

	private OnPlayListener onPlayListener;
	private OnEnventListener mOnEnventListener;

	private MediaPlayer player;
	private boolean prepared;
	/** False after pause(), so a voice that finishes preparing does not start by itself. */
	private boolean wanted;
	private final List<String> voices = new ArrayList<String>();
	private int index;

	private boolean voiceCmdFinish = true;
	private boolean single;
	private boolean loop;

	private final Button previousBtn;
	private final Button playBtn;
	private final Button nextBtn;

	public PlayView(Context context) {
		this(context, null);
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		previousBtn = addButton(context, "上一个");
		playBtn = addButton(context, "播放");
		nextBtn = addButton(context, "下一个");
	}

	private Button addButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		this.onPlayListener = listener;
	}

	public void setmOnEnventListener(OnEnventListener listener) {
		this.mOnEnventListener = listener;
	}

	/** False while the screen's voice prompt is still playing; play() then waits. */
	public void setVoiceCmdFinish(boolean finish) {
		this.voiceCmdFinish = finish;
	}

	/** In single mode the end of the list does not move on to the next item. */
	public void setSigle(boolean single) {
		this.single = single;
	}

	/** In loop mode the list starts over when it ends. */
	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/** Shows the play button as playing (true) or stopped (false). */
	public void setState(boolean playing) {
		playBtn.setText(playing ? "暂停" : "播放");
	}

	public void playVoice(String url) {
		playList(Collections.singletonList(url));
	}

	/** Plays the voices in order, from the first; it starts once the prompt has finished. */
	public void playList(List<String> list) {
		release();
		voices.clear();
		voices.addAll(list);
		index = 0;
		wanted = true;
		prepare();
	}

	/**
	 * Resumes the paused voice, or starts the current one again after stopPlay, if the prompt
	 * has finished and the user has not paused.
	 */
	public void play() {
		wanted = true;
		if (!voiceCmdFinish || !flag_play) {
			return;
		}
		if (player == null) {
			prepare();
		} else if (prepared && !player.isPlaying()) {
			start();
		}
	}

	public void pause() {
		wanted = false;
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
		setState(false);
	}

	/** Stops and frees the player; the list stays, so play() starts the current voice again. */
	public void stopPlay() {
		wanted = false;
		release();
		setState(false);
	}

	/** Back to the first state: nothing to play and not paused by the user. */
	public void init() {
		stopPlay();
		voices.clear();
		index = 0;
		flag_play = true;
	}

	private void prepare() {
		if (index >= voices.size()) {
			return;
		}
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(voices.get(index));
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + voices.get(index), e);
			release();
			setState(false);
		}
	}

	private void start() {
		player.start();
		setState(true);
		if (onPlayListener != null) {
			onPlayListener.onStartPlay();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		prepared = true;
		if (wanted && voiceCmdFinish && flag_play) {
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		release();
		if (index + 1 < voices.size()) {
			index++;
			prepare();
			return;
		}
		index = 0;
		if (loop) {
			prepare();
			return;
		}
		setState(false);
		if (mOnEnventListener != null) {
			mOnEnventListener.onEnvent();
		}
		if (!single && onPlayListener != null) {
			onPlayListener.onNext();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "play error " + what + "/" + extra);
		if (mp == player) {
			release();
			setState(false);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == previousBtn) {
			if (onPlayListener != null) {
				onPlayListener.onPrevious();
			}
		} else if (v == nextBtn) {
			if (onPlayListener != null) {
				onPlayListener.onNext();
			}
		} else if (player != null && prepared && player.isPlaying()) {
			flag_play = false;
			pause();
		} else {
			flag_play = true;
			play();
		}
	}
}
