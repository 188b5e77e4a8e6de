package com.norsario.xueban.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.FileTool;

/**
 * Reads a downloaded classic (名著阅读): extra "title" above, the text of the book file "path"
 * below, to scroll through.
 */
public class Read extends Activity {

	private TextView content;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			content.setText(msg.obj != null ? (String) msg.obj : getString(R.string.read_failed));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_read);
		((TextView) findViewById(R.id.read_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.read_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (TextView) findViewById(R.id.read_content);
		final String path = getIntent().getStringExtra("path");
		// A whole book can be large, so it is read off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					text = FileTool.read(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, text).sendToTarget();
			}
		}).start();
	}
}
