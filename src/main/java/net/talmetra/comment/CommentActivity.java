/*
 * Shows a free-text comment box above a list of study modules with star ratings, and sends both
 * together as one text through SendHelper when the commit button is tapped. The adapter owns the
 * ratings, so this screen only reads its mData and mRating arrays at send time. The feedback
 * button opens FeedBackActivity, and the statistics hooks are paired across onResume and onPause.
 */
package net.talmetra.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.norsario.xueban.R;

import net.talmetra.question.SendHelper;

public class CommentActivity extends Activity implements OnClickListener {

	private ListView mListView;
	private CommentModuleMAdapter mAdapter;
	private SendHelper mHelper;
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		mHelper=new SendHelper(this);
		findViewById(R.id.comment_comit_btn).setOnClickListener(this);
		findViewById(R.id.comment_feed_btn).setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.comment_edt);
		mListView = (ListView) findViewById(R.id.comment_listview);
		// This adapter keeps each module's rating, and sendComment reads them later.
		mAdapter = new CommentModuleMAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	//百度手机统计代码开始
		@Override
		protected void onResume() {
			super.onResume();
			// Must stay paired with the StatService.onPause call so the statistics session opens
			// and closes with the screen.
			StatService.onResume(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
		//百度手机统计代码结束
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_feed_btn:
			startActivity(new Intent(this,FeedBackActivity.class));
			break;
		case R.id.comment_comit_btn:
			sendComment();
			break;
		}
	}

	/**
	 * 将评论文本和各学习模块的评分一起发送出去
	 */
	private void sendComment() {
		String content = mEdit.getText().toString();
		StringBuffer sb = new StringBuffer(content);
		sb.append("\n");
		sb.append("学习模块评价");
		sb.append("\n");
		// Indexes both arrays with one counter, which works because mRating is sized from mData.
		// Each module adds a line such as "课文朗读:3.5星". An unrated module shows 0.0.
		for (int i = 0; i < mAdapter.mData.length; i++) {
			sb.append(mAdapter.mData[i]);
			sb.append(":");
			sb.append(mAdapter.mRating[i]);
			sb.append("星");
			sb.append("\n");
		}
		// Drops the newline after the last module line. The module list is never empty, so the
		// last character is always that newline.
		sb.deleteCharAt(sb.length()-1);
		mHelper.sendText(sb.toString());
	}
}
