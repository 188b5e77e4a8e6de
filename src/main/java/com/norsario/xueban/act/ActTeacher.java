/*
 * Shows a tutoring screen with three selectable items (book reading, dictation, video), plays a
 * spoken prompt for each, and routes recognized voice input to an item switch, to a shared keyword
 * handler, or to a menu query sent to a web service. The voice widget and the audio player take
 * turns: switchItem stops the widget before a prompt plays, and the player's completion and error
 * callbacks restart it. For a query, the first menu entry in the reply is combined with
 * current_item to build a media link passed to ScanSucess. A failed or empty reply restarts the
 * widget instead.
 */
package com.norsario.xueban.act;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Menu;
import com.norsario.xueban.entity.MenuBack;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;

import org.apache.http.Header;

public class ActTeacher extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private static final int ITEM_BOOK = 1;
	private static final int ITEM_LISTEN = 2;
	private static final int ITEM_VIDEO = 3;

	/**
	 * Read by loadSucess when a query answer arrives, so the item selected at that moment, not
	 * when the question was asked, decides the link type.
	 */
	private int current_item = ITEM_BOOK;

	private ImageView itemBook;
	private ImageView itemListen;
	private ImageView itemVideo;

	private ImageView bear;
	private View loadingContainer;
	private ImageView bearSmall;

	private Gson gson;
	private IfeyVoiceWidget ifeyBtn;

	private ImageView itemInfo;

	/**
	 * Base for the prompt audio: fudao1 plays on open, and fudao2 to fudao4 play for the book,
	 * listen and video items.
	 */
	private final String URL = "http://media.example/iphone/res/XB/questions/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teacher);
		SpeechUtility.createUtility(ActTeacher.this, "appid=YOUR_APP_ID");
		setupView();

		TextView tv = (TextView) findViewById(R.id.title);
		String title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}

		gson = new Gson();

		// Recognized text is tested in order: item keywords first, then the shared keyword
		// handler, and only unmatched text becomes a server query. For example, a message
		// containing both the dictation and the text keyword selects listen, because that test
		// runs first.
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

			@Override
			public void onStateChanged(boolean recording) {
			}

			@Override
			public void onReceiverMessage(String msg) {
				if (msg.contains("听写")) {
					switchItem(ITEM_LISTEN);
				} else if (msg.contains("朗诵课文") || msg.contains("课文")) {
					switchItem(ITEM_BOOK);
				} else if (msg.contains("看视频") || msg.contains("名师讲解")) {
					switchItem(ITEM_VIDEO);
				} else {
					// A true result means the keyword handler took the message, so this screen
					// closes; otherwise the text is sent as a question.
					boolean state = KeyWordUtils.handlerKeyWord(ActTeacher.this,
							msg);
					if (state) {
						finish();
					} else {
						query(msg);
					}
				}
			}
		}, null, false);

		// Intro prompt; the widget starts listening when playback completes or fails, through
		// onCompletion or onError.
		playInThread(URL + "fudao1.mp3");

	}

	@Override
	protected void onRestart() {
		// Resumes listening when the user comes back to this screen, for example from the page
		// opened by ScanSucess.
		ifeyBtn.start();
		super.onRestart();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);

		itemInfo = (ImageView) findViewById(R.id.tch_item_info);

		bear = (ImageView) findViewById(R.id.tch_bear_larger);
		loadingContainer = findViewById(R.id.tch_loading_container);
		bearSmall = (ImageView) findViewById(R.id.tch_bear_small);

		itemBook = (ImageView) findViewById(R.id.tch_item_book);
		itemListen = (ImageView) findViewById(R.id.tch_item_listen);
		itemVideo = (ImageView) findViewById(R.id.tch_item_video);
		itemBook.setOnClickListener(clicked);
		itemListen.setOnClickListener(clicked);
		itemVideo.setOnClickListener(clicked);
		findViewById(R.id.tch_item_book_container).setOnClickListener(clicked);
		findViewById(R.id.tch_item_listen_container).setOnClickListener(
				clicked);
		findViewById(R.id.tch_item_video_container).setOnClickListener(clicked);
		itemBook.setSelected(true);
	}

	/**
	 * Stops listening so the prompt is not heard as speech; listening resumes through the player
	 * callbacks. Clearing all three selections first leaves exactly one highlighted for a known
	 * id, while an unknown id leaves none selected and url empty.
	 */
	private void switchItem(int itemId) {
		ifeyBtn.stop();
		current_item = itemId;
		itemBook.setSelected(false);
		itemListen.setSelected(false);
		itemVideo.setSelected(false);
		String url = "";
		switch (itemId) {
		case ITEM_BOOK:
			itemBook.setSelected(true);
			itemInfo.setImageResource(R.drawable.tch_zy_01);
			url = URL + "fudao2.mp3";
			break;
		case ITEM_LISTEN:
			itemListen.setSelected(true);
			itemInfo.setImageResource(R.drawable.tch_zy_02);
			url = URL + "fudao3.mp3";
			break;
		case ITEM_VIDEO:
			itemVideo.setSelected(true);
			itemInfo.setImageResource(R.drawable.tch_zy_03);
			url = URL + "fudao4.mp3";
			break;
		}
		playInThread(url);
	}

	/**
	 * Playback starts off the UI thread, and this activity is registered as listener each time so
	 * that the end of the prompt restarts the voice widget.
	 */
	private void playInThread(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Player.newInstance().registerListener(ActTeacher.this);
				Player.newInstance().registerErrorListener(ActTeacher.this);
				Player.newInstance().play(url);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		ifeyBtn.stop();
		Player.newInstance().finish();
		super.onDestroy();
	}

	/**
	 * Each container forwards to its icon through performClick, so tapping either area ends in the
	 * same switchItem call.
	 */
	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tch_item_book_container:
				itemBook.performClick();
				break;
			case R.id.tch_item_book:
				switchItem(ITEM_BOOK);
				break;
			case R.id.tch_item_listen_container:
				itemListen.performClick();
				break;
			case R.id.tch_item_listen:
				switchItem(ITEM_LISTEN);
				break;
			case R.id.tch_item_video_container:
				itemVideo.performClick();
				break;
			case R.id.tch_item_video:
				switchItem(ITEM_VIDEO);
				break;
			}
		}
	};

	private void query(String msg) {
		RequestParams params = new RequestParams();
		params.put("question", msg);
		BaseHttp.client().get("http://service.example:8080/app-service/MenuServlet", params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		// Set false when each request starts and true when it finishes; the scale animation's end
		// callback checks it, so the spinner only appears if the request is still running.
		boolean finished = false;

		@Override
		public void onStart() {
			finished = false;
			// The large bear scales first; if the request outlasts that animation, it is swapped
			// for the rotating small bear until onFinish restores it.
			Animation anim = AnimationUtils.loadAnimation(ActTeacher.this,
					R.anim.tch_scale);
			bear.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!finished) {
						bear.setVisibility(View.GONE);
						loadingContainer.setVisibility(View.VISIBLE);

						bearSmall.startAnimation(AnimationUtils.loadAnimation(
								ActTeacher.this, R.anim.tch_rotate));
					}
				}
			});
			super.onStart();
		}

		@Override
		public void onFinish() {
			finished = true;
			loadingContainer.setVisibility(View.GONE);
			bear.setVisibility(View.VISIBLE);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String content) {
			// Only a 200 reply that parses to errorCode 0 with a non-empty data list counts as an
			// answer, and only its first entry is used. Anything else falls through to loadFailed,
			// so listening restarts.
			if (statusCode == 200 && content != null) {
				MenuBack mb = gson.fromJson(content, MenuBack.class);
				if (mb != null && mb.getErrorCode() == 0) {
					ArrayList<Menu> datas = mb.getDatas();
					if (datas != null && !datas.isEmpty()) {
						Menu menu = datas.get(0);
						loadSucess(menu.getBook_id(), menu.getIndex());
						return;
					}
				}
			}
			loadFailed();
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			Tools.showToastShort(ActTeacher.this, "加载失败！");
			loadFailed();
			super.onFailure(error);
		}
	};

	/**
	 * Builds a link from the book id and chapter index, with tp chosen by item (1 book, 3 listen,
	 * 12 video). For example, bookId 5 and index 2 on the video item give
	 * id=5&cp=2&tp=12&k=/iphone/tch/zh_book/5/video/2.mp4.
	 */
	private void loadSucess(int bookId, int index) {
		String url = "";
		switch (current_item) {
		case ITEM_BOOK:
			url = "http://media.example/s/s?id=" + bookId + "&cp=" + index
					+ "&tp=1";
			break;
		case ITEM_LISTEN:
			url = "http://media.example/s/s?id=" + bookId + "&cp=" + index
					+ "&tp=3";
			break;
		case ITEM_VIDEO:
			url = "http://media.example/s/s?id=" + bookId + "&cp=" + index
					+ "&tp=12&k=/iphone/tch/zh_book/" + bookId + "/video/"
					+ index + ".mp4";
			break;
		}
		new ScanSucess(this, url);
	}

	/**
	 * Only resumes listening, so the user can ask again.
	 */
	private void loadFailed() {
		ifeyBtn.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ifeyBtn.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ifeyBtn.start();
		// Returning false reports the error as not handled; listening has already been restarted.
		return false;
	}

}
