/*
 * Wraps an iFlytek SpeechSynthesizer so callers can speak text and hear when speech starts and
 * ends, and supplies randomly picked prompt lines for content categories. A caller builds one
 * instance with a Context, may register an OnTTSFinish callback, then calls start with a category
 * code and text. start applies a fixed parameter set and begins synthesis, and the synthesizer
 * listener reports back through the callback, handing over the code saved by start. stop halts
 * speech; destroy also releases the synthesizer and must be the last call.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

import java.util.Random;

/**
 * 语音合成工具类
 */
public class TTSHelper {
	/**
	 * Category codes passed to start and echoed back in onTTSFinish; the value 13 is not defined.
	 */
	public static final int TYPE_STORY = 1;
	public static final int TYPE_SONG = 2;
	public static final int TYPE_POETRY = 3;
	public static final int TYPE_GXQIMENG = 4;
	public static final int TYPE_KNOW = 5;
	public static final int TYPE_HABIT = 6;
	public static final int TYPE_GUSHIXINSHANG = 7;
	public static final int TYPE_GXJT = 8;
	public static final int TYPE_MZGS = 9;
	public static final int TYPE_IDOMSTORY = 10;
	public static final int TYPE_CHINESE_SONG = 11;
	public static final int TYPE_ENGLISH_SONG = 12;
	public static final int TYPE_YOUNAOSHIZI = 14;
	public static final int TYPE_YOUERDANCI = 15;
	/**
	 * Category of the utterance started last, written only by start and read by onCompleted.
	 */
	private int type;

	/**
	 * Each prompt array holds exactly two lines, which getTips(int) relies on when it picks index
	 * 0 or 1.
	 */
	public static final String[] liaotian = new String[] { "好的!我通过了你的朋友验证请求，现在我们可以开始聊天了!",
			"好呀!我也正好想和主人聊聊，你先说吧！" };
	public static final String[] xiaohua = new String[] { "正合我意!感觉气氛有点沉重，我给大家讲个笑话!",
			"好的!大人们都说沉默是金，我却觉得比黄金更值钱的是快乐，我讲讲笑话让大家开心一刻吧！" };
	public static final String[] gushi = new String[] { "好呀!小朋友喜欢什么故事呢？让我想一想，唔，今天给你讲这个吧!",
			"好的!小主人，我马上给你讲，你要认真听哟！" };
	public static final String[] gequ = new String[] { "Ok,我一个人唱得不好，小朋友可以跟我一起唱么？",
			"好的!小主人，这首歌是我刚学会的，我唱给你听吧！" };
	public static final String[] renwu = new String[] { "小朋友知道这些是什么吗？说给我听听吧！",
			"好的，我和小主人一起来认一认吧！" };
	public static final String[] shizi = new String[] { "好呀！这里有好多生字，小主人和我一起读一读吧！",
			"小朋友真聪明!这些字你都会读吧？" };
	public static final String[] danci = new String[] { "小朋友真棒!我们一起来听一听，这些东西用英语怎么说？",
			"好呀！这是我刚学会的单词，我念给小主人听听吧！" };
	public static final String[] xiguan = new String[] { "好的!小朋友要做个乖孩子，从小养成好习惯哟!", "小朋友真乖!这些好习惯你都知道吧？" };
	public static final String[] tangshi = new String[] { "唐诗我会背300首，我现在就给小朋友背一首!", "小主人喜欢哪首唐诗？我猜猜是不是这首。" };
	public static final String[] guoxue = new String[] { "小朋友真棒!国学博大精深，我们一起背吧！", "国学？我讲一段给小主人听听，看我理解得对不对？" };
	public static final String[] mingzhu = new String[] { "好呀！名著故事很精彩，今天，我先给小主人讲一段。", "小主人喜欢哪本名著呀？这本是我喜欢的，我读给你听!" };
	public static final String[] xuechengyu = new String[] { "好呀！这是我刚学会的一个成语典故，我讲给你听!",
			"好的!成语典故包含丰富的人生智慧，小朋友听完这个成语后，要认真思考哟!" };
	public static final String[] huiben = new String[] { "我们为小朋友准备了五百多本精美的英文故事书，小主人可以大饱眼福了！",
			"主人，边看图画边听英文老师念英文，这样学英语好轻松呀！" };
	public static final String[] weike = new String[] { "小朋友，这里的老师讲课很生动的哟！想看什么视频说出来吧！马上有老师给你讲解哟！",
			"主人，百闻不如一见，真人老师给你讲解课文，简单易懂，赶紧试试吧！" };
	public static final String[] baikewenda = new String[] { "小朋友，有什么问题，尽管说吧！", "我是主人值得信赖的朋友，你提的问题，我将为你保密!大胆问吧！" };
	public static final String[] fanyi = new String[] { "主人，有什么需要我翻译的，请讲吧!", "主人，我苦练多年一身本领，恭候您多时了！" };
	public static final String[] chengyujielong = new String[] { "好呀！你若能接赢我，我请你吃糖!", "主人，你先说一个成语，看我能不能接下去？" };
	public static final String[] gushijielong = new String[] { "好呀!你若能接赢我，我请你看电影!", "还没有人能接赢我，除了李白老师，小朋友你要不要试试呀？" };
	public static final String[] naojing = new String[] { "我猜你是一个聪明的孩子，有胆量挑战下面这道难题么？", "还没有人能连闯三关，小朋友要不要试试你的智商呀？" };
	public static final String[] bamagushi = new String[] { "小朋友，世上只有妈妈好!人生最幸福的事，就是躺在床上听妈妈讲故事!",
			"小主人，爸爸讲的故事是不是更有磁性呀？" };
	public static final String[] zuowen = new String[] { "小朋友，我们请来了名师教你怎样写作文，记叙文、说明文、议论文……快来看看吧！",
			"小主人，小学作文各种写法全在这啦，认真听老师讲解哟！" };

	/**
	 * Indexed directly by category code, so entry 0 is never reached through the TYPE constants;
	 * for example TYPE_POETRY (3) maps to tangshi and TYPE_STORY (1) to gushi.
	 */
	public static final String[] detail[] = new String[][] { danci, gushi, tangshi, tangshi, guoxue, renwu, xiguan,
			shizi, mingzhu, mingzhu, xuechengyu, gequ, chengyujielong, xuechengyu, shizi, danci };

	/**
	 * Picks one of the two lines of detail[type]; a type below 0 or above 15 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getTips(int type) {
		Random r = new Random();
		int sec = r.nextInt(2);
		return detail[type][sec];
	}

	/**
	 * Returns a random element of arr; an empty array makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	public static String getTips(String[] arr) {
		Random r = new Random();
		int sec = r.nextInt(arr.length);
		return arr[sec];
	}

	// 语音合成对象
	private SpeechSynthesizer mTts;

	// 默认发音人
	private String voicer = "nannan";

	// 引擎类型
	private String mEngineType = "cloud";

	/**
	 * Field initializers run before this body, so mTtsInitListener is already set even though it
	 * is declared further down.
	 */
	public TTSHelper(Context context) {
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
	}

	/**
	 * Optional listener; every callback checks it for null before use.
	 */
	private OnTTSFinish mOnTTSFinish;

	public void setOnTTSFinish(OnTTSFinish mOnTTSFinish) {
		this.mOnTTSFinish = mOnTTSFinish;
	}

	public interface OnTTSFinish {
		void onTTSFinish(int type);

		void onTTSstart();
	}

	/**
	 * 开始播放
	 */

	public void start(int type, Context context, String message) {
		// 移动数据分析，收集开始合成事件
		if (!mTts.isSpeaking()) {
			// Saved only when synthesis actually starts, so a call made while speaking leaves the
			// earlier type in place and its text is dropped.
			this.type = type;
			FlowerCollector.onEvent(context, "tts_play");
			// 设置参数
			setParam();
			// 文本末尾追加句点
			mTts.startSpeaking(message + "  .", mTtsListener);
		}
	}

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {

		}
	};

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			System.out.println("onSpeakBegin");
			// Fires the start callback on the synthesizer's begin event.
			if (mOnTTSFinish != null)
				mOnTTSFinish.onTTSstart();
		}

		@Override
		public void onSpeakPaused() {
			System.out.println("onSpeakPaused");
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

		// Runs whether or not error is null, so the finish callback also fires after a failed
		// synthesis.
		@Override
		public void onCompleted(SpeechError error) {
			System.out.println("onCompleted=" + type);
			if (mOnTTSFinish != null)
				mOnTTSFinish.onTTSFinish(type);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 参数设置
	 */
	private void setParam() {
		// Clearing "params" first keeps values from an earlier call from carrying over before the
		// fixed set below is applied.
		mTts.setParameter("params", null);
		mTts.setParameter("engine_type", "cloud");
		// 设置在线合成发音人
		mTts.setParameter("voice_name", voicer);
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
		// 设置音频保存格式与路径
		mTts.setParameter("audio_format", "wav");
		// Each synthesis writes to the same file on external storage, replacing the previous
		// recording.
		mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
	}

	/**
	 * After this, start must not be called again, since mTts is released but not cleared.
	 */
	public void destroy() {
		if (mTts != null) {
			mTts.stopSpeaking();
			mTts.destroy();
		}
	}

	/**
	 * Stops playback but keeps the synthesizer usable, so start can be called again later.
	 */
	public void stop() {
		if (mTts != null) {
			mTts.stopSpeaking();
		}
	}
}
