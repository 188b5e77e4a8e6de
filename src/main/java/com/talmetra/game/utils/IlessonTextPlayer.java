/*
 * Speaks text through a cloud speech synthesizer created from an Activity. Each play call
 * reapplies the engine and voice settings before speaking. Speech events go to a listener that
 * ignores them all, so callers get no signal on completion or error.
 */
package com.talmetra.game.utils;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class IlessonTextPlayer {
	/**
	 * Voice name applied on every play through setParam.
	 */
	private String voicer = "xiaoyan";

	ApkInstaller mInstaller;

	// 语音合成对象
	private SpeechSynthesizer mTts;

	public IlessonTextPlayer(Activity ctx) {
		initPlayer(ctx);
	}

	/**
	 * Replaces any earlier synthesizer, so it can be called again after destoryPlayer.
	 */
	public void initPlayer(Activity ctx) {
		mTts = SpeechSynthesizer.createSynthesizer(ctx, null);
	}

	public void play(String text) {
		setParam();
		mTts.startSpeaking(text, mTtsListener);
	}

	/**
	 * Stops any speech first, then frees the synthesizer.
	 */
	public void destoryPlayer() {
		mTts.stopSpeaking();
		mTts.destroy();
	}

	private void setParam() {
		// Passing null for "params" clears earlier settings before the engine and voice are set
		// again.
		mTts.setParameter("params", null);
		mTts.setParameter("engine_type", "cloud");
		mTts.setParameter("voice_name", voicer);
	}

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
