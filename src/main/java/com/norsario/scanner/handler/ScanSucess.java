/*
 * Entry point for a scanned code string. It rewrites known alternative hosts to the d.app.example
 * servlet base, then routes the string by prefix. Links for the default, English and maths
 * servlets go to DefaultHandler, EnHandler and MathsHandler, and the public servlet opens
 * CommentActivity. Everything else goes to handler, which picks a Chinese-course activity by tp,
 * sends other http links to MyWebView, and treats non-http text as a product code for BookInfo.
 * All work happens in the constructor, and each start method builds an Intent carrying the link
 * and starts it on the given context.
 */
package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmetra.arena.PoemActivity;
import com.norsario.scanner.act.Appreciation;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.act.ChinesePlayerStudy;
import com.norsario.scanner.act.FigureMain;
import com.norsario.scanner.act.Listen;
import com.norsario.scanner.act.MyWebView;
import com.norsario.scanner.act.PolyphoneMain;
import com.norsario.scanner.act.Similar;
import com.norsario.scanner.act.Word;
import com.norsario.scanner.act.ZHReader;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.act.ActAnalyze;
import com.norsario.xueban.act.BookInfo;

import net.talmetra.comment.CommentActivity;
import net.talmetra.poem.PoetryActivity;
import net.talmetra.question.NoteActivity;
import net.talmetra.question.QuestionActivity;
import net.talmetra.video.VideoTrain;

public class ScanSucess {

	/** type of args */
	private static final String ARGS_TYPE = "tp";
	/**
	 * The tp codes below are compared as strings with equals, so a value of 01 does not match 1.
	 */
	public static final String ARGS_KEY = "k";
	private static final String ARGS_ID = "id";
	private static final String ARGS_CHAPTER = "cp";

	/** 课本学习 */
	public static final String TYPE_ZH_BOOK = "1";
	public static final String TYPE_ZH_BOOK_NO_IMAGE = "8";
	/** 生词学习 */
	public static final String TYPE_ZH_WORD = "2";
	/** 听力练习 */
	private static final String TYPE_ZH_LISTEN = "3";
	/** 形近字 */
	private static final String TYPE_ZH_SIMILAR = "4";
	/** 象形字解疑 */
	private static final String TYPE_ZH_FIGURE = "5";
	/** 成语解疑 */
	private static final String TYPE_ZH_ANALYZE = "6";
	/** 多音字 */
	private static final String TYPE_ZH_POLYPHONE = "7";

	/** 答疑 */
	private static final String TYPE_ZH_ANSWER = "9";
	/** TYPE_ZH_NOTE 笔记解疑 */
	private static final String TYPE_ZH_NOTE = "10";
	/** 古诗 */
	private static final String TYPE_ZH_POEM = "11";
	/** 趣味视频 */
	private static final String TYPE_ZH_VIDEO = "12";
	/** 国学 */
	private static final String TYPE_ZH_GX = "13";

	/** 真题 */
	private static final String TYPE_ZH_TEST = "16";
	private static final String TYPE_ZH_EVALUATION = "17";

	/** 欣赏 */
	private static final String TYPE_ZH_APPRECIATION = "18";
	private static final String TYPE_ZH_ZW = "15";

	/**
	 * Servlet prefixes are tested with startsWith. ILESSON_URL is a prefix of all five, so the
	 * specific servlets must be tested first, as the constructor does.
	 */
	private static final String ZH_SERVLET = "http://d.app.example/s/s";
	private static final String MATHS_SERVLET = "http://d.app.example/s/m";
	private static final String EN_SERVLET = "http://d.app.example/s/e";
	private static final String DEFAULT_SERVLET = "http://d.app.example/s/d";
	private static final String PUBLIC_SERVLET = "http://d.app.example/s/p";
	private static final String ILESSON_URL = "http://d.app.example/s";

	/**
	 * Set in the constructor after the host rewrite. handler reads tp from it in several branches,
	 * and in every call shown it equals handler's url argument.
	 */
	private Context cx;
	private String content;

	private int queryIntArg(String arg) {
		int result = -1;
		String arg_value = UrlTool.getValue(content,arg);
		if (arg_value != null) {
			try {
				int value = Integer.parseInt(arg_value);
				result = value;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public ScanSucess(Context cx, String content) {
		// the links that Menu, MathsMenu and ActTeacher build name the servlets' host otherwise
		content = content.replaceFirst("^http://(d\\.learning|d\\.studyapp|media)\\.example/s/", ILESSON_URL + "/");
		this.cx = cx;
		this.content = content;
		Log.d("eeeeee", "ScanSucess: ");
		// Prefixes are tested in this order. A link matching none of them reaches handler through
		// the final branch, including a Chinese-servlet link whose tp is not 1 or 8.
		if (content.startsWith(DEFAULT_SERVLET)) {
			new DefaultHandler(cx, content);
		} else if (content.startsWith(PUBLIC_SERVLET)) {
			// The public-servlet link passes nothing into CommentActivity; the Intent has no
			// extras.
			Intent it = new Intent(cx, CommentActivity.class);
			cx.startActivity(it);
		} else if (content.startsWith(ZH_SERVLET)
				&& (TYPE_ZH_BOOK.equals(UrlTool.getValue(content,ARGS_TYPE))
				|| TYPE_ZH_BOOK_NO_IMAGE.equals(UrlTool.getValue(content,ARGS_TYPE)))) {
			handler(cx, content);
		} else if (content.startsWith(EN_SERVLET)) {
			new EnHandler(cx, content);
		} else if (content.startsWith(MATHS_SERVLET)) {
			new MathsHandler(cx, content);
		} else {
			handler(cx, content);
		}
	}

	/**
	 * 处理url，参数识别
	 */
	private void handler(Context cx, String url) {
		// Every rewritten servlet link starts with ILESSON_URL, so here tp picks the activity, and
		// an unknown or absent tp opens MyWebView. Other links starting with http, including
		// https, also open in MyWebView. Anything else, such as a plain product number, opens
		// BookInfo as the code extra.
		if (url.startsWith(ILESSON_URL)) {
			if (TYPE_ZH_BOOK.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startChinese(cx, url);
			} else if (TYPE_ZH_BOOK_NO_IMAGE
					.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startChineseNoImage(cx, url);
			} else if (TYPE_ZH_WORD.equals(Tools.getQueryString(content,ARGS_TYPE))) {
				startWord(cx, url);
			} else if (TYPE_ZH_LISTEN
					.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startZhListen(cx, url);
			} else if (TYPE_ZH_SIMILAR.equals(UrlTool.getValue(content,ARGS_TYPE))) {
				startZhSimilar(cx, url);
			} else if (TYPE_ZH_FIGURE.equals(UrlTool.getValue(content,ARGS_TYPE))) {
				startZhFigure(cx, url);
			} else if (TYPE_ZH_ANALYZE
					.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startZhAnalyze(cx, url);
			} else if (TYPE_ZH_POLYPHONE.equals(UrlTool.getValue(content,ARGS_TYPE))) {
				startZhPolyphone(cx, url);
			} else if (TYPE_ZH_ANSWER.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startZhAnswer(cx, url);
			} else if (TYPE_ZH_NOTE.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startZhNote(cx, url);
			} else if (TYPE_ZH_POEM.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startPoem(cx, url);
			} else if (TYPE_ZH_VIDEO.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startVideo(cx, url);
			} else if (TYPE_ZH_GX.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startGuoXue(cx, url);
			} else if (TYPE_ZH_TEST.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startTest(cx, url);
			}else if (TYPE_ZH_EVALUATION.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startEvaluation(cx, url);
			} else if (TYPE_ZH_APPRECIATION.equals(UrlTool.getValue(url, ARGS_TYPE))) {
				startAppreciation(cx, url);
			}  else {
				startWebView(cx, url);
			}
		} else if (url.startsWith("http")) {
			startWebView(cx, url);
		} else {
			startContent(cx, url);
		}
	}

	/**
	 * 跳转到产品信息
	 * 
	 * @param cx
	 * @param url
	 */
	public void startContent(Context cx, String url) {
		Intent i = new Intent(cx, BookInfo.class);
		// The raw scanned text, not a link, becomes the code extra.
		i.putExtra("code", url);
		cx.startActivity(i);
	}

	/**
	 * 启动课本学习
	 * 
	 * @param cx
	 * @param url
	 */
	public void startChinese(Context cx, String url) {
		Intent i = new Intent(cx, Chinese.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动课本学习
	 * 
	 * @param cx
	 * @param url
	 */
	public void startChineseNoImage(Context cx, String url) {
		Intent i = new Intent(cx, ChinesePlayerStudy.class);
		// ChinesePlayerStudy receives the link with tp=8 rewritten to tp=1, so ...?tp=8&id=5
		// becomes ...?tp=1&id=5. String.replace changes every occurrence.
		i.putExtra("url", url.replace("tp=8", "tp=1"));
		cx.startActivity(i);
	}

	/**
	 * 启动生词学习
	 * 
	 * @param cx
	 * @param url
	 */
	public void startWord(Context cx, String url) {
		Intent i = new Intent(cx, Word.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动听力
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhListen(Context cx, String url) {
		Intent i = new Intent(cx, Listen.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动形近字
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhSimilar(Context cx, String url) {
		Intent i = new Intent(cx, Similar.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动成语解疑
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhAnalyze(Context cx, String url) {
		Intent i = new Intent(cx, ActAnalyze.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动多音字
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhPolyphone(Context cx, String url) {
		Intent i = new Intent(cx, PolyphoneMain.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动象形字解疑
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhFigure(Context cx, String url) {
		Intent i = new Intent(cx, FigureMain.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动答疑
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhAnswer(Context cx, String url) {
		Intent i = new Intent(cx, QuestionActivity.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 笔记解疑
	 * 
	 * @param cx
	 * @param url
	 */
	public void startZhNote(Context cx, String url) {
		Intent i = new Intent(cx, NoteActivity.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 启动国学
	 * 
	 * @param cx
	 * @param url
	 */
	public void startGuoXue(Context cx, String url) {
		Intent k = new Intent(cx, PoetryActivity.class);
		// As in startPoem, id stays -1 when the value is missing or not an integer.
		int id = -1;
		try {
			id = Integer.parseInt(UrlTool.getValue(url, ARGS_ID));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		k.putExtra("id", id);
		cx.startActivity(k);
	}

	/**
	 * 启动webview
	 * 
	 * @param cx
	 * @param url
	 */
	public void startWebView(Context cx, String url) {
		Intent i = new Intent(cx, MyWebView.class);
		i.putExtra("url", url);
		cx.startActivity(i);
	}

	/**
	 * 古诗
	 * 
	 * @param cx
	 * @param url
	 */
	public void startPoem(Context cx, String url) {
		Intent i = new Intent(cx, PoemActivity.class);
		i.putExtra("url", url);
		// Unlike the English launchers, a bad id does not stop the launch. PoemActivity still
		// opens with the full link and the default id.
		String tmp = UrlTool.getValue(url, ARGS_ID);
		int id = -1;
		try {
			id = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		i.putExtra("id", id);
		cx.startActivity(i);
	}

	/**
	 * 趣味视频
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
	}
	
	/**
	 * 真题
	 * 
	 * @param cx
	 * @param url
	 */
	public void startTest(Context cx, String url) {
		// tp=16 opens VideoTrain with the whole link.
		Intent it = new Intent(cx, VideoTrain.class);
		it.putExtra("url", url);
		cx.startActivity(it);
	}

	/**
	 * 测评
	 * 
	 * @param cx
	 * @param url
	 */
	public void startEvaluation(Context cx, String url) {
		// tp=17 opens ZHReader with the unchanged link.
		Intent it = new Intent(cx, ZHReader.class);
		it.putExtra("url", url);
		cx.startActivity(it);
	}
	
	/**
	 * 欣赏
	 * 
	 * @param cx
	 * @param url
	 */
	public void startAppreciation(Context cx, String url) {
		// tp=18 opens Appreciation with the unchanged link. It is the last code checked before the
		// web-view fallback.
		Intent it = new Intent(cx, Appreciation.class);
		it.putExtra("url", url);
		cx.startActivity(it);
	}


}
