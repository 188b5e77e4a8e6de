/*
 * Dispatches a scanned English-course link to one learning activity, chosen by its tp query value.
 * The constructor stores the context and link and dispatches at once, so each instance does all
 * its work during construction. handler compares tp with fifteen codes in turn and calls one start
 * method. Each start method builds an Intent, an explicit one for every code except tp=13, which
 * uses an action. It copies the whole link or the parsed id, cp and k values into extras and
 * starts it on the stored context. A missing or unknown tp opens the link in MyWebView.
 */
package com.norsario.scanner.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talmetra.game.TextLinkActivity;
import com.talmetra.game.WordLinkActivity;
import com.talmetra.reader.client.FastReaderQRMainActivity;
import com.norsario.scanner.act.EnListen;
import com.norsario.scanner.act.English;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.act.ReaderVoice;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.ui.act.VideoPayerActivity;

import net.talmetra.grammar.GrammarActivity;
import net.talmetra.listentrain.PassagesActivity;
import net.talmetra.listentrain.SentenceTrainActivity;
import net.talmetra.listentrain.WordTrainActivity;
import net.talmetra.question.QuestionActivity;
import net.talmetra.wordlearn.FastMemoryActivity;
import net.talmetra.wordlearn.FlashWordMainActivity;

public class EnHandler {

	/** type of args */
	private static final String ARGS_TYPE = "tp";
	/**
	 * Query keys read from the link. Most launchers parse id and cp as integers and pass them on
	 * as the id and index extras. k is a path suffix joined to the media host.
	 */
	private static final String ARGS_ID = "id";
	private static final String ARGS_KEY = "k";
	private static final String ARGS_CHAPTER = "cp";

	/** 课本学习 */
	private static final String TYPE_EN_BOOK = "1";
	/** 生词学习 */
	private static final String TYPE_EN_WORD = "2";
	/** 听力学习 */
	private static final String TYPE_EN_LISTEN = "3";
	/** 闪卡 */
	private static final String TYPE_EN_FLASH = "4";
	/** 连词成句 */
	private static final String TYPE_EN_SORT = "5";
	/** 听后练习*/
	private static final String TYPE_EN_LISTEN_PRACTICE = "6";
	/**听力单词*/
	private static final String TYPE_EN_LISTEN_PRACTICE_WORD = "7";
	
	/** 朗读宝 */
	private static final String TYPE_EN_READER_VOICE = "9";
	

	/** 速记宝*/
	private static final String TYPE_EN_SUJI = "8";
	/**快速阅读*/
	private static final String TYPE_EN_FAST_READER = "10";
	/**听力100篇*/
	private static final String TYPE_EN_LISTEN_100 = "11";
	
	/**语法精讲*/
	private static final String TYPE_EN_YUFA = "12";
	/**英语视频*/
	private static final String TYPE_EN_VIDEO = "14";
	/**词词柳*/
	private static final String TYPE_EN_SELECT = "13";
	/**英语解疑*/
	private static final String TYPE_EN_ANSWER = "15";
	

	/**
	 * The scanned link, and the context used for every startActivity call. Both are set once in
	 * the constructor, before dispatch.
	 */
	private String url;
	private Context cx;

	public EnHandler(Context cx, String url) {
		this.cx = cx;
		this.url = url;
		handler();
	}

	/**
	 * 处理url，参数识别
	 */
	private void handler() {
		// Each branch re-reads tp through UrlTool.getValue, and the first code that matches wins.
		// Because the comparison is constant.equals(value), a null result never throws and simply
		// falls through to startWebView. Example: tp=4 reaches startFlash.
		if (TYPE_EN_BOOK.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startEnglish();
		} else if (TYPE_EN_WORD.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startWord();
		} else if (TYPE_EN_LISTEN.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startEnListen();
		} else if (TYPE_EN_FLASH.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startFlash();
		} else if (TYPE_EN_SORT.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startSort();
		} else if (TYPE_EN_READER_VOICE.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startReaderVoice();
		} else if (TYPE_EN_FAST_READER.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startFastReader();
		} else if (TYPE_EN_LISTEN_PRACTICE.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startListen();
		}else if (TYPE_EN_LISTEN_PRACTICE_WORD.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startListenWord();
		}else if (TYPE_EN_LISTEN_100.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startListen100();
		}else if (TYPE_EN_YUFA.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startYuFa();
		}else if (TYPE_EN_SUJI.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startSuJi();
		}else if (TYPE_EN_SELECT.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startSelect();
		}else if (TYPE_EN_VIDEO.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			// The video and answer launchers are public and take the context and link as
			// parameters. Here they are given the stored fields.
			startVideo(cx, url);
		}else if (TYPE_EN_ANSWER.equals(UrlTool.getValue(url, ARGS_TYPE))) {
			startZhAnswer(cx, url);
		} else {
			startWebView();
		}
	}

	/**
	 * 启动video  视频
	 * @param cx
	 * @param url
	 */
	public void startVideo(Context cx, String url) {
		 String value = UrlTool.getValue(url, ARGS_KEY);
		 Intent i = new Intent(cx, VideoPayerActivity.class);
	     i.putExtra("url", "http://d.app.example"+value);
	     i.putExtra("has_excise", true);
	     cx.startActivity(i);
	}
	
	/**
	 * 启动课本学习
	 */
	private void startEnglish() {
		Intent i = new Intent(cx, English.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动生词学习
	 */
	private void startWord() {
		Intent i = new Intent(cx, WordLinkActivity.class);
		i.putExtra("url", url);
		String id = UrlTool.getValue(url, ARGS_ID);
		// id and cp must be decimal integers. Otherwise this launch is skipped. Every parseInt
		// below except in startSelect lets NumberFormatException leave the constructor.
		try {
			i.putExtra("id", Integer.parseInt(id));
			String cp = UrlTool.getValue(url, ARGS_CHAPTER);
			i.putExtra("index", Integer.parseInt(cp));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		// This fixed menu endpoint is added only after both numbers have parsed, so a skipped
		// launch never reaches it.
		i.putExtra("interface", "http://api.app.example:8080/app-service/BookMenuServlet");
		cx.startActivity(i);
	}

	/**
	 * 启动听力
	 */
	private void startEnListen() {
		Intent i = new Intent(cx, EnListen.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动闪卡记忆
	 */
	private void startFlash() {
		Intent i = new Intent(cx, FlashWordMainActivity.class);
		// Example: id=12&cp=3 yields the int extras id 12 and index 3.
		i.putExtra("id", Integer.parseInt(UrlTool.getValue
				(url, ARGS_ID)));
		i.putExtra("index", Integer.parseInt(UrlTool
				.getValue(url, ARGS_CHAPTER)));
		cx.startActivity(i);
	}

	/**
	 * 启动连词成句
	 */
	private void startSort() {
		Intent i = new Intent(cx, TextLinkActivity.class);
		i.putExtra("url", url);
		// Unlike most launchers here, id is passed as the raw String, so the receiving screen must
		// read it as a string extra. startReaderVoice does the same.
		i.putExtra("id", UrlTool.getValue(url, ARGS_ID));
		cx.startActivity(i);
	}
	/**
	 * 启动朗读宝
	 */
	private void startReaderVoice() {
		Intent i = new Intent(cx, ReaderVoice.class);
		i.putExtra("url", url);
		i.putExtra("id", UrlTool.getValue(url, ARGS_ID));
		cx.startActivity(i);
	}
	/**
	 * 启动解疑
	 * @param cx
	 * @param url
	 */
	public void startZhAnswer(Context cx, String url) {
		Intent i = new Intent(cx, QuestionActivity.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}
	
	/**
	 * 启动快速阅读
	 */
	private void startFastReader(){
		Intent i = new Intent(cx, FastReaderQRMainActivity.class);
		// Only id is read; any cp in the link is ignored here.
		i.putExtra("id", Integer.parseInt(
				UrlTool.getValue(url, ARGS_ID)));
		cx.startActivity(i);
	}
	
	/**
	 * 启动听后练习
	 */
	private void startListen(){
		Intent i = new Intent(cx, SentenceTrainActivity.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}
	/**
	 * 启动听后练习-单词
	 */
	private void startListenWord(){
		Intent i = new Intent(cx, WordTrainActivity.class);
		i.putExtra("id", Integer.parseInt(
				UrlTool.getValue(url, ARGS_ID)));
		i.putExtra("index", Integer.parseInt(
				UrlTool.getValue(url, ARGS_CHAPTER)));
		cx.startActivity(i);
	}
	/**
	 * 启动听力100篇
	 */
	private void startListen100(){
		Intent i = new Intent(cx, PassagesActivity.class);
		// Uses the same int id and index pair as the flash-card and word-training launchers.
		i.putExtra("id", Integer.parseInt(
				UrlTool.getValue(url, ARGS_ID)));
		i.putExtra("index", Integer.parseInt(
				UrlTool.getValue(url, ARGS_CHAPTER)));
		cx.startActivity(i);
	}
	
	/**
	 * 语法精讲
	 */
	private void startYuFa(){
		Intent i = new Intent(cx, GrammarActivity.class);
		// Grammar takes only the numeric id.
		i.putExtra("id", Integer.parseInt(
				UrlTool.getValue(url, ARGS_ID)));
		cx.startActivity(i);
	}
	
	
	/**
	 * 速记宝
	 */
	private void startSuJi(){
		Intent i = new Intent(cx, FastMemoryActivity.class);
		i.putExtra("id", Integer.parseInt(
				UrlTool.getValue(url, ARGS_ID)));
		i.putExtra("index", Integer.parseInt(
				UrlTool.getValue(url, ARGS_CHAPTER)));
		cx.startActivity(i);
	}
	
	
	/**
	 * 词词柳
	 */
	private void startSelect(){
		// The try wraps the whole launch, so a bad id or cp shows a toast instead of escaping.
		// Only NumberFormatException is caught, so a failure from startActivity itself still
		// propagates.
		try {
			Intent i = new Intent();
			// No component class is set, so Android resolves the target by this action string.
			// Some installed component must declare the action, or startActivity throws
			// ActivityNotFoundException.
			i.setAction("com.teldalor.singlechoice.SingleChoice");
			i.putExtra("id", Integer.parseInt(
					UrlTool.getValue(url, ARGS_ID)));
			i.putExtra("index", Integer.parseInt(
					UrlTool.getValue(url, ARGS_CHAPTER)));
			cx.startActivity(i);
		} catch (NumberFormatException e) {
			// The context is cast to Activity for the toast helper, so this path expects the
			// handler to be created from an Activity.
			Tools.showToastShort((Activity)cx,"启动失败！");
			e.printStackTrace();
		}
	}
	/**
	 * 启动webview
	 */
	private void startWebView() {
		// Fallback for an absent or unknown tp: the unchanged link goes to MyWebView.
		Intent i = new Intent(cx, MyWebView.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}


}
