/*
 * Runs a sentence-listening quiz: after an 8 second delay it downloads a chapter as JSON, keeps
 * sentences with enough words and a Chinese translation, and collects their cleaned words as a
 * pool of wrong answers. Each round blanks one random word of the current sentence, plays its
 * audio and fills the shared word list shown by TrainAdapter with the answer plus up to three
 * distractors. Adapter touches, header time-outs and message 100 move the quiz forward through
 * setListData until every sentence is used, then ResultActivity gets the score and time. Its
 * result either restarts the quiz from zero or closes the screen.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.model.Detail;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.model.Hot;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.listentrain.view.HeadView;

import org.apache.http.Header;

public class SentenceTrainActivity extends ListenBaseActivity implements
		XuebanPlayer.OnFinshListener {
	/**
	 * Default only; loadData overwrites it with the "url" intent extra before any request is made.
	 */
	private String url = "http://d.training.example/s/e?id=37&cp=1&tp=1";
	private TrainAdapter mAdapter;
	private TextView mSentenceTV;
	public List<String> mTrainWords;
	public List<String> mAllWords;
	private List<Detail> mList;
	private int mCurrentItem;
	private int mTime;
	private String mCurrentWord; // 填空的词语
	/**
	 * Distractors of the previous round; they seed the exclusion map so the next round does not
	 * offer them again, and start as three nulls.
	 */
	private String[] mItems = new String[3];
	private int mPlayTime = 10;// 设置回答的时间长度
	private XuebanPlayer player;// 声音播放工具
	private ImageView imageView;
	private AnimationDrawable ratingAnim;// 正确错误提示动画

	/**
	 * 加载网络数据
	 */

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(1, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(1);

			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 response with a non-empty body is parsed; anything else ends in
			// showError.
			if (statusCode == 200 && content != null && !("").equals(content)) {
				Gson g = new Gson();
				EnChapter chapter = g.fromJson(content, EnChapter.class);
				// An error code of 1 in the parsed chapter counts as a failure just like a null
				// chapter.
				if (chapter != null && 1 != chapter.getErrorCode()) {
					loadSucess(chapter);
				} else {
					removeDialog(1);
					showError();
				}
			} else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(1);
			showError();
			super.onFailure(error);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_sentence);
		mAllWords = new ArrayList<String>();
		mTrainWords = new ArrayList<String>();
		mAdapter = new TrainAdapter(this, mTrainWords, mHandler);
		initWidget();
		player = new XuebanPlayer(this);
		player.setFinshListener(this);
		showDialog(1, null);

		// 延迟加载数据
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!flag_destroyed)
					loadData();
			}
		};
		// The data request is sent 8 seconds after creation and skipped if the activity has been
		// destroyed by then.
		Message msg = h.obtainMessage();
		h.sendMessageDelayed(msg, 8000);

	}

	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		mSentenceTV = (TextView) findViewById(R.id.listen_sentence_tv);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);

		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mHeadView.setPlayTime(mPlayTime + 2);// 实际每句准备时间多2秒.
		mVoiceHelper.setHeadView(mHeadView);
		imageView = (ImageView) findViewById(R.id.img_anim);
		// A time-out counts as a wrong answer and moves to the next sentence one second later
		// through message 100.
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
			@Override
			public void OnTimeOut() {
				mWrongCount++;
				mHeadView.setErrorCount(mWrongCount);
				mHandler.sendEmptyMessageDelayed(100, 1000);
				mHeadView.endElement();
			}
		});
	}

	/**
	 * Level 1 plays the good animation, 3 the bad one, and exactly 2 the middle one.
	 */
	private void startAnim(int level) {
		int resId = R.anim.xueban_well;
		if (level > 2) {
			resId = R.anim.xueban_bad;
		} else if (level < 2) {
			resId = R.anim.xueban_good;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(resId);
		ratingAnim = (AnimationDrawable) imageView.getDrawable();
		ratingAnim.setOneShot(false);
		ratingAnim.start();
	}

	private void stopAnim() {
		if (ratingAnim != null && imageView != null) {
			ratingAnim.stop();
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * UI 事件
	 */
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.listen_word_listenagain:
			// mCurrentItem was already advanced past the sentence on screen, so index mCurrentItem
			// - 1 replays that sentence.
			if (TrainAdapter.canTouch) {
				listen_again = true;
				playVoice(mList.get(mCurrentItem - 1).getVoice_en());
			} else {
				Tools.showToastLong(this, "正在播放中！");
			}
			break;
		}
	}

	private void loadData() {
		Intent it = getIntent();
		url = it.getStringExtra("url");
		// Any "tp=6" in the passed URL is turned into "tp=1" before the request.
		BaseHttp.client().get(url.replace("tp=6", "tp=1"), handler);
	}

	private void showError() {
		// The failure toast only appears while no sentence has been loaded yet.
		if (mList == null || mList.size() == 0) {
			Tools.showToastLong(this, "加载失败！");
		}
	}

	@SuppressLint("DefaultLocale")
	private void loadSucess(EnChapter chapter) {
		ArrayList<EnPage> pages = chapter.getPages();
		mList = new ArrayList<Detail>();
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				EnPage page = pages.get(i);
				ArrayList<Hot> hots = page.getHots();
				for (int j = 0; j < hots.size(); j++) {

					Detail d = hots.get(j).getDetail();
					if (d.getContent_en() == null) {
						continue;
					}
					Detail tmp = new Detail(d.getContent_en().replace("\"", ""),
							d.getContent_zh(), d.getVoice_en(), d.getVoice_zh());
					String str = tmp.getContent_en();
					// A sentence longer than 80 characters ends the loop over this page's hots, so
					// the rest of that page is skipped too.
					if(str.length()>80){
						break;
					}
					String pre = "http://d.training.example";

					String[] array = str.split(" ");
					// A sentence is kept only if it splits into more than two space-separated
					// tokens and has a non-blank Chinese text.
					if (str != null && array.length > 2
							&& !TextUtils.isEmpty(tmp.getContent_zh().trim())) {
						for (String word : array) {
							if (!TextUtils.isEmpty(word.trim())) {
								boolean digtal = checkDigtal(word);
								// Pure digit tokens and one-character tokens stay out of the
								// distractor pool; kept words are lowercased and stripped of
								// punctuation.
								if (!digtal && word.length() > 1) {
									word=word.toLowerCase();
									mAllWords.add(clearMark(word));
								}
							}
						}
						// Voice paths in the data are relative and get the host prefix here.
						tmp.setVoice_en(pre + tmp.getVoice_en());
						mList.add(tmp);
					}

				}

			}
			if (mList.size() == 0) {
				showError();
			} else {
				setListData();
			}
		} else {
			showError();
		}

	}

	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		case TrainAdapter.WORD_TRAIN_RIGHT:
			playRight();
			player.playById(R.raw.pj1);
			startAnim(1);
			mHeadView.endElement();
			break;
		case TrainAdapter.WORD_TRAIN_WRONG:
			playError();
			player.playById(R.raw.pj2);
			startAnim(3);
			mHeadView.endElement();
			break;
		// Advances to the next sentence, or defers that until onStart when the activity is
		// stopped.
		case 100:
			stopAnim();
			if (!stop) {
				mPlayTime = 10;
				// The header shows the seconds left, so with 10 allowed and "4" shown, 6 seconds
				// are added to mTime.
				int time = Integer.valueOf(mHeadView.mTime.getText().toString());
				mTime += mPlayTime - time;
				setListData();
				mHeadView.setPlayTime(mPlayTime);
			} else {
				pendingNext = true;
			}
			break;
		case 2:
			String voiceUrl = (String) msg.obj;
			mVoiceHelper.executeTask((String) voiceUrl);
			removeDialog(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing result intent closes the quiz.
		if (data == null) {
			finish();
			return;
		}
		int result = data.getIntExtra("result_data", 0);
		switch (result) {
		// 101 resets counts, time and position and starts again from the first sentence; 102
		// closes the screen.
		case 101:
			mRightCount = 0;
			mWrongCount = 0;
			mCurrentItem = 0;
			mTime = 0;
			mHeadView.setRightCount(0);
			mHeadView.setErrorCount(0);
			setListData();
			train_again = true;
			break;
		case 102:
			finish();
			break;
		}
	}

	private void setListData() {
		// All sentences are done; for example 7 right and 3 wrong give (int)(7 / 10 * 100) = 70.
		if (mCurrentItem == mList.size()) {

			// 得到分数
			int score = (int) ((float) mRightCount
					/ ((float)( mRightCount + mWrongCount)) * 100);

			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "听力训练-句子");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			startActivityForResult(intent, 55);
		} else {
			// The first sentence keeps the 12 seconds set in initWidget; later ones get mPlayTime.
			if (mCurrentItem > 0) {
				mHeadView.setPlayTime(mPlayTime);
			}
			listen_again = false;
			Detail d = mList.get(mCurrentItem);
			String senTenceEN = d.getContent_en();
			int position = 0;
			String[] array = senTenceEN.split(" ");
			Random r = new Random();
			// Random tokens are drawn until one is non-empty after punctuation removal.
			do {
				position = r.nextInt(array.length);
				mCurrentWord = clearMark(array[position]);
			} while (TextUtils.isEmpty(mCurrentWord.trim()));
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < array.length; i++) {
				if (i == position) {
					String word = array[i];
					// Only the word part of the token is blanked, so "world," with answer "world"
					// shows as "____,".
					String replaceWord = word.replace(mCurrentWord, "____");
					buffer.append(replaceWord);
				} else {
					buffer.append(array[i]);
				}
				if (i != array.length - 1) {
					buffer.append(" ");
				}

			}
			// 判断是否是大写
			boolean shouldUp = Character.isUpperCase(mCurrentWord.charAt(0));
			// 随机取出三个不是正确答案的数据
			mTrainWords.clear();
			mTrainWords.add(mCurrentWord);
			// The exclusion map holds the previous round's distractors plus each one chosen now,
			// so no word appears twice.
			Map<String, String> map = new HashMap<String, String>();
			for (String str : mItems) {
				map.put(str, str);
			}
			for (int i = 0; i < 3; i++) {
				// Without this check the loop below could never end once the pool runs out, so
				// fewer than three distractors can be offered.
				if (!hasChoiceLeft(map)) {
					break;
				}
				while (true) {
					int p = r.nextInt(mAllWords.size());
					String str = mAllWords.get(p);
					if (!TextUtils.isEmpty(str.trim()) && map.get(str) == null) {
						// Words equal to the answer ignoring case are rejected so no distractor
						// matches it.
						if (!str.toLowerCase().equals(mCurrentWord.toLowerCase())) {
							
							mItems[i] = str;
							map.put(str, str);
							// Distractors get the answer's leading capital so letter case does not
							// give away the right choice.
							if (shouldUp) {
								str = toUp(str);
							}
							mTrainWords.add(str);
							break;
						}
					}
				}
			}
			Collections.shuffle(mTrainWords);

			mSentenceTV.setText(buffer.toString());
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setWord(mCurrentWord);
			TrainAdapter.canTouch = false;
			playVoice(mList.get(mCurrentItem).getVoice_en());
			// The counter is advanced after the sentence starts playing, so it reads as the
			// one-based number shown in "n/total".
			mCurrentItem++;
			mWordCountTV.setText(mCurrentItem + "/" + mList.size());
		}
	}

	/**
	 * 实现字符过滤后的获取
	 */
	private String clearMark(String content) {
		// Strips listed ASCII and full-width punctuation, for example "hello!" becomes "hello".
		String regEx = "[`~!@#$%^&*()+=|{}:;,\\[\\].<>/?~！@#￥%……&;*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		String newStr = p.matcher(content).replaceAll("").trim();
		return newStr;
	}

	/**
	 * True if at least one pool word is non-blank, unused in the map and different from the answer
	 * ignoring case.
	 */
	private boolean hasChoiceLeft(Map<String, String> map) {
		for (String str : mAllWords) {
			if (!TextUtils.isEmpty(str.trim()) && map.get(str) == null
					&& !str.toLowerCase().equals(mCurrentWord.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean checkDigtal(String word) {
		// The whole word must consist of digits, so "2015" matches and "a1" does not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher m = pattern.matcher(word);

		return m.matches();
	}

	@Override
	public void onFinish(int position, boolean flag_voicemarked) {

	}

	private boolean stop = false;
	private boolean pendingNext = false;
	private boolean flag_destroyed = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Tells message 100 to park the next round in pendingNext instead of showing it in the
		// background.
		stop = true;
		mVoiceHelper.pause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		stop = false;
		// Resumes a round change that arrived while the activity was stopped.
		if (pendingNext) {
			pendingNext = false;
			mHandler.sendEmptyMessage(100);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a restart from the result screen the old voice is not replayed.
		if (!train_again) {
			mVoiceHelper.rePlay();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag_destroyed = true;
		mVoiceHelper.finish();
	}

	@Override
	public void onStartOnlineVoice() {

	}
	/**
	 * Upper-cases only the first character, so "apple" becomes "Apple".
	 */
	private String toUp(String str){
		String First=str.substring(0,1).toUpperCase();
		String subStr=str.substring(1,str.length());
		return First +subStr;
	}
}
