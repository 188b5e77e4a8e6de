/*
 * Runs a multiple-choice quiz for the unit currently selected in the host activity. A local
 * broadcast with ILESSON_LOAD_EXCISE calls loadExcise, which requests page 1 of that unit's
 * questions; the response handler resets progress and renders the first question through doExcise.
 * Each option tap goes to rightOrTrue, which adds a red or dark star, shows the touch-swallowing
 * overlay, and after 500 ms lets showNextExcise render the next question or the summary. Those
 * steps share mExcises, currentExcise, exciseCount, rightCount and rignthItem.
 */
package com.talmetra.reader.client.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

import com.talmetra.reader.client.FastReaderMainActivity;
import com.talmetra.reader.client.R;
import com.talmetra.reader.client.controller.ReaderController;
import com.talmetra.reader.client.json.JsonParser;
import com.talmetra.reader.client.module.ExciseModel;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBookUnit;
import com.talmetra.reader.client.net.AsyncHttpResponseHandler;
import com.talmetra.reader.client.tools.AnimationController;
import com.talmetra.arena.tools.ClassUtils;
import com.talmetra.arena.tools.ToastUtil;
import com.talmetra.reader.client.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ExciseFragment extends Fragment implements View.OnClickListener{
	private LinearLayout exciseAnimationLayout;
	private FastReaderMainActivity mainActivity;
	private TextView questionTitle;
	private LinearLayout itemContainer;
	private LayoutInflater mLayoutInflater;
	private View mRoowView;
	private List<ExciseModel> mExcises;
	
	/**
	 * exciseCount is the number of loaded questions and currentExcise is the zero-based index
	 * being shown; after the last answer currentExcise is advanced once more, so it then equals
	 * exciseCount.
	 */
	private int exciseCount = 0;
	private int currentExcise = 0;
	private ExciseModel mExciseModel;
	
	private LinearLayout endLayout;
	private TextView endText;
	private ImageView endImage;
	
	private LinearLayout showCurrent;
	
	private static final int DEFAULT_PAGE_NO = 1;
	private static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * -1 means no unit has been requested yet; loadExcise compares against this to skip repeat
	 * requests for the same unit.
	 */
	private int currentUnitId = -1;
	
	/**
	 * soleCode is derived from the activity class so that each showLoading here is matched by a
	 * hideLoading with the same key; a failure only hides the indicator and leaves the current
	 * quiz untouched.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		final long soleCode = ClassUtils.getSoleCode(FastReaderMainActivity.class);
		@Override
        public void onFailure(Throwable error, String content) {
			LoadingView.hideLoading(soleCode);
        }
        
		@Override
		public void onStart() {
			LoadingView.showLoading(mainActivity,soleCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			LoadingView.hideLoading(soleCode);
			if(statusCode==200){
				PageModel<ExciseModel> mData = JsonParser.parseBookExcises(content);
				if(mData!=null){
					mExcises = mData.getList();
					if(mExcises!=null && mExcises.size()>0){
						// reset() zeroes exciseCount, so the count has to be assigned after it;
						// currentExcise is then 0 and the quiz restarts at the first question.
						reset();
						exciseCount = mExcises.size();
						doExcise(currentExcise);
					}else{
						// A null or empty list keeps the old state and only shows a short toast
						// saying there are no questions.
						Toast.makeText(mainActivity, "暂无题目", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	private AnimationController animationController;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// The root view is inflated once and reused when the fragment's view is recreated, so
		// widget references and quiz progress survive.
		if(mRoowView==null){
			mRoowView = inflater.inflate(R.layout.fast_excise_layout, container,false);
			exciseAnimationLayout = (LinearLayout)mRoowView.findViewById(R.id.exciseAnimationLayout);
			questionTitle = (TextView)mRoowView.findViewById(R.id.questionTitle);
			endText = (TextView)mRoowView.findViewById(R.id.endText);
			endImage = (ImageView)mRoowView.findViewById(R.id.endImage);
			endLayout = (LinearLayout)mRoowView.findViewById(R.id.endLayout);
			showCurrent = (LinearLayout)mRoowView.findViewById(R.id.showCurrent);
			itemContainer = (LinearLayout)mRoowView.findViewById(R.id.itemContainer);
			conver = mRoowView.findViewById(R.id.conver);
			// The overlay consumes every touch; while it is visible, taps cannot reach the answer
			// options beneath it.
			conver.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		// A reused root view may still be attached to its previous container and has to be
		// detached before it is returned again.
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
		// Registration happens on every view creation; preInit drops any earlier receiver first so
		// one broadcast never triggers two loads.
		preInit();
	}
	
	/**
	 * Appends one star per answered question to the progress row: red for a correct answer, dark
	 * for a wrong one.
	 */
	private void insertStar(boolean tag){
		
			ImageView im = new ImageView(mainActivity);
			if(tag){
				im.setImageResource(R.drawable.fast_reader_star_red);
			}else{
				im.setImageResource(R.drawable.fast_book_star_dark);
			}
			showCurrent.addView(im);
		

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (FastReaderMainActivity)activity;
	}
	
	LocalBroadcastManager mLocalBroadcastManager;
	private ExciseReceiver mExciseReceiver;
	
	@Override
	public void onDestroy() {
		// Undoes the receiver registration made in preInit.
		mLocalBroadcastManager.unregisterReceiver(mExciseReceiver);
		super.onDestroy();
	}
	
	void preInit(){
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		if(mExciseReceiver!=null){
			mLocalBroadcastManager.unregisterReceiver(mExciseReceiver);
		}
		mExciseReceiver = new ExciseReceiver();
		IntentFilter mIneFilter = new IntentFilter();
		mIneFilter.addAction(ILESSON_LOAD_EXCISE);
		mLocalBroadcastManager.registerReceiver(mExciseReceiver, mIneFilter);
		animationController = new AnimationController();
	}
	
	public static final String ILESSON_LOAD_EXCISE = "ILESSON_LOAD_EXCISE";
	
	class ExciseReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ILESSON_LOAD_EXCISE)) {
            	loadExcise();
            }
		}
		
	}
	
	public void loadExcise(){
		// Example: if the selected unit has id 7 and currentUnitId is -1, the list is requested
		// and currentUnitId becomes 7; another broadcast while unit 7 is still selected sends no
		// request.
		SpeedBookUnit mSpeedBookUnit = mainActivity.getmSpeedBookUnit();
		if(mSpeedBookUnit!=null){
			int unitId = mSpeedBookUnit.getId();
			if(unitId!=currentUnitId){
				currentUnitId = unitId;
				if(-1!=currentUnitId){
					ReaderController.getExciseList(DEFAULT_PAGE_NO, DEFAULT_PAGE_SIZE, currentUnitId, mHandler);
				}
				
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private View conver;
	
	private int rightCount=0;
	
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
		}
	}; 
	
	private View rignthItem;
	
	/**
	 * click is the 1-based option id set in doExcise and is compared directly with the model's
	 * answer number.
	 */
	private void rightOrTrue(int click){
		if(mExciseModel.getiAnswer()==click){
			rightCount++;
			insertStar(true);
		}else{
			if(rignthItem!=null){
				int right = rignthItem.getId();
				// rignthItem's id is 1-based, so for id 3 the index is 2 and the toast shows "C";
				// when no option matched the answer, rignthItem is null and no hint is shown.
				String answerText = aText[right-1];
				Animation shake = AnimationUtils.loadAnimation(mainActivity, R.anim.fast_reader_shake);
				rignthItem.startAnimation(shake);
				ToastUtil.showShort(mainActivity, "正确答案是： "+answerText);
			}
			insertStar(false);
		}
		// The overlay blocks further taps until showNextExcise runs, so one question cannot be
		// answered twice.
		conver.setVisibility(View.VISIBLE);
		delay();
	}
	
	private void delay(){
		// The Handler is created on the thread that handled the click, so showNextExcise runs on
		// that thread 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showNextExcise();
			}
		}, 500);
	}
	
	private void showNextExcise(){
		// Example: with 5 questions and currentExcise 4, the else branch runs, currentExcise
		// becomes 5 and the title reads "5/5"; the overlay stays visible on the summary screen.
		if(currentExcise<exciseCount-1){
			conver.setVisibility(View.GONE);
			currentExcise++;
			animationController.slideFadeIn(exciseAnimationLayout, 600, 0,mAnimationListener);
			doExcise(currentExcise);
		}else{
			currentExcise++;
			setTitle();
			// The correct-answer image is used only when every question was answered correctly.
			if(rightCount==exciseCount){
				endImage.setImageResource(R.drawable.fast_reader_user_right_role);
			}else{
				endImage.setImageResource(R.drawable.fast_reader_user_wrong_role);
			}
			endLayout.setVisibility(View.VISIBLE);
			// The summary shows the number of questions answered and the number correct, with both
			// numbers in red.
			endText.setText(Html.fromHtml("答题   <font color=red> "+exciseCount+"</font> 道，正确<font color=red> "+rightCount+"</font> 道"));
		}
	}
	
	/**
	 * Clears the overlay, the summary, all counters and the star row before a new question list is
	 * shown.
	 */
	private void reset(){
		conver.setVisibility(View.GONE);
		endLayout.setVisibility(View.GONE);
		exciseCount = 0;
		currentExcise = 0;
		rightCount = 0;
		showCurrent.removeAllViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The title changes only while the fragment is resumed; currentExcise is zero-based, so it
	 * counts answered questions, e.g. "0/5" on the first question and "1/5" on the second.
	 */
	public void setTitle(){
		if(isResumed()){
			if(exciseCount==0){
				mainActivity.setTitleText("题目训练");
			}else{
				mainActivity.setTitleText(currentExcise+"/"+exciseCount);
			}	
		}
	}
	
	/**
	 * Indexed by the option's position in doExcise, so at most four options are supported.
	 */
	private int[] answerICon = {
			R.drawable.fast_reader_arena_radio_button_a,
			R.drawable.fast_reader_radio_button_b,
			R.drawable.fast_reader_radio_button_c,
			R.drawable.fast_reader_radio_button_d
	};
	
	private String[] aText={
		"A","B","C","D"
	};
	
	/**
	 * Empty or null options are skipped, so ids number the remaining options 1..n in order; for
	 * example, if item2 is empty, item3 gets id 2 and letter B, and the answer number is matched
	 * against that compacted id.
	 */
	private void doExcise(int position){
		setTitle();
		mExciseModel = mExcises.get(position);
		questionTitle.setText(Html.fromHtml(mExciseModel.getItemTitle()));
		
		List<String> itemList = new ArrayList<String>();
		
		String item1Text = mExciseModel.getItem1();
		String item2Text = mExciseModel.getItem2();
		String item3Text = mExciseModel.getItem3();
		String item4Text = mExciseModel.getItem4();
		
		if(item1Text!=null && !item1Text.equals("")){
			itemList.add(item1Text);
		}
		
		if(item2Text!=null && !item2Text.equals("")){
			itemList.add(item2Text);
		}
		if(item3Text!=null && !item3Text.equals("")){
			itemList.add(item3Text);
		}
		
		if(item4Text!=null && !item4Text.equals("")){
			itemList.add(item4Text);
		}
		itemContainer.removeAllViews();
		// Cleared for each question so a hint never points at a view from the previous question.
		rignthItem = null;
		int size = itemList.size();
		int rightAnswer = mExciseModel.getiAnswer();
		for(int i=0;i<size;i++){
			
			String title = itemList.get(i);
			View item = mLayoutInflater.inflate(R.layout.fast_excise_item,null);
			item.setOnClickListener(this);
			int setId = i+1;
			item.setId(setId);//1~n
			if(rightAnswer==setId){
				rignthItem = item;
			}
			ImageView iv = (ImageView)item.findViewById(R.id.itemAnswerTag);
			iv.setImageResource(answerICon[i]);
			TextView textView = (TextView)item.findViewById(R.id.itemText);
			textView.setText(title);
			TextView tv = new TextView(getActivity());
			tv.setId(i+1);
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			// Each option gets a 30-pixel top margin to separate it from the one above.
			lp.setMargins(0, 30, 0, 0);
			item.setLayoutParams(lp);
			itemContainer.addView(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The option's view id is its 1-based position; the tapped option is highlighted before it
		// is judged.
		int id = v.getId();
		TextView textView = (TextView)v.findViewById(R.id.itemText);
		textView.setTextColor(Color.WHITE);
		v.setBackgroundResource(R.color.radio_button_checked);
		rightOrTrue(id);
	}
}
