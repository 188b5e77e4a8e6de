/*
 * Runs one listening-passage session: it fetches a passage with its questions, plays the passage
 * while showing all questions as text, then presents true/false items and four-way choice items
 * one at a time, and finally opens a result screen. mCurrentIndex walks one combined sequence,
 * judge items first and choice items after; setJudgeList advances it and hands over to
 * setChoiceList once the judge items run out. Taps come from the adapter as handler messages, are
 * scored in the base class, and a delayed NEXT_TRAIN moves to the next item; a countdown timeout
 * counts as wrong.
 */
package net.talmetra.listentrain;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldalor.singlechoice.ResultActivity;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talmetra.listentrain.model.Listen100JudgeModel;
import net.talmetra.listentrain.model.Listen100Model;
import net.talmetra.listentrain.model.Listen100SingleChoiceModel;
import net.talmetra.listentrain.util.VoiceHelper;
import net.talmetra.listentrain.view.HeadView;

import org.apache.http.Header;

public class PassagesActivity extends ListenBaseActivity {
	
	/**
	 * Seconds allowed per question; the head view counts down from it.
	 */
	private int mPlayTime = 20;
	
	private TextView mQuestionTV;
	
	/**
	 * Points one past the item on screen, since each setup step increments it after showing an
	 * item.
	 */
	private int mCurrentIndex = 0;
	
	private Listen100Adapter mAdapter;
	
	private List<String> mTrainWords;
	
	private Button mListenQuestion;
	
	private Listen100Model model;
	
	private TextView mTittleTV;
	
	private List<Listen100JudgeModel> judgeList;
	
	private List<Listen100SingleChoiceModel> choiceList;
	
	private TextView mModelTV;
	
	private TextView mLookAllQuestionTV;
	
	private View mScroll;
	
	/**
	 * Seconds spent answering, summed over questions and passed to the result screen.
	 */
	private int mTime;
	
	private ImageView imageView;
	
	private AnimationDrawable ratingAnim;
	
	private XuebanPlayer player;
	
	private boolean stop = false;
	
	/**
	 * Set when NEXT_TRAIN arrives while stopped, so onStart can send it again.
	 */
	private boolean pendingNext = false;
	
	/**
	 * Base request address; onCreate appends a passage number to it.
	 */
	private String url = "http://api.listen.example:8080/ListenManager/listen100/getListenDetail.do?id=";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen_train_passages);
		
		int id = getIntent().getIntExtra("id", 0);
		int index = getIntent().getIntExtra("index", 0);
		// With a positive index the number is id's last digit plus index, wrapped above 100: id 97
		// with index 99 gives 7 + 99 = 106, then 6.
		if(index > 0){
			int cp = id % 10;
			cp = cp + index;
			if(cp > 100){
				cp = cp - 100;
			}
			url = url + cp;//重新列表的文件从其他章节中来，有这么一个映射
		}else{
			url = url + id;
		}
		
		mTrainWords = new ArrayList<String>();
		mAdapter = new Listen100Adapter(this, mTrainWords, mHandler);
		
		player = new XuebanPlayer(this);
		
		// Only a completion while the index is still 0 switches from the full question text to the
		// first judge item; later completions find the index past 0 and do nothing here.
		mVoiceHelper.setOnCompledListener(new VoiceHelper.OnCompledListener() {
			
			@Override
			public void onCompled() {
				if(mCurrentIndex == 0){
					setJudgeList();
					showList(true);
				}
			}
		});
		
		initWidget();
		// Loading starts after 8 seconds and is skipped if the screen was destroyed meanwhile.
		final Handler h = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(!flag_destroyed){
					loadData();
				}
			};
		};
		h.sendMessageDelayed(h.obtainMessage(),8000);
	}
	
	/**
	 * Reached only after a parsed response with error code 0, so model is set.
	 */
	private void loadSucess(){
		judgeList = model.getjModels();
		choiceList = model.getcModels();
		String mp3 = model.getListenMp3();
		playVoice(mp3);
		String tittle = model.getListenTitle();
		if(!TextUtils.isEmpty(tittle)){
			mTittleTV.setText(tittle);
		}
		setInitData();
		showList(false);
	}
	
	/**
	 * Level 2 keeps the middle animation, above 2 picks one resource and below 2 another; answers
	 * pass 1 when right and 3 when wrong.
	 */
	private void startAnim (int level){
    	int animId = R.anim.xueban_well;
    	if(level > 2){
    		animId = R.anim.xueban_bad;
    	}else if(level < 2){
    		animId = R.anim.xueban_good;
    	}
    	imageView.setVisibility(View.VISIBLE);
    	imageView.setImageResource(animId);
    	ratingAnim = (AnimationDrawable) imageView.getDrawable();
    	// Loops until stopAnim runs on the next NEXT_TRAIN.
    	ratingAnim.setOneShot(false);
    	ratingAnim.start();
    }
    
    private void stopAnim (){
    	// The guard makes a NEXT_TRAIN with no animation started, such as after a timeout, do
    	// nothing.
    	if(ratingAnim != null && imageView != null){
    		ratingAnim.stop();
        	imageView.setVisibility(View.GONE);
    	}
    }
	
	private void setInitData(){
		StringBuffer sb = new StringBuffer();
		sb.append("一、判断题：");
		sb.append("\n");
		for (Listen100JudgeModel model : judgeList) {
			sb.append(model.getItemContent());
			sb.append("\n");
		}
		sb.append("\n");
		sb.append("二、选择题：");
		sb.append("\n");
		for (Listen100SingleChoiceModel model : choiceList) {
			sb.append(model.getItemContent()+"\n");
			sb.append("A."+model.getChoiceAContent()+"\n");
			sb.append("B."+model.getChoiceBContent()+"\n");
			sb.append("C."+model.getChoiceCContent()+"\n");
			sb.append("D."+model.getChoiceDContent()+"\n\n");
		}
		// Removes the last character, one of the trailing newlines.
		sb.deleteCharAt(sb.length()-1);
		mLookAllQuestionTV.setText(sb.toString());;
	}
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onStart() {
			// Dialog 1 stays up until a failure branch, a cached playVoice or the
			// download-finished message removes it.
			PassagesActivity.this.showDialog(1, null);
			super.onStart();
		};
		
		@Override
		public void onFinish() {
			super.onFinish();
		};
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status, an empty body, a null parse or a nonzero error code all end in the
			// same toast.
			if(statusCode == 200 && content != null && !"".equals(content)){
				model = new Gson().fromJson(content, Listen100Model.class);
				if(model != null && model.getErrorCode() == 0){
					loadSucess();
				}else{
					PassagesActivity.this.removeDialog(1);
					Tools.showToastLong(PassagesActivity.this, "暂无数据！");
				}
			}else{
				PassagesActivity.this.removeDialog(1);
				Tools.showToastLong(PassagesActivity.this, "暂无数据！");
			}
			super.onSuccess(statusCode, headers, content);
		}
		@Override
		public void onFailure(Throwable error) {
			PassagesActivity.this.removeDialog(1);
			Tools.showToastLong(PassagesActivity.this, "暂无数据！");
			super.onFailure(error);
		}
	};
	
	@Override
	public void initWidget() {
		mHeadView = (HeadView) findViewById(R.id.listen_word_head);
		mListView = (ListView) findViewById(R.id.listen_word_listview);
		mWordCountTV = (TextView) findViewById(R.id.listen_word_count);
		mTittleTV = (TextView) findViewById(R.id.listen_passages);
		mModelTV = (TextView) findViewById(R.id.listen_sentence_tv);
		findViewById(R.id.listen_word_listenagain).setOnClickListener(this);
		mListenQuestion = (Button) findViewById(R.id.listen_choice_question);
		mQuestionTV = (TextView) findViewById(R.id.judge_question);
		mLookAllQuestionTV = (TextView) findViewById(R.id.listen_lookall);
		mLookAllQuestionTV.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		mListenQuestion.setOnClickListener(this);
		mScroll = findViewById(R.id.listen_lookall_scroll);
		mHeadView.setRightCount(0);
		mHeadView.setErrorCount(0);
		mListView.setAdapter(mAdapter);
		imageView = (ImageView) findViewById(R.id.img_anim);
		
		mListView.setSelector(new ColorDrawable(0));
		// The first question gets two extra seconds; later ones are reset to mPlayTime in
		// setJudgeList and on NEXT_TRAIN.
		mHeadView.setPlayTime(mPlayTime + 2);
		mVoiceHelper.setHeadView(mHeadView);
		
		// Timing out is scored as wrong and advances after one second rather than the three used
		// for tapped answers.
		mHeadView.setOnTimeOutListener(new HeadView.OnTimeOutListener() {
			
			@Override
			public void OnTimeOut() {
				mHeadView.endElement();
				mWrongCount++;
				mHeadView.setErrorCount(mWrongCount);
				mHandler.sendEmptyMessageDelayed(NEXT_TRAIN, 1000);
			}
		});
	}
	
	/**
	 * True shows the answer rows; false hides them and shows the scrolling full question text with
	 * a listen-and-read prompt.
	 */
	private void showList(boolean show){
		if(show){
			mListView.setVisibility(View.VISIBLE);
			mScroll.setVisibility(View.GONE);
		}else{
			mListenQuestion.setVisibility(View.GONE);
			mQuestionTV.setText("请边听边看题,听完开始作答！");
			mListView.setVisibility(View.GONE);
			mScroll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.listen_word_listenagain:
			// Replays are allowed only while a question is open for answers; otherwise a toast
			// says playback is running.
			if(Listen100Adapter.canTouch){
				listen_again = true;
				playVoice(model.getListenMp3());
			}else{
				Tools.showToastLong(this, "正在播放中！");
			}
			break;
		case R.id.listen_choice_question:
			if(Listen100Adapter.canTouch){
				listen_again = true;
				// mCurrentIndex already points past the shown choice, hence the extra minus one:
				// with 5 judge items and index 8 this replays choice 2, shown as "3.".
				playVoice(choiceList.get(mCurrentIndex-judgeList.size()-1).getItemMp3());
			}else{
				Tools.showToastLong(this, "正在播放中！");
			}
			break;
		default:
			break;
		}
	}
	
	private void loadData(){
		BaseHttp.client().get(url, handler);
	}
	
	private void setJudgeList(){
		listen_again = false;
		// Every item after the first resets the countdown; the first keeps the longer time from
		// initWidget.
		if(mCurrentIndex > 0){
			mHeadView.setPlayTime(mPlayTime);
		}
		// Once the index reaches the number of judge items, choice items take over.
		if(mCurrentIndex >= judgeList.size()){
			setChoiceList();
		}else{
			mListenQuestion.setVisibility(View.GONE);
			mModelTV.setText(R.string.listen_passages_judge);
			Listen100JudgeModel judgeModel = judgeList.get(mCurrentIndex);
			String question = judgeModel.getItemContent();
			if(!TextUtils.isEmpty(question)){
				mQuestionTV.setText(question);
			}
			// For the first judge item this method neither opens answering nor starts the head
			// element.
			if(mCurrentIndex > 0){
				Listen100Adapter.canTouch = true;
				mHeadView.startElement();// 耳机的读音开始震动
			}
			mTrainWords.clear();
			// Rows 1 and 2, so an item answer of 1 means true and 2 means false under the
			// adapter's one-based match.
			mTrainWords.add("T(对)");
			mTrainWords.add("F(不对)");
			mAdapter.setJudge(true);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setAnswer(judgeModel.getItemAnswer());
			mCurrentIndex ++;
		}
	}
	
	private void setChoiceList(){
		// An index equal to the total means every item was shown: 5 judge and 5 choice items end
		// at index 10.
		if(mCurrentIndex == choiceList.size()+judgeList.size()){
			mCurrentIndex = 0;
			// Percentage of counted answers that were right, truncated: 7 right and 3 wrong gives
			// 70.
			int score = (int) ((mRightCount/((float)mRightCount+mWrongCount))*100);
			
			Intent intent = new Intent(PassagesActivity.this,ResultActivity.class);
			intent.putExtra("train_title", "听力训练-短文");
			intent.putExtra("train_score", score);
			intent.putExtra("train_time", mTime);
			// Request code 55; onActivityResult reads the reply.
			startActivityForResult(intent,55);
			
		}else{
			mListenQuestion.setVisibility(View.VISIBLE);
			// Numbers choice items from 1: with 5 judge items, index 7 shows "3.".
			mQuestionTV.setText((mCurrentIndex-judgeList.size()+1)+".");
			mModelTV.setText(R.string.listen_passages_choice);
			Listen100SingleChoiceModel choiceModel = choiceList.get(mCurrentIndex - judgeList.size());
			mTrainWords.clear();
			mTrainWords.add("A."+choiceModel.getChoiceAContent());
			mTrainWords.add("B."+choiceModel.getChoiceBContent());
			mTrainWords.add("C."+choiceModel.getChoiceCContent());
			mTrainWords.add("D."+choiceModel.getChoiceDContent());
			mAdapter.setJudge(false);
			mListView.setLayoutAnimation(controller);
			mAdapter.notifyDataSetChanged();
			mAdapter.setAnswer(choiceModel.getItemAnswer());
			// Unlike judge items, each choice item plays its own audio.
			playVoice(choiceModel.getItemMp3());
			mCurrentIndex ++ ;
		}
	}

	@Override
	public void OnHandleMessage(Message msg) {
		super.OnHandleMessage(msg);
		switch (msg.what) {
		case 2:// 音频下载完成
			// msg.obj carries the audio address as a String; playback starts and the loading
			// dialog closes.
			String mp3Url = (String) msg.obj;
			mVoiceHelper.executeTask(mp3Url);
			PassagesActivity.this.removeDialog(1);
			break;
		case NEXT_TRAIN:
			stopAnim();
			// stop is true while the screen is not visible, so queued advances are held until it
			// is visible again instead of moving on in the background.
			if(!stop){
				// Remaining seconds are parsed from the head view text and used time is mPlayTime
				// minus that: 20 minus 14 adds 6. Non-numeric text throws NumberFormatException.
				int time = Integer.valueOf(mHeadView.mTime.getText().toString());
				mTime += (mPlayTime- time);
				setJudgeList();
				mHeadView.setPlayTime(mPlayTime);
			}else{
				pendingNext = true;
			}
			break;
		case Listen100Adapter.WORD_TRAIN_RIGHT:
			playRight();
			player.playById(R.raw.pj1);
			startAnim(1);
			mHeadView.endElement();
			break;
		case Listen100Adapter.WORD_TRAIN_WRONG:
			playError();
			player.playById(R.raw.pj2);
			startAnim(3);
			mHeadView.endElement();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data this screen finishes as well.
		if(data == null){
			finish();
		}else{
			int type = data.getIntExtra("result_data", 0);
			switch (type) {
			// Resets tallies, index and time and replays the passage; since the index is 0 again,
			// the voice completion listener then opens the first item.
			case 101:// 再练一次
				mRightCount = 0;
				mWrongCount = 0;
				mCurrentIndex = 0;
				mTime = 0;
				mHeadView.setRightCount(0);
				mHeadView.setErrorCount(0);
				String mp3 = model.getListenMp3();
				playVoice(mp3);
				setInitData();
				showList(false);
				// From here on, onRestart no longer calls rePlay.
				train_again = true;
				break;
			case 102:// 返回列表
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stop = true;
		// Paired with onRestart, which resumes through rePlay.
		mVoiceHelper.pause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stop = false;
		// Sends again a NEXT_TRAIN that was held while stopped.
		if(pendingNext){
			pendingNext = false;
			mHandler.sendEmptyMessage(NEXT_TRAIN);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!train_again){
			mVoiceHelper.rePlay();
		}
	}
	
	/**
	 * Read by the delayed loader in onCreate so a destroyed screen starts no request.
	 */
	private boolean flag_destroyed = false;
	
	@Override
	protected void onDestroy() {
		flag_destroyed = true;
		super.onDestroy();
		// Runs after the base class has stopped the request queue.
		mVoiceHelper.finish();
	}
}
