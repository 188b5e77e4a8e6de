package com.norsario.xueban.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.ui.data.RobotBase;
import com.norsario.xueban.entity.Fanyi;
import com.norsario.xueban.entity.TranslateInfo;
import com.norsario.xueban.utils.TTSHelper;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * What the bear says: text through TTS, the date and time, robot chat answers and translations.
 * OnChatListener hears when speech starts and ends, with the type given to sayTTs; a robot
 * answer that cannot be had ends with err=true.
 */
public class BearHelper {
	/** The type of speech that startTTs, sayDate, sayTime and robot answers report. */
	private static final int TYPE_CHAT = 0;
	private static final String ROBOT_URL = "http://api.chatbear.example:8080/ilesson-bear/RobotServlet";
	private static final String TRANSLATE_URL = "http://fanyi.youdao.com/appapi/translate?doctype=json&q=";
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public interface OnChatListener {
		void onStart();

		void onFinish(int type, boolean err);
	}

	public interface OnTranslateLinstener {
		void onSuccess(String content);

		void onEror();
	}

	private Context mContext;
	private TTSHelper mTts;
	private OnChatListener mOnChatListener;
	private OnTranslateLinstener mOnTranslateLinstener;

	public BearHelper(Context context, TTSHelper tts) {
		mContext = context;
		mTts = tts;
		mTts.setOnTTSFinish(new TTSHelper.OnTTSFinish() {
			@Override
			public void onTTSFinish(int type) {
				if (mOnChatListener != null) {
					mOnChatListener.onFinish(type, false);
				}
			}

			@Override
			public void onTTSstart() {
				if (mOnChatListener != null) {
					mOnChatListener.onStart();
				}
			}
		});
	}

	public void setOnChatListener(OnChatListener listener) {
		mOnChatListener = listener;
	}

	public void setOnTranslateLinstener(OnTranslateLinstener listener) {
		mOnTranslateLinstener = listener;
	}

	public void sayTTs(int type, String text) {
		mTts.start(type, mContext, text);
	}

	public void startTTs(String text) {
		sayTTs(TYPE_CHAT, text);
	}

	/** "今天是2016年5月1日，星期日". */
	public void sayDate() {
		Calendar c = Calendar.getInstance();
		startTTs("今天是" + c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日，星期" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/** "现在是9点5分". */
	public void sayTime() {
		Calendar c = Calendar.getInstance();
		startTTs("现在是" + c.get(Calendar.HOUR_OF_DAY) + "点" + c.get(Calendar.MINUTE) + "分");
	}

	/**
	 * Asks the chat robot (POST question) and says its first answer. english (asked in the
	 * English chat) does not change the request.
	 */
	public void chatToRobot(String text, boolean english) {
		RequestParams params = new RequestParams();
		params.put("question", text);
		BaseHttp.client().post(ROBOT_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				RobotBase back = null;
				if (statusCode == 200 && content != null) {
					try {
						back = new Gson().fromJson(content, RobotBase.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				if (back != null && back.getErrorCode() == 0 && back.getDatas() != null
						&& !back.getDatas().isEmpty()) {
					startTTs(back.getDatas().get(0).getContent());
				} else {
					chatFailed();
				}
				super.onSuccess(statusCode, headers, content);
			}

			@Override
			public void onFailure(Throwable error) {
				chatFailed();
				super.onFailure(error);
			}
		});
	}

	/**
	 * Translates text (Youdao, as Translate does) and hands the translation to the
	 * OnTranslateLinstener. english: text is English, to be put into Chinese; otherwise into
	 * English.
	 */
	public void translate(String text, boolean english) {
		String q;
		try {
			q = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			q = text;
		}
		String url = TRANSLATE_URL + q + "&type=" + (english ? "EN2ZH_CN" : "ZH_CN2EN");
		BaseHttp.client().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				Fanyi fanyi = null;
				if (statusCode == 200 && content != null) {
					try {
						TranslateInfo info = new Gson().fromJson(content, TranslateInfo.class);
						fanyi = info == null ? null : info.getFanyi();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				if (mOnTranslateLinstener != null) {
					if (fanyi != null && fanyi.getTrans() != null) {
						mOnTranslateLinstener.onSuccess(fanyi.getTrans());
					} else {
						mOnTranslateLinstener.onEror();
					}
				}
				super.onSuccess(statusCode, headers, content);
			}

			@Override
			public void onFailure(Throwable error) {
				if (mOnTranslateLinstener != null) {
					mOnTranslateLinstener.onEror();
				}
				super.onFailure(error);
			}
		});
	}

	private void chatFailed() {
		if (mOnChatListener != null) {
			mOnChatListener.onFinish(TYPE_CHAT, true);
		}
	}
}
