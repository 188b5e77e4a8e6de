/*
 * Runs a multiple-choice quiz, one question at a time, over the exercise list held by the host
 * activity's SpeedBookUnit. loadExcise resets the counters and shows the first question, and
 * doExcise fills the title and up to four option rows. A tap goes through onClick to rightOrTrue,
 * which scores it and adds a red or dark star. After a 500 ms pause, showNextExcise either slides
 * in the next question or shows the summary. These steps read and update exciseCount,
 * currentExcise, rightCount and rignthItem in that order.
 */
package com.talmetra.reader.client.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetra.reader.client.FastReaderQRMainActivity;
import com.talmetra.reader.client.R;
import com.talmetra.reader.client.module.ExciseModel;
import com.talmetra.reader.client.module.SpeedBookUnit;
import com.talmetra.reader.client.tools.AnimationController;
import com.talmetra.arena.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QRExciseFragment extends Fragment implements View.OnClickListener {

	private int exciseCount = 0;
	private int currentExcise = 0;
	private int rightCount = 0;
	public static final String ILESSON_LOAD_EXCISE = "ILESSON_LOAD_EXCISE";
	private View mRoowView;
	private TextView questionTitle;
	private LinearLayout itemContainer;
	private LayoutInflater mLayoutInflater;
	private ExciseModel mExciseModel;
	private View rignthItem;
	private LinearLayout exciseAnimationLayout;
	private AnimationController animationController;
	private FastReaderQRMainActivity mainActivity;
	private List<ExciseModel> mExcises;
	/**
	 * Passed only to slideFadeIn in showNextExcise; all its callbacks are empty, so no step waits
	 * for the animation to finish.
	 */
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation paramAnimation) {

		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {

		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {

		}
	};

	private LinearLayout endLayout;// 结束图片和文字
	private ImageView endImage;// 结束图片
	private TextView endText;// 显示结果
	private LinearLayout showCurrent;
	private View conver;

	/**
	 * Indexed by an option's 0-based position in doExcise; at most four options are built, so the
	 * index stays in range.
	 */
	private int[] answerICon = { R.drawable.fast_reader_arena_radio_button_a,
			R.drawable.fast_reader_radio_button_b,
			R.drawable.fast_reader_radio_button_c,
			R.drawable.fast_reader_radio_button_d };
	/**
	 * Indexed by the correct option's id minus one to name its letter in the wrong-answer toast.
	 */
	private String[] aText = { "A", "B", "C", "D" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// The root is inflated once and kept, so later calls reuse it and the child views already
		// found here.
		if (mRoowView == null) {
			mRoowView = inflater.inflate(R.layout.fast_excise_layout, container, false);
			exciseAnimationLayout = (LinearLayout) mRoowView.findViewById(R.id.exciseAnimationLayout);
			questionTitle = (TextView) mRoowView.findViewById(R.id.questionTitle);

			endText = (TextView) mRoowView.findViewById(R.id.endText);
			endImage = (ImageView) mRoowView.findViewById(R.id.endImage);
			endLayout = (LinearLayout) mRoowView.findViewById(R.id.endLayout);
			showCurrent = (LinearLayout) mRoowView.findViewById(R.id.showCurrent);
			itemContainer = (LinearLayout) mRoowView.findViewById(R.id.itemContainer);
			conver = mRoowView.findViewById(R.id.conver);
			// Returning true swallows every touch while conver is visible, so no second option can
			// be tapped between an answer and the next question.
			conver.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		// A kept root may still sit in the container of an earlier view; a view can have only one
		// parent, so it is detached before being returned.
		if (mRoowView != null) {
			ViewGroup parent = (ViewGroup) mRoowView.getParent();
			if (parent != null) {
				parent.removeView(mRoowView);
			}
		}

		return mRoowView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// preInit must run first because showNextExcise uses the animation controller it creates.
		preInit();
		loadExcise();
	}

	private void insertStar(boolean tag) {
		ImageView im = new ImageView(mainActivity);
		if (tag) {
			im.setImageResource(R.drawable.fast_reader_star_red);
		} else {
			im.setImageResource(R.drawable.fast_book_star_dark);
		}
		showCurrent.addView(im);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FastReaderQRMainActivity; any other activity makes this cast throw.
		mainActivity = (FastReaderQRMainActivity) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	void preInit() {
		animationController = new AnimationController();
	}

	public void loadExcise() {
		SpeedBookUnit mSpeedBookUnit = mainActivity.getmSpeedBookUnit();
		// With no unit nothing happens; with a missing or empty list only a toast appears and the
		// views are left as they were.
		if (mSpeedBookUnit != null) {
			mExcises = mSpeedBookUnit.getExciseList().getList();
			if (mExcises == null || mExcises.size() <= 0) {
				Toast.makeText(mainActivity, "暂无题目", Toast.LENGTH_SHORT).show();
			} else {
				// reset zeroes exciseCount, so the count is set after it; currentExcise is then 0,
				// so the first question is shown.
				reset();
				exciseCount = mExcises.size();
				doExcise(currentExcise);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void rightOrTrue(int click) {
		// click is the tapped view's id, the option's 1-based position among the non-empty
		// options, so getiAnswer is compared in that same numbering.
		if (mExciseModel.getiAnswer() == click) {
			rightCount++;
			insertStar(true);
		} else {
			if (rignthItem != null) {
				// Example: a correct answer of 3 gives id 3, and aText[2] is "C".
				int right = rignthItem.getId();
				String answerText = aText[right - 1];
				Animation shake = AnimationUtils.loadAnimation(mainActivity, R.anim.fast_reader_shake);
				rignthItem.startAnimation(shake);
				ToastUtil.showShort(mainActivity, "正确答案是： " + answerText);
			}
			insertStar(false);
		}
		// conver stays visible until the next question is shown; after the last question it is not
		// hidden again.
		conver.setVisibility(View.VISIBLE);
		delay();
	}

	private void delay() {
		// The Handler binds to the calling thread's looper, the main thread for a click, so
		// showNextExcise runs there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showNextExcise();
			}
		}, 500);
	}

	private void showNextExcise() {
		// Example with 3 questions: after answering index 0 or 1 it moves on; after index 2 it
		// shows the summary.
		if (currentExcise < (exciseCount - 1)) {
			conver.setVisibility(View.GONE);
			currentExcise++;
			animationController.slideFadeIn(exciseAnimationLayout, 600, 0, mAnimationListener);
			doExcise(currentExcise);
		} else {
			// Incrementing here makes the title read 3/3 for three questions when the summary
			// appears.
			currentExcise++;
			setTitle();
			// The right-role image is shown only when every question was answered correctly.
			if (rightCount == exciseCount) {
				endImage.setImageResource(R.drawable.fast_reader_user_right_role);
			} else {
				endImage.setImageResource(R.drawable.fast_reader_user_wrong_role);
			}
			endLayout.setVisibility(View.VISIBLE);
			endText.setText(Html.fromHtml("答题   <font color=red> " + exciseCount + "</font> 道，"
					+ "正确<font color=red> " + rightCount + "</font> 道"));
		}
	}

	private void reset() {
		conver.setVisibility(View.GONE);
		this.endLayout.setVisibility(View.GONE);
		this.exciseCount = 0;
		this.currentExcise = 0;
		this.rightCount = 0;
		showCurrent.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setTitle() {
		// While the fragment is not resumed this call changes nothing.
		if (this.isResumed()) {
			if (this.exciseCount == 0) {
				mainActivity.setTitleText("题目训练");
			} else {
				// currentExcise is zero-based, so the first question shows 0/N and N/N appears
				// only after the last answer.
				mainActivity.setTitleText(this.currentExcise + "/" + this.exciseCount);
			}
		}
	}

	private void doExcise(int position) {
		setTitle();
		mExciseModel = mExcises.get(position);
		this.questionTitle.setText(Html.fromHtml(mExciseModel.getItemTitle()));
		List<String> itemList = new ArrayList<String>();
		String item1Text = mExciseModel.getItem1();
		String item2Text = mExciseModel.getItem2();
		String item3Text = mExciseModel.getItem3();
		String item4Text = mExciseModel.getItem4();
		// Null or empty options are skipped and later ones move up: with item2 empty, item3
		// becomes option 2, with id 2 and the B icon.
		if (item1Text != null && !item1Text.equals("")) {
			itemList.add(item1Text);
		}
		if (item2Text != null && !item2Text.equals("")) {
			itemList.add(item2Text);
		}
		if (item3Text != null && !item3Text.equals("")) {
			itemList.add(item3Text);
		}
		if (item4Text != null && !item4Text.equals("")) {
			itemList.add(item4Text);
		}
		itemContainer.removeAllViews();
		// Cleared so that no view of the previous question stays marked correct; it stays null if
		// the answer matches no built option, and then a wrong tap shows no shake or toast.
		rignthItem = null;
		int size = itemList.size();
		int rightAnswer = mExciseModel.getiAnswer();
		for (int i = 0; i < size; i++) {
			String title = itemList.get(i);
			View item = mLayoutInflater.inflate(R.layout.fast_excise_item, null);
			item.setOnClickListener(this);
			// Ids run from 1 to size, and onClick passes the id on as the chosen answer.
			int setId = i + 1;
			item.setId(setId);
			if (rightAnswer == setId) {
				rignthItem = item;
			}
			ImageView iv = (ImageView) item.findViewById(R.id.itemAnswerTag);
			iv.setImageResource(answerICon[i]);
			TextView textView = (TextView) item.findViewById(R.id.itemText);
			textView.setText(title);
			TextView tv = new TextView(this.getActivity());
			tv.setId(i + 1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 30, 0, 0);
			item.setLayoutParams(lp);
			itemContainer.addView(item);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tapped row is highlighted before scoring; the rows are rebuilt for the next
		// question.
		TextView chcekedText = (TextView) v.findViewById(R.id.itemText);
		chcekedText.setTextColor(Color.WHITE);
		v.setBackgroundResource(R.color.radio_button_checked);
		rightOrTrue(id);

	}
}
