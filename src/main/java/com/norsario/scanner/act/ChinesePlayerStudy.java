/*
 * Loads a chapter as JSON from the intent's URL, flattens every page's paragraphs into a list of
 * text and voice items, and plays a paragraph's audio when its row is tapped. onCreate builds the
 * views, stops the Player and starts the request. The response handler parses the Chapter, extends
 * the media base path with the chapter path and calls initData, which fills the items and attaches
 * the adapter. paragraph_index is the shared cursor: taps, next and previous set it, play()
 * scrolls, highlights and plays it, and onCompletion advances it unless looping is on. A menu
 * dialog shares the current row's content.
 */
package com.norsario.scanner.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.model.Paragraph;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.ShareTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.view.StudyItemView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class ChinesePlayerStudy extends Activity implements MediaPlayer.OnCompletionListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView bookList;
	private ArrayList<Item> items;
	public String path = "http://media.example";
	private ImageView menu;
	private IWXAPI api;
	/**
	 * Index into items of the paragraph being played or highlighted; starts at 0 and is reset to 0
	 * after the last item finishes.
	 */
	private int paragraph_index;
	/**
	 * Highlighted row; set by the adapter when it builds the row for paragraph_index, and by
	 * play().
	 */
	private StudyItemView current_item;
	private String url;
	public String title;

	/**
	 * When true, onCompletion replays the same paragraph instead of advancing; a row tap clears
	 * it.
	 */
	public boolean flag_roop;
	public static final int DIALOG = 1;
	public static final int DIALOG_LOADING = 2;
	private Chapter chapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zh_study);
		// Client used by the two share buttons in the menu dialog; it is registered right after
		// creation, before any share.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
		api.registerApp("WECHAT_APP_ID");
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		url = getIntent().getStringExtra("url");
		
		items = new ArrayList<ChinesePlayerStudy.Item>();
		setupView();
		// Stops any audio left on the Player before this page loads its own.
		Player.newInstance().finish();
		loadData();
	}

	/**
	 * Must run only after chapter is set. Builds one Item per paragraph in page order, so pages
	 * with 2 and 3 paragraphs give items 0 to 4, each voice URL being path plus the paragraph's
	 * voice value.
	 */
	private void initData() {
		for (int i = 0; i < chapter.getPages().size(); i++) {
			Page page = chapter.getPages().get(i);
			for (int j = 0; j < page.getParagraphs().size(); j++) {
				Paragraph paragraph = page.getParagraphs().get(j);
				Item item = new Item();
				item.text = paragraph.getContent();
				item.voice = path + paragraph.getVoice();
				items.add(item);
			}
		}
		TextView title = (TextView) findViewById(com.norsario.xueban.R.id.book_name);
		this.title = chapter.getTitle();
		title.setText(chapter.getTitle());
		// The adapter is attached only here, so the list stays empty until the response has been
		// parsed.
		bookList.setAdapter(adapter);
		bookList.setOnItemClickListener(this);
		bookList.setOnItemLongClickListener(this);
	}

	private void setupView() {
		findViewById(R.id.study_back).setOnClickListener(click);

		menu = (ImageView) findViewById(com.norsario.xueban.R.id.study_menu);
		menu.setOnClickListener(click);

		bookList = (ListView) findViewById(R.id.book_list);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == com.norsario.xueban.R.id.study_menu) {
				showDialog(DIALOG);
				return;
			}
			switch (v.getId()) {
			case R.id.study_back:
				finish();
				break;
			// The share ids belong to the dialog built by makeDialog; removeDialog discards it so
			// the next menu tap builds a fresh one.
			case R.id.about_share_friend:
				removeDialog(DIALOG);
				ShareTool.wechatShare(api, ChinesePlayerStudy.this, 0,
						current_item.content);
				break;
			case R.id.about_share_timeline:
				removeDialog(DIALOG);
				ShareTool.wechatShare(api, ChinesePlayerStudy.this, 1,
						current_item.content);
				break;
			case R.id.about_share_other:
				removeDialog(DIALOG);
				ShareTool.share(
						ChinesePlayerStudy.this,
						current_item.content
						+ getString(R.string.about_wx_info) + "\n--来自 "
								+ "<a href=\""
								+ getResources().getString(
										R.string.about_wx_address) + "\">"
								+ getResources().getString(com.talmetra.game.R.string.app_name)
								+ "</a>");
			break;
			}
		}
	};

	/**
	 * Keeps each row's StudyItemView in its Item and reuses it by position instead of convertView,
	 * so item.view stays the live row that play() highlights.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			StudyItemView item = null;
			if(items.get(position).view != null){
				item = items.get(position).view;
			}else {
				item = new StudyItemView(ChinesePlayerStudy.this,
						items.get(position).text, items.get(position).voice);
			}
			// When the row for the current paragraph is built, it becomes current_item so a later
			// play() can clear its highlight.
			if(paragraph_index == position){
				current_item = item;
			}
			
			items.get(position).view = item;
			items.get(position).position = position;
			
			return item;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {

			return items.size();
		}
	};

	/**
	 * One paragraph: its text, full voice URL, the row view (null until the adapter builds it) and
	 * its position.
	 */
	class Item {
		String text;
		String voice;
		StudyItemView view;
		int position;
	}

	/**
	 * With 5 items and no looping, finishing index 4 makes it 5, equal to the size, so it resets
	 * to 0 and playback stops; with flag_roop the index stays 4 and the same voice plays again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(!flag_roop){
			
			paragraph_index++;
		}
		if (paragraph_index == items.size()) {
			paragraph_index = 0;
		} else {
			play();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void next() {
		paragraph_index++;
		play();
	}


	/**
	 * Stops at the first paragraph instead of going below 0.
	 */
	public void previous() {
		if (paragraph_index > 0) {
			paragraph_index--;
			play();
		}
	}

	/**
	 * Registers this activity as completion listener on every call so onCompletion keeps
	 * advancing, scrolls the row to 40 dp below the list top over 500 ms, moves the highlight from
	 * the old row to the new one and starts the voice through Tools.playInThread.
	 */
	private void play() {
		Player player = Player.newInstance();
		player.registerListener(this);
		bookList.smoothScrollToPositionFromTop(paragraph_index, Tools.dip2px(this, 40.0F), 500);
		if (current_item != null) {
			current_item.setSelected(false);
		}
		Item item = items.get(paragraph_index);
		
		Tools.playInThread(item.voice);
		current_item = item.view;
		// the row may not have been laid out yet
		if (current_item != null) {
			current_item.setSelected(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops audio whenever the page leaves the foreground.
		Player.newInstance().finish();
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves long presses unhandled, so they are not consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap turns looping off and jumps the cursor to the tapped paragraph.
		flag_roop = false;
		paragraph_index = position;
		play();
		
	}
	/**
	 * DIALOG builds the share menu and DIALOG_LOADING the progress dialog; any other id yields
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG:
				dialog = makeDialog();
			break;
			case DIALOG_LOADING:
				dialog = makeLoadingDialog();
			break;
		}
		return dialog;
	}
	private Dialog makeDialog() {

		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View content = getLayoutInflater().inflate(R.layout.about_dialog, null);
		content.findViewById(R.id.about_share_friend).setOnClickListener(click);
		content.findViewById(R.id.about_share_timeline).setOnClickListener(
				click);
		content.findViewById(R.id.about_share_other).setOnClickListener(click);
		dialog.setContentView(content);
		return dialog;
	}

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View content = getLayoutInflater().inflate(R.layout.progress_dialog,
				null);
		((TextView) content.findViewById(R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(content);
		return dialog;
	}

	private void loadData() {
		BaseHttp.client().get(url, handler);
	}

	/**
	 * The loading dialog is shown on start and removed on finish, and also on failure.
	 */
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LOADING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LOADING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A null body, a non-200 status or a body of exactly "1" all count as failure and only
			// show a toast.
			if (statusCode == 200 && content != null && !"1".equals(content)) {
				Gson gson = new Gson();
				chapter = gson.fromJson(content, new TypeToken<Chapter>() {
				}.getType());
				// Must precede initData, which builds every voice URL from this extended path.
				path+=chapter.getPath();
				initData();
			} else {
				Tools.showToastShort(ChinesePlayerStudy.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LOADING);
			Tools.showToastShort(ChinesePlayerStudy.this, "加载失败！");
			super.onFailure(error);
		}

	};
}
