/*
 * Runs a timed word-listening quiz. Ten seconds after start it fetches the book's menu list and
 * collects the English words of the chosen menu. Each round then plays one word's audio through
 * mVoiceHelper and shows a shuffled set of choices through TrainAdapter. Handler messages drive
 * the rounds: 80 marks a right answer, 81 a wrong one, and 100 moves to the next word; 100 is also
 * posted after a timeout. Once every word has been asked, it opens ResultActivity and, when that
 * returns, either starts over or closes. mCurrentItem, mItems and mTime carry state from one round
 * to the next.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.listentrain.view.HeadView;
import net.talmetra.wordlearn.model.Menus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordTrainActivity extends ListenBaseActivity implements TextToSpeech.OnInitListener,XuebanPlayer.OnFinshListener {
	private int id;
	private int index;
	private TrainAdapter mAdapter;
	/** 地址 **/
	private String path = "http://api.booksvc.example:8080/ilesson-service/BookMenuServlet?book_id=";
	/** 相应内容缓存的Map **/
	private Map<Integer, Menus> mMenuMap;
	public List<String> mMenuWords;
	public List<String> mTrainWords;
	/**
	 * Indices of the three wrong choices from the last round. With ten or more words they are
	 * excluded from the next round, so distractors do not repeat back to back.
	 */
	private int[] mItems = new int[3];
	/**
	 * Index into mMenuWords of the next word to ask. It is advanced right after a question is set
	 * up, so it also equals the number of questions shown.
	 */
	private int mCurrentItem;
	private String mCurrentWord;
	/**
	 * Seconds spent answering, summed over rounds as mPlayTime minus the seconds left.
	 */
	private int mTime;
	/**
	 * Seconds allowed per question.
	 */
	private int mPlayTime = 10;
	public TextToSpeech mTextToSpeech;
	private XuebanPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_word);
		this.mTextToSpeech = new TextToSpeech(this, this);
		// The "index" extra is matched against menu_index in parseData to pick which menu supplies
		// the words.
		id = getIntent().getIntExtra("id", 0);
		index = getIntent().getIntExtra("index", 0);
		path += id;
		mMenuWords = new ArrayList<String>();
		mTrainWords = new ArrayList<String>();
		mMenuMap = new HashMap<Integer, Menus>();
		player = new XuebanPlayer(this);
		player.setFinshListener(this);
		mAdapter = new TrainAdapter(this, mTrainWords, mHandler);
		initWidget();
		// Dialog 1 is the loading dialog; both parseData and noData remove it.
		showDialog(1, null);
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!flag_destroyed) {
					requestMenu();				
				}
			}
		};
		// The menu request fires after ten seconds; flag_destroyed stops it if the activity was
		// destroyed before then.
		h.sendMessageDelayed(h.obtainMessage(), 10* 1000L);
	}

	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		imageView = (ImageView) findViewById(R.id.img_anim);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);
		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mHeadView.setPlayTime(mPlayTime);
		// A timeout counts as a wrong answer and resets the countdown. It then posts 100 one
		// second later to advance to the next word.
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
					@Override
					public void OnTimeOut() {
						mWrongCount++;
						mHeadView.setErrorCount(mWrongCount);
						mHeadView.setPlayTime(mPlayTime);
						mHandler.sendEmptyMessageDelayed(100, 1000);
					}
				});
	}
	private AnimationDrawable ratingAnim;
	private ImageView imageView;
	/**
	 * A level below 2 picks the good animation, above 2 the bad one, and exactly 2 the middle one;
	 * the handler passes 1 for right and 3 for wrong.
	 */
	private void startAnim(int level){
		int anim = R.anim.xueban_well;
		if (level > 2) {
			anim = R.anim.xueban_bad;
		} else if (level < 2){
			anim = R.anim.xueban_good;
		}
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(anim);
		ratingAnim = (AnimationDrawable)imageView.getDrawable();
		// The animation loops until stopAnim runs, either on message 100 or when the player
		// reports it has finished.
		ratingAnim.setOneShot(false);
		ratingAnim.start();		
	}
	private void stopAnim(){
		// Skipped when no animation has been started yet.
		if(null!=ratingAnim && imageView!=null){
			ratingAnim.stop();
			imageView.setVisibility(View.GONE);
		}
	}
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.listen_word_listenagain:
			// 重听
			mVoiceHelper
					.executeTask("http://d.booksvc.example/iphone/tch/en_book/"
							+ id + "/voice/" + mCurrentWord + ".mp3");
			break;
		}
	}
	private void requestMenu() {
		// A Volley GET that carries a "software" header. Success goes to parseData and any error
		// goes to noData.
		StringRequest menuWordRequest = new StringRequest(path,
				new Response.Listener<String>() {
					@SuppressLint("UseSparseArrays")
					@Override
					public void onResponse(String response) {
						parseData(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						noData();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("software", "ilesson-scanner");
				return headers;
			}
		};
		mQueue.add(menuWordRequest);
	}

	/**
	 * Expects an object with a "menus" array, where book_id and menu_index are ints and "word" is
	 * a string. The word string is scanned with a regex, not parsed, and every "english" value is
	 * kept in order. For example, text holding "english":"cat" and then "english":"dog" yields
	 * [cat, dog]. A repeated menu_index overwrites the earlier entry.
	 */
	private void parseData(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = (JSONArray) jsonObject.get("menus");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				int book_id = (Integer) item.get("book_id");
				int menu_id = (Integer) item.get("menu_index");
				String words = (String) item.get("word");
				Menus menu = new Menus();
				menu.setBook_id(book_id);
				menu.setMenu_index(menu_id);
				Pattern pattern = Pattern.compile("\"english\":\"(.*?)\"");
				Matcher matcher = pattern.matcher(words);
				List<String> english = new ArrayList<String>();
				while (matcher.find()) {
					english.add(matcher.group(1));
				}
				menu.setWord(english);
				mMenuMap.put(menu_id, menu);
			}
			// Each of the three empty cases shows the toast and returns before the timer starts.
			if (mMenuMap.isEmpty()) {
				// 没有数据
				noData();
				return;
			}
			Menus indexMenu = mMenuMap.get(index);
			if (indexMenu == null) {
				noData();
				return;
			}
			mMenuWords = indexMenu.getWord();
			if (mMenuWords.isEmpty()) {
				noData();
				return;
			}
			mHeadView.startTimer();
			getTrainWords();
		} catch (JSONException e) {
			// A JSON error only closes the dialog; no toast is shown.
			removeDialog(1);
			e.printStackTrace();
		}
		removeDialog(1);
	}
	private void noData() {
		Tools.showToastLong(this, "暂无数据！");
		removeDialog(1);
	}
	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		// Both answer cases end the header's current element, play a sound clip and start the
		// rating animation.
		case 80:
			mHeadView.endElement();
			// 回答正确
			player.playById(R.raw.pj1);
			startAnim(1);
			this.playRight();
			break;
		case 81:
			mHeadView.endElement();
			// 回答错
			player.playById(R.raw.pj2);
			startAnim(3);
			this.playError();
			break;
		case 100:
			// 出下一题
			this.stopAnim();
			// The header text must hold an integer of remaining seconds. For example, with 10
			// seconds allowed and 7 left, 3 is added to mTime.
			int time = Integer.valueOf(mHeadView.mTime.getText().toString());
			mTime += mPlayTime - time;
			getTrainWords();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			finish();
		} else {
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			case 101:
				// 再一次
				mRightCount = 0;
				mWrongCount = 0;
				mCurrentItem = 0;
				mTime = 0;
				mHeadView.setRightCount(0);
				mHeadView.setErrorCount(0);
				mHeadView.startElement();
				getTrainWords();
				break;
			case 102:
				// 结束
				finish();
				break;
			}
		}
	}

	private void getTrainWords() {
		if (mCurrentItem == mMenuWords.size()) {
			// Integer percent of right answers, truncated: 7 right and 3 wrong give 70. With no
			// answers, 0/0 in float is NaN, which casts to 0.
			int score = (int) ((mRightCount / ((float) mRightCount + mWrongCount)) * 100);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("train_title", "听力训练-单词");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			startActivityForResult(intent, 55);
			return;
		} else {
			// 暂停完自动计时
			mHeadView.setPlayTime(mPlayTime);
			mHeadView.startElement();
			// 出下一题
			mTrainWords.clear();
			// With four or fewer words, all of them become choices, so fewer than four can appear.
			if (mMenuWords.size() <= 4) {
				// 全部放入
				mTrainWords.addAll(mMenuWords);
			} else {
				// 放入正确的答案在第一个，然后随机取出三个错的答案
				mTrainWords.add(mMenuWords.get(mCurrentItem));
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				// Before the first round mItems holds zeros, so index 0 is excluded from the first
				// set of distractors. mItems is also not cleared on restart.
				if (mMenuWords.size() >= 10) {
					for (Integer item : mItems) {
						map.put(item, item);
					}
				}
				Random r = new Random();
				for (int i = 0; i < 3; i++) {
					while (true) {
						int ran = r.nextInt(mMenuWords.size());
						// A candidate must be unused this round and must not be the answer. If the
						// list has more than five words, it must also not sit next to the answer.
						// For example, with 6 words and the answer at 2, only 0, 4 and 5 qualify,
						// exactly three, so the loop still ends.
						if (map.get(ran) == null && ran != mCurrentItem
								&& (mMenuWords.size() <= 5
										|| (ran != (mCurrentItem + 1)
										&& ran != (mCurrentItem - 1)))) {
							mItems[i] = ran;
							map.put(ran, ran);
							break;
						}
					}
					mTrainWords.add(mMenuWords.get(mItems[i]));
				}
			}
			// The shuffle hides where the answer sits. mTrainWords is the adapter's list, so
			// notifyDataSetChanged redraws it.
			Collections.shuffle(mTrainWords);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			// The word is read before mCurrentItem is incremented, so the counter shows a 1-based
			// position.
			mCurrentWord = mMenuWords.get(mCurrentItem);
			mAdapter.setWord(mCurrentWord);
			mCurrentItem++;
			mWordCountTV.setText(mCurrentItem + "/" + mMenuWords.size());
			mVoiceHelper
			.executeTask("http://d.booksvc.example/iphone/tch/en_book/"
					+ id + "/voice/" + mCurrentWord + ".mp3");
			// Answers stay blocked until VoiceHelper's completion callback sets canTouch back to
			// true.
			TrainAdapter.canTouch = false;
		}
	}
	private boolean flag_destroyed = false;
	@Override
	protected void onDestroy() {
		// Set before super so a pending delayed request is skipped.
		flag_destroyed = true;
		super.onDestroy();
		mVoiceHelper.finish();
		this.mTextToSpeech.shutdown();
	}
	@Override
	protected void onStop() {
		super.onStop();
		this.mTextToSpeech.stop();
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			this.mTextToSpeech.setLanguage(Locale.US);
		}
	}
	
	public void speak(String word) {
		// A pitch of 0.5 lowers the voice; QUEUE_FLUSH drops any utterance still queued.
		this.mTextToSpeech.setPitch(0.5f);// 设置音调
		this.mTextToSpeech
				.speak(word, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onStartOnlineVoice() {
	}

	@Override
	public void onFinish(int index, boolean isStart) {
		this.stopAnim();
	}
}
