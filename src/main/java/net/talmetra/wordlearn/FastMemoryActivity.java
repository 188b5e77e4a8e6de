/*
 * A pair-matching memory game. It downloads a book's menu list, takes the entry whose menu_index
 * equals the "index" extra, and pulls its English words out with a regex. The words are split into
 * groups of up to six. Each group is placed twice, shuffled, into a grid driven by
 * FastMemoryAdapter, which shares this class's word list and colour map. A chronometer counts down
 * a memorising phase and then switches the adapter into guessing. The adapter reports each pair
 * through mHandler; after the last group, the score and total time go to a result screen.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talmetra.game.utils.SoundPlayer;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talmetra.wordlearn.model.Menus;
import net.talmetra.wordlearn.util.Anim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastMemoryActivity extends Activity {

	/**
	 * Milliseconds before the delayed REFRESH or NEXT message is handled.
	 */
	private final static int REFRESH_DELAY_TIME = 500;

	/**
	 * REFRESH and NEXT go through the same handler as the adapter's SELECT_* codes (0 to 2), so
	 * they must not reuse those values.
	 */
	private static final int REFRESH = 5;

	private static final int NEXT = 7;

	public final static int DIALOG_LONDING = 1;

	private GridView mGridView;

	private int mRightCount, mWrongCount;

	private int mCurrentIndex;

	private int mTime = 0;

	private TextView mIndexTV;

	/**
	 * Each entry is one round of at most six words, a subList view of the parsed menu.
	 */
	public List<List<String>> mAllWords;

	/**
	 * The exact list object the adapter reads; setData refills it in place, so it must never be
	 * reassigned.
	 */
	public List<String> mTrainWords;

	public List<String> mData;

	/**
	 * Maps each word of the round to its 0-based slot, which the adapter uses to index its six
	 * backgrounds.
	 */
	private Map<String, Integer> mColors;

	/**
	 * The book id from the intent is appended in onCreate.
	 */
	private String path = "http://api.vendor.example:8080/word-service/BookMenuServlet?book_id=";
	private Map<Integer, Menus> mMenuMap;
	private int index;
	private int id;
	private FastMemoryAdapter mAdapter;

	private RequestQueue mRequestQueue;

	private Chronometer mTimer;

	private int mSecond;

    public Animation animation;

    public LayoutAnimationController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastmemory_main);
		// Both extras fall back to 1 when absent.
		id = getIntent().getIntExtra("id", 1);
		index = getIntent().getIntExtra("index", 1);
		path = path + id;

		mAllWords = new ArrayList<List<String>>();
		mTrainWords = new ArrayList<String>();
		mData = new ArrayList<String>();
		mColors = new HashMap<String, Integer>();
		mMenuMap = new HashMap<Integer, Menus>();
		// The adapter keeps these references, so later clear/addAll calls are what it sees.
		mAdapter = new FastMemoryAdapter(this, mColors, mTrainWords, mHandler);
		initWidget();
		// The loading dialog stays up until parseData or the error listener removes it.
		showDialog(DIALOG_LONDING, null);
		requestMenu();

        animation = new ScaleAnimation(0f, 1f, 0.1f, 1f);
        animation.setDuration(100);
        controller = new LayoutAnimationController(animation,1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
	}

	public void initWidget() {
		mGridView = (GridView) findViewById(R.id.fastmemory_grid);
		mIndexTV = (TextView) findViewById(R.id.fastmemory_index);
		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.fastmemory_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		mTimer = (Chronometer) findViewById(R.id.fastmemory_chronometer);
		mTimer.setText("");
		mTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// mSecond starts at the tile count and keeps decreasing past zero, so the absolute
				// value counts down to 0 and then up again. With 12 tiles the display runs 12…1,
				// 0, 1, 2, and so on; the second half is the guessing time.
				int time = Math.abs(mSecond);
				String str = time + "";
				if (str.length() == 3) {
					mTimer.setTextSize(25);
				} else if (str.length() >= 4) {
					mTimer.setTextSize(15);
				}
				// Hitting 0 is what flips every tile face down and starts accepting guesses.
				if (time == 0) {
					mAdapter.guess = true;
					mAdapter.startgame = true;
					mAdapter.notifyDataSetChanged();
				}
				chronometer.setText(time + "");
				mSecond--;
			}

		});
	}

	private void playComplete() {
		// Percent of pair attempts that matched, truncated. Example: 3 right and 1 wrong give
		// 3/4*100 = 75.
		int score = (int) (mRightCount / ((float) mRightCount + mWrongCount) * 100);
		Intent intent = new Intent(this, com.teldalor.singlechoice.ResultActivity.class);
		intent.putExtra("train_title", "速记达人");
		intent.putExtra("train_score", score);
		intent.putExtra("train_time", mTime);
		intent.putExtra("color", "#16C1A2");
		startActivityForResult(intent, 55);
	}

	private void setData() {
		// mCurrentIndex has passed the last round, so the game is over.
		if (mCurrentIndex == mAllWords.size()) {
			playComplete();
		} else {
			List<String> word = mAllWords.get(mCurrentIndex);
			mColors.clear();
			mData.clear();
			mTrainWords.clear();
			for (int i = 0; i < word.size(); i++) {
				// The first word gets colour slot 0 and the sixth gets slot 5.
				mColors.put(word.get(i), i);
			}
			mData.addAll(word);
			// Adding the round twice creates the pairs, so 6 words become 12 tiles.
			mTrainWords.addAll(word);
			mTrainWords.addAll(word);
			Collections.shuffle(mTrainWords);
			// Must follow the refill so the adapter has a hidden flag for every new position.
			mAdapter.initFlags();
			mAdapter.guess = false;
			mGridView.setLayoutAnimation(new Anim().getController(100));
			mAdapter.notifyDataSetChanged();
			// Memorising time in seconds equals the number of tiles.
			mSecond = mTrainWords.size();
			mTimer.start();
			// Incremented after use, so the label reads "1/3" for the first of three rounds.
			mCurrentIndex++;
			mIndexTV.setText(mCurrentIndex + "/" + mAllWords.size());
		}
	}

	private void noData() {
		Tools.showToastLong(this, "暂无数据！");
		removeDialog(DIALOG_LONDING);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any report from the adapter, or a delayed self-message, clears startgame.
			mAdapter.startgame = false;
			switch (msg.what) {
			case FastMemoryAdapter.SELECT_RIGHT:// 选择正确
				playRight();
				break;
			case FastMemoryAdapter.SELECT_ERROR:// 选择错误
				playError();
				break;
			case FastMemoryAdapter.SELECT_COMPLETE:// 全部选择完成
				SoundPlayer.playsound(R.raw.get_achievement);
				mAdapter.notifyDataSetChanged();
                // Because the chronometer text counts up after zero, it now holds the seconds
                // spent guessing this round; these add up in mTime.
                int time0 = Math.abs(Integer.valueOf(mTimer.getText()
                        .toString()));
                mTime = mTime + time0;
				// Waits briefly so the last pair is visible before the next round loads.
				mHandler.sendEmptyMessageDelayed(NEXT, REFRESH_DELAY_TIME);
				break;
            case REFRESH:
                mAdapter.notifyDataSetChanged();
                break;
            case NEXT:
                setData();
                break;
			}
		};
	};

	/**
	 * 创建一个简单的加载对话框
	 */
	public Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View contentView = getLayoutInflater().inflate(
				com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView tv = (TextView) contentView.findViewById(com.talmetra.diandu.R.id.dialog_text);
		tv.setText("正在加载...");
		dialog.setContentView(contentView);
		 return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result Intent (for example when the result screen is simply closed), this screen
		// closes too.
		if (data == null) {
			finish();
		} else {
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			// Restart keeps the downloaded rounds and replays them from the first.
			case 101:// 重新开始
				mCurrentIndex = 0;
				mRightCount = 0;
				mWrongCount = 0;
				mTime = 0;
				setData();
				break;
			case 102:// 退出
				finish();
				break;
			default:
				break;
			}
		}

	}

	private void requestMenu() {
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
						removeDialog(DIALOG_LONDING);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Sent with every menu request.
				headers.put("software", "ilesson-scanner");
				return headers;
			}
		};
		// Created once and reused; onDestroy stops it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		mRequestQueue.add(menuWordRequest);
	}

	private void parseData(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);

			JSONArray array = (JSONArray) jsonObject.get("menus");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// The casts require book_id and menu_index to be JSON integers and word to be a
				// string; any other type throws ClassCastException, which is not caught here.
				int bookid = (Integer) object.get("book_id");
				int pageindex = (Integer) object.get("menu_index");
				String word1 = (String) object.get("word");
				Menus menu = new Menus();
				menu.setBook_id(bookid);
				menu.setMenu_index(pageindex);

				// word holds JSON-like text; each non-greedy match captures the value of one
				// "english" key, in order of appearance.
				Pattern p = Pattern.compile("\"english\":\"(.*?)\"");
				Matcher m = p.matcher(word1);
				List<String> list = new ArrayList<String>();
				while (m.find()) {
					list.add(m.group(1));
				}
				menu.setWord(list);
				// Keyed by menu_index, so a later entry with the same index replaces an earlier
				// one.
				mMenuMap.put(pageindex, menu);
			}
			if (mMenuMap.isEmpty()) {
				noData();
				return;
			}
			Menus menu = mMenuMap.get(index);
			if (menu == null) {
				noData();
				return;
			}
			List<String> data = menu.getWord();
			if (data.isEmpty()) {
				noData();
				return;
			}
			int page = data.size();
			int count = 0;
			// Rounds up to whole groups of six. Example: 14 words give 3 rounds, [0,6), [6,12) and
			// [12,14).
			if (page % 6 == 0) {
				count = page / 6;
			} else {
				count = (page / 6) + 1;
			}
			for (int i = 0; i < count; i++) {
				if (i < count - 1) {
					mAllWords.add(data.subList(i * 6, (i + 1) * 6));
				} else {
					mAllWords.add(data.subList(i * 6, data.size()));
				}
			}
			setData();
		} catch (JSONException e) {
			noData();
			e.printStackTrace();
		}

		// Runs on success and on JSON failure alike.
		removeDialog(DIALOG_LONDING);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			// 没有定义的dialog id，调用父类方法
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	
	/**
	 * 播放正确提示音
	 */
	public void playRight() {
		SoundPlayer.playsound(R.raw.get_achievement);
		mRightCount++;
		// Re-enables touches that the adapter turned off after the pair; the delayed REFRESH
		// redraws, so a mismatched pair turns back face down.
		mAdapter.guess = true;
		mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_DELAY_TIME);
	}

	/**
	 * 播放错误提示音
	 */
	public void playError() {
		SoundPlayer.playsound(R.raw.failure);
		mWrongCount++;
		mAdapter.guess = true;
		mHandler.sendEmptyMessageDelayed(REFRESH, REFRESH_DELAY_TIME);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The sound pool lives only between start and stop, so sounds play only while the screen
		// is visible.
		SoundPlayer.init(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SoundPlayer.Releasesoundplayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending network work so no response reaches a destroyed activity.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
}
