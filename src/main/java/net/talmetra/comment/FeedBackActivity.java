/*
 * Collects feedback through four single-choice rating buttons, a text box and an email box, then
 * mails the assembled text on a background thread. The commit button checks network, then
 * non-empty text, then the mSending flag. The worker posts what=0 on success or what=1 on failure
 * to a main-thread Handler, which shows a toast and either finishes or clears mSending for a
 * retry. The email is stored in private preferences and filled in again the next time the screen
 * opens.
 */
package net.talmetra.comment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;

import net.talmetra.wordlearn.util.NetworkConnections;

@SuppressLint("NewApi")
@TargetApi(9)
public class FeedBackActivity extends Activity implements OnClickListener {

	/**
	 * These buttons act as one single-choice group through their selected state.
	 */
	private Button[] mBtns;
	private EditText mFeedBackEdt;
	/**
	 * Holds the label of the last chosen button and is null until one is tapped. StringBuffer then
	 * appends the text "null".
	 */
	private String mCommentLevel;
	private EditText mUserEmailEdt;
	/**
	 * Set and cleared only on the main thread. It blocks a second send while one is still running.
	 */
	private boolean mSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_feedback);
		mBtns = new Button[4];
		mBtns[0] = (Button) findViewById(R.id.comment_feedback_btn1);
		mBtns[1] = (Button) findViewById(R.id.comment_feedback_btn2);
		mBtns[2] = (Button) findViewById(R.id.comment_feedback_btn3);
		mBtns[3] = (Button) findViewById(R.id.comment_feedback_btn4);
		mFeedBackEdt = (EditText) findViewById(R.id.comment_feedback_text);
		mUserEmailEdt = (EditText) findViewById(R.id.comment_feedback_email);
		TextView feedTV = (TextView) findViewById(R.id.feedback_text);
		TextView emailTV = (TextView) findViewById(R.id.feedback_email);
		SpannableStringBuilder builder = new SpannableStringBuilder("*您要反馈的意见是:");
		// 变红-------------------------------------------------------------
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Span 0 to 1 colours only the leading asterisk red.
		builder.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		feedTV.setText(builder);

		SpannableStringBuilder builder1 = new SpannableStringBuilder(
				"*您的电子邮箱(兑奖/中奖通知)");
		// 变红-------------------------------------------------------------
		ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
		builder1.setSpan(redSpan1, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		emailTV.setText(builder1);
		for (Button btn : mBtns) {
			btn.setOnClickListener(this);
		}
		findViewById(R.id.comment_feedback_commit).setOnClickListener(this);
		findViewById(R.id.comment_feedback_back_btn).setOnClickListener(this);
		// The stored default is an empty string, so the field stays blank until an email has been
		// saved once.
		String email = getEmail();
		if (!TextUtils.isEmpty(email)) {
			mUserEmailEdt.setText(email);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_feedback_back_btn:
			finish();
			break;
		case R.id.comment_feedback_btn1:
			setSelectItem(0);
			break;
		case R.id.comment_feedback_btn2:
			setSelectItem(1);
			break;
		case R.id.comment_feedback_btn3:
			setSelectItem(2);
			break;
		case R.id.comment_feedback_btn4:
			setSelectItem(3);
			break;
		case R.id.comment_feedback_commit:
			if (!NetworkConnections.isNetworkConnected(this)) {
				Tools.showToastLong(this,"请检查网络连接！");
			} else if(TextUtils.isEmpty(mFeedBackEdt.getText())){
				Tools.showToastLong(this,"请填写您要反馈的意见！");
			}else if (!mSending) {
				mSending = true;
				// Runs the mail send off the main thread so the network call does not block the
				// UI.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						sendFeedBack();
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 单个选择项目
	 */
	private void setSelectItem(int index) {
		for (int i = 0; i < mBtns.length; i++) {
			if (i == index) {
				mBtns[i].setSelected(true);
			} else {
				mBtns[i].setSelected(false);
			}
		}
		// Stores the button's visible text, not its index, and that text goes into the message.
		mCommentLevel = mBtns[index].getText().toString();
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	private void sendFeedBack() {
		// The message is built as "整体评价:<label>", then "反馈内容:", then the feedback text, then
		// "用户邮箱:<email>", with each part on its own line.
		StringBuffer content = new StringBuffer("整体评价:");
		content.append(mCommentLevel);
		content.append("\n");
		content.append("反馈内容:");
		content.append("\n");
		content.append(mFeedBackEdt.getText());
		content.append("\n");
		content.append("用户邮箱:");
		String email = mUserEmailEdt.getText().toString().trim();
		content.append(email);
		// Saves the email before sending, so it is kept even if the send fails.
		saveEmail(email);
		MailSender ms = new MailSender("smtp.163.com","feedback-sender@mail.example","YOUR_MAIL_PASSWORD",true);
		try {
			ms.sendMail("用户反馈",content.toString(),"feedback-sender@mail.example","feedback-inbox@mail.example");
			// Reached only when sendMail returns normally. Posting to the handler moves the toast
			// and finish() back to the main thread. On an exception the stack trace is printed and
			// the screen stays open with an error message.
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs on the
	 * main thread. Only what=1 counts as failure, and any other value is treated as success.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Clears the guard so the user can tap commit again.
				mSending = false;
				Tools.showToastLong(FeedBackActivity.this,"发送失败，请稍后重试！");
				return;
			}
			Tools.showToastLong(FeedBackActivity.this,"已录入,谢谢您的宝贵的意见！");
			// On success mSending stays true, so no second send can start before the screen
			// closes.
			FeedBackActivity.this.finish();
		}
	};
	
	/**
	 * 获取保存邮箱用的SharedPreferences
	 */
	private SharedPreferences getSharePrefer(){
		return getSharedPreferences("feedback_email",
						Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存邮箱
	 */
	private void saveEmail(String email){
		Editor edt = getSharePrefer().edit();
		edt.putString("email", email);
		// commit writes synchronously, which is acceptable here because saveEmail is called from
		// the send thread.
		edt.commit();
	}
	
	/**
	 * 获取邮箱
	 */
	private String getEmail(){
		return getSharePrefer().getString("email", "");
	}
}
