/*
 * Opening screen for one reader-voice book, chosen by the "id" extra. A background thread fetches
 * the book's cover and posts it to the main-thread handler, which falls back to a bundled icon. At
 * the same time, an async request downloads the book's config.xml under a loading dialog. On
 * success it is parsed into the grade text, the page list and the practice list. The three buttons
 * pass these lists on to the listen, read or practice screens, and show a toast instead while the
 * needed list is still null.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.model.Practice;
import com.norsario.scanner.model.ReaderVoiceInfo;
import com.norsario.scanner.model.ReaderVoicePage;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.xml.SaxReaderVoiceService;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;

public class ReaderVoice extends Activity{
	/**
	 * Values sent as the "item" extra to tell the next screen which mode to open.
	 */
	public static final int ITEM_LISTEN = 0x01;
	public static final int ITEM_READER = 0x02;
	public static final int ITEM_PRACTICE = 0x03;
	/**
	 * Message code for the cover bitmap; it shares the value 1 with the dialog id, which lives in
	 * a separate numbering.
	 */
	private static final int GET_COVER = 0x01;
	private static final int DIALOG_LONDING = 0x01;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_reader_voice);
		id=getIntent().getStringExtra("id");
		setupView();
		initData();
	}
	private ImageView image_title;
	private TextView grade;
	private ArrayList<ReaderVoicePage> pages;
	private ArrayList<Practice> practices;
	private void setupView() {
		image_title=(ImageView) findViewById(com.talmetra.diandu.R.id.reader_voice_title);
		grade=(TextView) findViewById(com.talmetra.diandu.R.id.reader_voice_grade);
		findViewById(com.talmetra.diandu.R.id.reader_voice_listen).setOnClickListener(click);
		findViewById(com.talmetra.diandu.R.id.reader_voice_reader).setOnClickListener(click);
		findViewById(com.talmetra.diandu.R.id.reader_voice_write).setOnClickListener(click);
		findViewById(com.talmetra.diandu.R.id.about_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Created on the main thread, so the cover is applied there; a null bitmap, from a failed
	 * download or an undecodable image, falls back to the bundled icon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_COVER:
				Bitmap bp=(Bitmap) msg.obj;
				if (bp==null) {
					 bp = Tools.readBitMap(ReaderVoice.this, R.drawable.icon_mt);
				}
				@SuppressWarnings("deprecation")
				BitmapDrawable drawable=new BitmapDrawable(bp);
				image_title.setBackgroundDrawable(drawable);
				break;
			}
		};
	};
	private View.OnClickListener click=new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", id);
			// id and practices go with every button; the lists travel as Serializable extras, so
			// their elements must be serializable.
			intent.putExtra("practice", practices);
			switch (v.getId()) {
			case com.talmetra.diandu.R.id.reader_voice_listen:
				intent.putExtra("pages", pages);
				intent.setClass(ReaderVoice.this, ReaderVoicePlay.class);
				intent.putExtra("item", ITEM_LISTEN);
				// Listening and reading need the parsed pages; a null list means config.xml has
				// not loaded or its parsing gave nothing.
				if (pages!=null) {
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
				}else {
					Tools.showToastShort(ReaderVoice.this, "数据解析异常！");
				}
				break;
			case com.talmetra.diandu.R.id.reader_voice_reader:
				intent.putExtra("pages", pages);
				intent.setClass(ReaderVoice.this, ReaderVoicePlay.class);
				intent.putExtra("item", ITEM_READER);
				if (pages!=null) {
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
				}else {
					Tools.showToastShort(ReaderVoice.this, "数据解析异常！");
				}
				break;
			case com.talmetra.diandu.R.id.reader_voice_write:
				intent.putExtra("pages", pages);
				intent.setClass(ReaderVoice.this, ReaderVoicePractice.class);
				intent.putExtra("item", ITEM_PRACTICE);
				// The practice screen is guarded by the practice list rather than the pages.
				if (practices!=null) {
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
				}else {
					Tools.showToastShort(ReaderVoice.this, "数据解析异常！");
				}
				break;
			}
		}
	};
	public void initData() {
		getImage();
		// The config is fetched from BASE_RES_URL plus id plus "/config.xml"; the cover comes from
		// the same folder as book.png.
		BaseHttp.client().get(ReaderVoice.BASE_RES_URL+id+"/config.xml",http_handler);
	}
	private void getImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm=null;
				InputStream in=null;
				try {
					in=HTTPTool.getStream(ReaderVoice.BASE_RES_URL+id+"/book.png",null,0);
					bm=BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in!=null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The message is sent even when bm is null, so the handler always sets some cover.
				handler.obtainMessage(GET_COVER, bm).sendToTarget();
			}
		}).start();
	}
	AsyncHttpResponseHandler http_handler=new AsyncHttpResponseHandler() {
		public void onStart() {
			// The loading dialog is shown on start and removed in onFinish, and also on failure.
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		};
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		};
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A 200 response with a body is parsed three times, each on a new stream over the same
			// bytes, since a parsed stream is used up.
			if (statusCode==200&&content!=null) {
				InputStream is = new ByteArrayInputStream(content.getBytes());
				SaxReaderVoiceService service=new SaxReaderVoiceService();
				ReaderVoiceInfo info = service.getInfo(is);
				is=new ByteArrayInputStream(content.getBytes());
				pages=service.getPages(is);
				is=new ByteArrayInputStream(content.getBytes());
				practices=service.getPractices(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The grade label shows the parsed grade with surrounding whitespace trimmed.
				grade.setText(info.getGrade().trim());
			}else {
				// Any other status, or a null body, counts as a failed load.
				Tools.showToastShort(ReaderVoice.this, "加载失败！");
				super.onSuccess(statusCode, headers, content);
			}
		};
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ReaderVoice.this, "加载失败！");
			super.onFailure(error);
		};
	};
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * Builds the loading dialog for its id and leaves other ids to Activity.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog=makeLoadingDialog();
			break;

		default:
			dialog=super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	};
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,com.talmetra.diandu.R.style.dialog_no_background);
		View view=getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView text = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	/**
	 * Root folder for book resources; each book's files sit under a folder named by its id.
	 */
	public static final String BASE_RES_URL="http://d.app-host.example/iphone/res/reader_voice/";
}
