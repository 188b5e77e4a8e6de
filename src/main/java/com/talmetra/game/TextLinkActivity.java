/*
 * A word-ordering game: each English sentence is split into words, shuffled into a pool, and the
 * user taps words to move them into an answer row, then submits to check the order. Questions come
 * either from a serialized list in the launching intent or from an HTTP fetch parsed with Gson and
 * filtered to sentences of at least two words. Word chips are laid out only after the window first
 * gains focus, because the line-wrapping needs the container's measured width. The pool and the
 * answer share the same SortModel instances in initData and userSelectData, matched through view
 * ids. A lazily created MediaPlayer plays the English and Chinese voice clips.
 */
package com.talmetra.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norsario.scanner.model.Detail;
import com.talmetra.game.model.SortModel;
import com.talmetra.game.net.BaseHttp;
import com.talmetra.game.net.async.AsyncHttpResponseHandler;
import com.talmetra.game.utils.IlessonStringUtils;
import com.talmetra.game.utils.IlessonTextPlayer;
import com.talmetra.game.utils.ShowOnlyTextDialog;
import com.talmetra.game.utils.SoundPlayer;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.model.Hot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

public class TextLinkActivity extends Activity {
	/**
	 * Id for the managed loading dialog; the HTTP handler shows and removes it with the literal 1,
	 * which equals this value.
	 */
	private static final int DIALOG_LONDING = 1;
	private IlessonTextPlayer mIlessonTextPlayer;
	/**
	 * Both spacings are raw pixel values passed straight to setMargins.
	 */
	final int itemMargins = 10;// ITEM 之间的间隔
	final int lineMargins = 30;// 换行产生的纵向间隔
	/**
	 * Stays true until the first window focus builds the pool; loadSucess reads it to decide
	 * whether it must build the views itself.
	 */
	private boolean isFristTime = true;
	// 初始化view用的 ViewGroup、最终选择生成的句子view放的地方
	private ViewGroup mInitViewGroup = null, mUserSelectViewGroup = null;
	// 初始化布局中的数据
	private List<SortModel> initData = new ArrayList<SortModel>();
	/**
	 * Answer row in tap order; it holds the same objects as initData, not copies.
	 */
	private List<SortModel> userSelectData = new ArrayList<SortModel>();
	// 判断对错基准数据
	private String baseAnswer = "";
	private Button reTryButtonBtn, nextButtonBtn;
	private Button submitButton;
	private CheckBox mCheckPlay;
	/**
	 * Index into mList of the question being shown.
	 */
	private int currentPositon = 0;
	// 从网络上加载的题目数据
	private List<Detail> mList = new ArrayList<Detail>();
	/**
	 * anim_2 is the exit animation played on any tapped chip; animIn is played on a pool chip
	 * restored from the answer row.
	 */
	private Animation anim_2;
	private Animation animIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_link_main);
		SoundPlayer.init(this);
		mIlessonTextPlayer = new IlessonTextPlayer(this);
		mInitViewGroup = (ViewGroup) findViewById(R.id.container);
		mUserSelectViewGroup = (ViewGroup) findViewById(R.id.userSelectContainer);
		mCheckPlay = (CheckBox) findViewById(R.id.mCheckPlay);
		reTryButtonBtn = (Button) findViewById(R.id.reTryButtonBtn);
		nextButtonBtn = (Button) findViewById(R.id.nextButtonBtn);
		submitButton = (Button) findViewById(R.id.submitButton);
		addListener();
		anim_2 = AnimationUtils.loadAnimation(this, R.anim.game_zoom_exit);
		animIn = AnimationUtils.loadAnimation(this, R.anim.game_zoom_enter);
		findViewById(R.id.backClick).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextLinkActivity.this.finish();
					}
				});

		// When a list is passed in, it is used as given, with no word-count filter and no URL
		// prefix on the voice paths; otherwise the questions are fetched.
		Object obj = getIntent().getSerializableExtra("data");
		if (obj != null) {
			mList = (ArrayList<Detail>) obj;
			initOneData(currentPositon);
		} else {
			loadData();
		}

	}

	private void addListener() {
		reTryButtonBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reTryButtonBtn();
			}
		});
		nextButtonBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextClick();
			}

		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitButton();
			}

		});
		// Checking the box plays the current English voice. The completion listener unchecks the
		// box, which runs the stop/reset branch here.
		mCheckPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					playMp3(mList.get(currentPositon).getVoice_en());
				} else {
					if (player != null) {
						player.stop();
						player.reset();
					}
				}

			}

		});
	}

	private MediaPlayer player;

	/**
	 * Created lazily; onPause releases it and sets it to null, so the next play builds a fresh
	 * player.
	 */
	private void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start(); // 播放
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mCheckPlay.setChecked(false);

				}
			});
		}
	}

	/**
	 * reset puts the player back in the idle state, which setDataSource needs even if a clip is
	 * already loaded. Any exception from a bad path or state is only shown as a toast.
	 */
	private void playMp3(String path) {
		// prepareAsync 不阻塞主线程，准备好后在 onPrepared 中播放
		initPlayer();
		try {
			player.reset();
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(TextLinkActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;

	}

	public Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.progress_dialog, null);
		((TextView) v.findViewById(R.id.dialog_text)).setText("数据加载中...");
		dialog.setContentView(v);
		dialog.setCancelable(true);
		return dialog;
	}

	private String url;
	/**
	 * onStart shows the loading dialog and onFinish removes it, so the dialog spans the whole
	 * request.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(1, null);
			super.onStart();
		};

		@Override
		public void onFinish() {
			removeDialog(1);
			super.onFinish();
		};

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 response with a non-empty body is parsed; an errorCode of 1 is treated as
			// a failure.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				System.out.println("===>" + content);
				EnChapter chapter = new Gson().fromJson(content,
						EnChapter.class);
				if (chapter != null && 1 != chapter.getErrorCode()) {
					loadSucess(chapter);
				} else {
					removeDialog(1);
					Toast.makeText(TextLinkActivity.this, "加载失败！！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TextLinkActivity.this, "加载失败！！",
						Toast.LENGTH_SHORT).show();
			}

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(1);
			Toast.makeText(TextLinkActivity.this, "加载失败！！",
					Toast.LENGTH_SHORT).show();
			super.onFailure(error);
		}

	};

	private void loadData() {
		url = getIntent().getStringExtra("url");
		// Requests the intent's URL with "tp=5" swapped for "tp=1".
		BaseHttp.client().get(url.replace("tp=5", "tp=1"), handler);
	}

	/**
	 * Flattens pages, then hots, into one Detail per hot, copying each with double quotes stripped
	 * from the English text. Only sentences of two or more space-separated tokens are kept: "Good
	 * morning" is kept, "Hello" is dropped. Both voice paths then get the base prefix.
	 */
	private void loadSucess(EnChapter chapter) {
		ArrayList<EnPage> pages = chapter.getPages();
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				EnPage page = pages.get(i);
				ArrayList<Hot> hots = page.getHots();
				for (int j = 0; j < hots.size(); j++) {
					Detail d = hots.get(j).getDetail();
					Detail detail = new Detail(d.getContent_en() == null ? null : d.getContent_en().replace("\"",
							""), d.getContent_zh(), d.getVoice_en(),
							d.getVoice_zh());
					String en = detail.getContent_en();
					String base = "http://media.example";
					if (en != null && en.split(" ").length >= 2) {
						detail.setVoice_en(base + detail.getVoice_en());
						detail.setVoice_zh(base + detail.getVoice_zh());
						mList.add(detail);
					}
				}

			}
			if (mList.isEmpty()) {
				Toast.makeText(this, "无数据！", Toast.LENGTH_SHORT).show();
				return;
			}
			// If focus already came (isFristTime false), the pool is built here; otherwise
			// setUpInitViews builds it when focus arrives.
			initOneData(currentPositon);
			if (!isFristTime) {
				buildView(mInitViewGroup, initData, false);
			}
		} else {
			Toast.makeText(this, "无数据！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets the buttons and both lists, then makes one SortModel per word with id equal to its
	 * index, and shuffles the pool.
	 */
	private void initOneData(int position) {
		reTryButtonBtn.setVisibility(View.VISIBLE);
		nextButtonBtn.setVisibility(View.GONE);
		baseAnswer = "";
		userSelectData.clear();
		initData.clear();
		Detail mDetail = mList.get(position);
		if (mDetail != null) {
			String[] mStr = IlessonStringUtils.removeBlank(mDetail
					.getContent_en());
			int len = mStr.length;
			baseAnswer = "";
			Random mRandom = new Random();
			for (int i = 0; i < len; i++) {
				SortModel mSortModel = new SortModel();
				mSortModel.setId(i);
				mSortModel.setText(mStr[i]);
				baseAnswer += mStr[i].trim();
				initData.add(mSortModel);
			}
			// A shuffle may leave the words in their original order.
			Collections.shuffle(initData);
		}
		checkLastOne();
	}

	/**
	 * 判断对错
	 */
	private void judge() {
		// Joins the trimmed texts of the answer row in tap order and compares the result with
		// baseAnswer. A partial answer fails. On success, retry is swapped for next and the
		// Chinese text is shown with its voice.
		if (TextUtils.isEmpty(baseAnswer)) {
			Toast.makeText(this, "尚未排序！", Toast.LENGTH_SHORT).show();
		} else {
			if (userSelectData != null) {
				int len = userSelectData.size();
				String resultStr = "";
				for (int i = 0; i < len; i++) {
					SortModel mSortModel = userSelectData.get(i);
					resultStr += mSortModel.getText().trim();
				}
				if (resultStr.equals(baseAnswer)) {
					SoundPlayer.playsound(R.raw.get_achievement);
					reTryButtonBtn.setVisibility(View.GONE);
					nextButtonBtn.setVisibility(View.VISIBLE);
					showCHTextDialog();
				} else {
					SoundPlayer.playsound(R.raw.failure);
				}
			}
		}

	}

	private void checkLastOne() {
		// On the last question the next button reads "完成", and nextClick then finishes instead of
		// advancing.
		if (currentPositon >= (mList.size() - 1)) {
			nextButtonBtn.setText("完成");
		}
	}

	/**
	 * 从新开始
	 */
	private void reset() {
		currentPositon = 0;
		baseAnswer = "";
	}

	/**
	 * 再试一次
	 */
	private void reTry() {
		// Rebuilds the pool with a new shuffle; buildView also empties the answer row.
		baseAnswer = "";
		initOneData(currentPositon);
		buildView(mInitViewGroup, initData, false);
	}

	/**
	 * 下一题
	 */
	private void next() {
		// Stops any voice before moving on, and wraps back to the first question through reset
		// when already at the end.
		baseAnswer = "";
		if (player != null) {
			player.stop();
			mCheckPlay.setChecked(false);
		}
		if (currentPositon < (mList.size() - 1)) {
			currentPositon++;
		} else {
			reset();
		}
		initOneData(currentPositon);
		buildView(mInitViewGroup, initData, false);

	}

	/**
	 * 获取ViewGroup的size
	 * 
	 * @param hasFocus
	 */
	private void setUpInitViews(boolean hasFocus) {
		// Runs once, on the first focus gain, because before layout the container's measured width
		// is 0 and every word would wrap.
		if (hasFocus && isFristTime) {
			isFristTime = false;
			buildView(mInitViewGroup, initData, false);
		}
	}

	/** 创建view */
	private void buildView(ViewGroup mViewGroup, List<SortModel> values,
			boolean isDes) {
		// Both groups are cleared on every call, so rebuilding the pool also empties the answer
		// row; when building the answer row they are the same group.
		mViewGroup.removeAllViews();
		mUserSelectViewGroup.removeAllViews();
		final int containerWidth = mViewGroup.getMeasuredWidth()
				- mViewGroup.getPaddingRight() - mViewGroup.getPaddingLeft();
		LayoutInflater inflater = getLayoutInflater();
		Paint paint;
		paint = new Paint();
		int viewPaddingWidth = 0;
		final TextView textView = (TextView) inflater.inflate(
				R.layout.game_item_textview, null);
		// 是textviw的左右padding值; 结果化为实际像素值.并不会影响原先设定的padding的值
		viewPaddingWidth = textView.getCompoundPaddingLeft()
				+ textView.getCompoundPaddingRight();
		int remainWidth = 0;
		// TextView之间横向间隔像素
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.setMargins(0, 0, itemMargins, 0);
		// 可放下一个TextView的可用宽度
		remainWidth = containerWidth;
		// 当前文字所占宽度
		float itemWidth;
		// Uses the item layout's text size so measureText matches the rendered chip width.
		paint.setTextSize(textView.getTextSize());
		LinearLayout textContainer = new LinearLayout(this);
		textContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textContainer.setOrientation(LinearLayout.HORIZONTAL);
		mViewGroup.addView(textContainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, lineMargins, 0, 0);
		// Flow layout: with width 300 and a 120px chip, 300 > 120, so it is added and remain = 300
		// - 120 - 10 = 170. A 100px chip leaves 60. An 80px chip does not fit (60 is not > 80), so
		// it starts a new row and leaves 300 - 80 - 10 = 210.
		for (SortModel sortModel : values) {
			String value = sortModel.getText();
			itemWidth = paint.measureText(value) + viewPaddingWidth;
			if (remainWidth > itemWidth) {
				addItemView(inflater, textContainer, tvParams, sortModel, isDes);
			} else {
				// 换行, 布局中的最后一个TextView需要设置右边标记
				resetTextViewMarginsRight(textContainer);
				textContainer = new LinearLayout(this);
				textContainer.setLayoutParams(params);
				textContainer.setOrientation(LinearLayout.HORIZONTAL);
				remainWidth = containerWidth;
				addItemView(inflater, textContainer, tvParams, sortModel, isDes);
				mViewGroup.addView(textContainer);
			}
			// Adding 0.5 before the int cast rounds the float width to the nearest pixel.
			remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
		}
		// 设置最后一个TextView的右边标记,如果宽度不够换行的话，不设置布局有些问题
		resetTextViewMarginsRight(textContainer);
	}

	/** 获取 mContainer 的 宽度 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setUpInitViews(hasFocus);
	}

	/**
	 * Swaps the last chip's params for margin-free ones, so a row doesn't end with the right
	 * margin. On an empty row getChildAt(-1) returns null and nothing changes.
	 */
	private void resetTextViewMarginsRight(ViewGroup mViewGroup) {
		TextView tempTextView = (TextView) mViewGroup.getChildAt(mViewGroup
				.getChildCount() - 1);
		if (tempTextView != null) {
			// 默认reset操作: 去掉右边距
			tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The chip's view id is the word index, which lets a click find its SortModel and the matching
	 * pool chip. A pool chip (isDes false) joins the answer once, speaks its word and hides. An
	 * answer chip brings back its pool chip with animIn and leaves the answer.
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup,
			LinearLayout.LayoutParams params, final SortModel mSortModel,
			final boolean isDes) {
		TextView tvItem = (TextView) inflater.inflate(
				R.layout.game_item_textview, null);
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.game_item_text_color);
		if (csl != null) {// 设置
			tvItem.setTextColor(csl);
		}
		tvItem.setText(mSortModel.getText());
		tvItem.setId(mSortModel.getId());
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mId = v.getId();
				if (!isDes) {
					SortModel mSortModel = getSortModel(initData, mId);
					if (!userSelectData.contains(mSortModel)) {
						userSelectData.add(mSortModel);
						mIlessonTextPlayer.play(mSortModel.getText());
					}
					v.setVisibility(View.INVISIBLE);
				} else {
					SortModel mSortModel = getSortModel(userSelectData, mId);
					if (userSelectData.contains(mSortModel)) {
						View mView = mInitViewGroup.findViewById(mId);
						mView.setVisibility(View.VISIBLE);
						mView.startAnimation(animIn);
						userSelectData.remove(mSortModel);
						mIlessonTextPlayer.play(mSortModel.getText());
					}

				}
				// Both kinds of chip play the exit animation, and its end rebuilds the answer row
				// from userSelectData.
				anim_2.setAnimationListener(new MyAnimationListener(v));
				v.startAnimation(anim_2);
			}
		});

		viewGroup.addView(tvItem, params);
	}

	/**
	 * 按 id 查找列表中的 SortModel
	 * 
	 * @param mList
	 * @param idValue
	 * @return 找不到时返回 null
	 */
	private SortModel getSortModel(List<SortModel> mList, int idValue) {
		SortModel mSortModelReturn = null;
		for (SortModel mSortModel : mList) {
			int id = mSortModel.getId();
			if (id == idValue) {
				mSortModelReturn = mSortModel;
				break;
			}
		}
		return mSortModelReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the word voice player and the sentence MediaPlayer when the activity ends.
		mIlessonTextPlayer.destoryPlayer();
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	public void nextClick() {
		// On the last question this ends the activity, so next never needs to wrap here.
		if (currentPositon >= (mList.size() - 1)) {
			finish();
		} else {
			next();
		}
	}

	/**
	 * 提交答案
	 */
	public void submitButton() {
		judge();

	}

	/**
	 * 再试一次
	 */
	public void reTryButtonBtn() {
		reTry();
	}

	/**
	 * 动画监听器
	 * 
	 */
	class MyAnimationListener implements Animation.AnimationListener {
		private View mView;
		private boolean mVisible = false;

		public MyAnimationListener(View view) {
			mView = view;
		}

		public MyAnimationListener(View view, boolean v) {
			mView = view;
			this.mVisible = v;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (!mVisible) {
				mView.setVisibility(View.INVISIBLE);
			} else {
				mView.setVisibility(View.VISIBLE);
			}
			buildView(mUserSelectViewGroup, userSelectData, true);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private void showCHTextDialog() {
		// Shows the Chinese translation and plays its voice through the same player as the English
		// clip.
		Detail mDetail = mList.get(currentPositon);
		String chText = mDetail.getContent_zh();
		final String chVoice = mDetail.getVoice_zh();
		ShowOnlyTextDialog.showText(this, chText);
		playMp3(chVoice);
	}

	@Override
	protected void onPause() {
		// The player is released and nulled so playMp3 builds a new one. The checkbox is left as
		// it was.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onPause();
	}
}
