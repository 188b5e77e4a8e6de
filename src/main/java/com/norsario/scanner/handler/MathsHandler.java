/*
 * Dispatches a scanned maths link by its tp value, inside the constructor. tp=1 opens MathPlayer
 * with the link, and tp=2 opens the video player on the k path and plays a bundled sound. tp=3
 * opens the question screen, and anything else opens MyWebView.
 */
package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.norsario.scanner.act.MathPlayer;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;

import net.talmetra.question.QuestionActivity;

public class MathsHandler {

	/** type of args */
	private static final String ARGS_TYPE = "tp";
	private static final String ARGS_ID = "id";
	private static final String ARGS_KEY = "k";
	private static final String ARGS_CHAPTER = "cp";

	/** 课本 */
	private static final String TYPE_MATHS_BOOK = "1";
	/** 视频 */
	private static final String TYPE_MATHS_VIDEO = "2";
	/** 解疑 */
	private static final String TYPE_MATHS_ANSWER = "3";

	/**
	 * Holds the player from the most recent play call. Each call replaces it, and the completion
	 * listener releases the finished player.
	 */
	MediaPlayer mp;
	private String url;
	private Context cx;

	public MathsHandler(Context cx, String url) {
		this.cx = cx;
		this.url = url;
		handler();
	}

	/**
	 * 处理url，参数识别
	 */
	private void handler() {
		if (TYPE_MATHS_BOOK.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startMaths();
		} else if (TYPE_MATHS_VIDEO.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startVideo(cx, url);
		} else if (TYPE_MATHS_ANSWER.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startAnswer(cx, url);
		}else {
			startWebView();
		}
	}

	/**
	 * 启动数学
	 */
	private void startMaths() {
		Intent i = new Intent(cx, MathPlayer.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动答疑
	 */
	public void startAnswer(Context cx, String url) {
		Intent i = new Intent(cx, QuestionActivity.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动webview
	 */
	private void startWebView() {
		Intent i = new Intent(cx, MyWebView.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	private void play(int id) {
		// MediaPlayer.create prepares the raw resource synchronously, so start can follow at once.
		// Releasing on completion frees the native player after a single playback.
		mp = MediaPlayer.create(cx, id);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				p.release();
			}
		});
		mp.start();
	}

	/**
	 * 启动video 视频
	 * 
	 * @param cx
	 * @param url
	 */
	public void startVideo(Context cx, String url) {
		String value = UrlTool.getValue(url, ARGS_KEY);
		Intent i = new Intent(cx, VideoPayerActivity.class);
		i.putExtra("url", "http://d.app.example" + value);
		i.putExtra("has_excise", true);
		cx.startActivity(i);
		// The sound starts right after the video activity is requested, from this handler's
		// context, so it plays while that activity opens.
		play(R.raw.d_8);
	}

}
