/*
 * Shows one chapter as a swipeable set of page images and reads its paragraphs aloud one after
 * another. load() fetches the chapter JSON on a worker thread from the intent's "url" extra and
 * parses it with Gson. The result goes to handler on the main thread, which fills the pager and
 * starts play(). Playback is driven by current_page_index and paragraph_index: each finished
 * paragraph calls onCompletion, which advances the index. Running past the last paragraph turns
 * the page, and onPageSelected resets the index and plays the new page. A "bear.action.keydown"
 * broadcast closes the screen.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.model.Paragraph;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.ZhPageImageView;
import com.norsario.xueban.R;
import com.norsario.xueban.act.MediaButtonReceiver;
import com.norsario.xueban.utils.SoundPlayUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语文类处理， 逻辑包括加载， 播放， 和页面滑动
 */
public class Chinese extends Activity implements ViewPager.OnPageChangeListener, MediaPlayer.OnCompletionListener {
	/**
	 * What handler receives from the loading thread: SUCESS carries the raw JSON as obj
	 * (handleMessage does not read it), FAILED carries nothing.
	 */
	private static final int SUCESS = 1, FAILED = 2;
	private ArrayList<Page> pages;
	private ArrayList<Paragraph> paragraphs;
	private Chapter chapter;
	private ViewPager mViewPager;
	/**
	 * Page views cached by pager position, so a page scrolled back into view reuses its image
	 * unless it was recycled.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();
	private TextView title;
	private String url;
	/**
	 * Together with paragraph_index, this addresses the paragraph play() reads; paragraph_index
	 * can also sit at -1 or at paragraphs.size() as markers.
	 */
	private int current_page_index;
	private int paragraph_index;
	private final static int DIALOG_LONDING = 1;
	/**
	 * When false, a finished load builds the pages but does not start reading aloud.
	 */
	public static boolean canLaunch = true;
	/**
	 * load() appends the chapter's path once, and every page image and paragraph voice is resolved
	 * against the result.
	 */
	private String path = "http://d.example";// 前缀， 下载资源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("eeeeee", "canLaunch: " + canLaunch);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);// 让屏幕保持常亮
		setContentView(R.layout.act_zh_player);
		setupView();

		Log.d("eeeeee", "onCreate: Chinese");
		// The same url is used by load() for the chapter and later parsed for the "id" and "cp"
		// values the study menu needs.
		url = getIntent().getStringExtra("url");
		load();
		registerKeyEventReceiver();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(R.id.chapter_name);
		findViewById(R.id.study_menu).setOnClickListener(clicked);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mViewPager.setOnPageChangeListener(this);
	}

	private void startMenu(int id, int cp) {
		Intent intent = new Intent();
		intent.setClass(this, Menu.class);
		intent.putExtra("id", id);
		intent.putExtra("cp", cp);
		intent.putExtra("subject", 0);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread after a successful load; with a null chapter nothing is shown. The
	 * first page's paragraphs are selected here, because onPageSelected does not fire for the
	 * initial page.
	 */
	private void loadSucess() {
		if (chapter != null) {
			title.setText(chapter.getTitle()); // 设置章节名字
			pages = chapter.getPages();
			if (pages != null && !pages.isEmpty())
				paragraphs = pages.get(0).getParagraphs();
			mViewPager.setAdapter(new SPagerAdapter());
			if (canLaunch)
				play();
		}
	}

	// 加载数据
	private void load() {
		// Network and parsing stay off the main thread; chapter and path are written here and read
		// only after handler delivers SUCESS.
		new Thread(new Runnable() {
			public void run() {
				try {
					String content = HTTPTool.getString(url, null, 0);
					Gson gson = new Gson();
					chapter = gson.fromJson(content, new TypeToken<Chapter>() {
					}.getType());
					// A null chapter throws here, so it also ends in the FAILED branch.
					path += chapter.getPath();
					handler.obtainMessage(SUCESS, content).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removes the loading dialog, if one exists, whatever the outcome.
			removeDialog(DIALOG_LONDING);
			switch (msg.what) {
			case SUCESS:
				loadSucess();
				break;
			case FAILED:
				Tools.showToastLong(Chinese.this, "加载失败！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds the loading dialog for DIALOG_LONDING; any other id goes to the default Activity
	 * behaviour.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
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

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView txtView = (TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text);
		txtView.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Supplies one ZhPageImageView per chapter page, built from path and the Page.
	 */
	class SPagerAdapter extends PagerAdapter {

		public SPagerAdapter() {
			super();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in views after recycling, and instantiateItem checks its recycled
			// state to rebuild it.
			View view = views.get(position);
			container.removeView(view);
			ZhPageImageView image = (ZhPageImageView) view;
			if (!image.isRecycled()) {
				image.recycle();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new image is built when the position has none cached or its cached one was
			// recycled; otherwise the cached one is added back.
			ZhPageImageView image = (ZhPageImageView) views.get(position);
			Page page = pages.get(position);
			if (image == null) {
				image = new ZhPageImageView(Chinese.this, path, page);
				image.setResource();
				views.put(position, image);
			}
			if (image.isRecycled) {
				image = new ZhPageImageView(Chinese.this, path, page);
				image.setResource();
				views.put(position, image);
			}

			container.addView(image);
			return image;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// Zero before the chapter loads, so an early layout shows no pages.
			return pages == null ? 0 : pages.size();
		}
	}

	/**
	 * Holds only the closing sound played after the last paragraph of the last page; it is
	 * released before any paragraph starts and in onPause.
	 */
	MediaPlayer mp;

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called when a paragraph's audio ends; play() then either reads the next paragraph or
		// turns the page.
		paragraph_index++;
		play();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		boolean need_play = true;
		// Example: page 0 has 3 paragraphs and paragraph 2 is still playing when the user swipes
		// to page 1; 3 == 2 + 1, so nothing restarts, paragraph_index ends at -1, and when the
		// audio ends onCompletion raises it to 0 and reads page 1's first paragraph.
		if ((current_page_index + 1 == position) && Player.newInstance().isPlaying())
			if ((pages.get(position - 1).getParagraphs().size() == paragraph_index + 1))
				need_play = false; // 翻页后播放已经结束的条件， 不需要播放
		// A page turned by play() has already raised current_page_index, so the check above fails
		// for it and the new page plays from paragraph 0.
		current_page_index = position;
		paragraph_index = 0;
		if (pages != null && !pages.isEmpty()) {
			paragraphs = pages.get(position).getParagraphs();
			if (need_play)
				play();
			else
				paragraph_index--;
		}
	}

	public void next() {
		paragraph_index++;
		play();
	}

	public void previous() {
		// At the first paragraph this steps back a page instead; onPageSelected then reads that
		// page from its first paragraph, not its last.
		if (paragraph_index > 0) {
			paragraph_index--;
			play();
		} else if (current_page_index > 0) {
			mViewPager.setCurrentItem(--current_page_index, true);
		}
	}

	private void play() {
		if (paragraphs != null && !paragraphs.isEmpty()) {
			// An index at or past the end means the page is done: move to the next page, or after
			// the last page play the closing sound.
			if (paragraphs.size() <= paragraph_index) {
				if (current_page_index < pages.size() - 1)
					mViewPager.setCurrentItem(++current_page_index, true);
				else { // 朗读完成
					// Pins the index at the end, so a later next() lands here again.
					paragraph_index = paragraphs.size();
					mp = MediaPlayer.create(this, R.raw.d_z_1);
					mp.start();
				}
			} else {
				// Stops a closing sound that is still playing before a paragraph starts.
				if (mp != null) {
					mp.release();
					mp = null;
				}
				// The voice is taken when play() is called, so a later page or index change cannot
				// reach this thread.
				final String voice = path + paragraphs.get(paragraph_index).getVoice();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Player player = Player.newInstance();
						player.registerListener(Chinese.this); // 给播放器添加播放完成监听器
						player.play(voice);
					}
				}).start();
			}
		}
	}

	// click listener
	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.study_menu:
				// Both query values must be integers, or parseInt throws.
				int id = Integer.parseInt(UrlTool.getValue(url, "id"));
				int cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
				startMenu(id, cp);
				break;
			case com.talmetra.diandu.R.id.menu_word:
				showMenu();
				Intent intent = new Intent(Chinese.this, Word.class);
				if (chapter != null)
					intent.putExtra("word", chapter.getWord());
				startActivity(intent);

				break;
			case R.id.menu_target:
				showMenu();
				showContent(R.id.menu_target);
				break;
			case com.talmetra.diandu.R.id.menu_idea:
				showMenu();
				showContent(com.talmetra.diandu.R.id.menu_idea);
				break;
			case com.talmetra.diandu.R.id.menu_section:
				showMenu();
				showContent(com.talmetra.diandu.R.id.menu_section);
				break;
			case com.talmetra.diandu.R.id.menu_author:
				showMenu();
				showContent(com.talmetra.diandu.R.id.menu_author);
				break;
			default:
				break;
			}
		}
	};

	PopupWindow pw;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Releases the closing sound; the Player is finished on a worker thread, matching the
		// threads play() uses to start it.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Player.newInstance().finish();
			}
		}).start();
	}

	private void showMenu() {
		// The popup is built once and reused; here an open popup is dismissed.
		if (pw == null) {
			View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.zh_menu, null);
			view.findViewById(R.id.menu_target).setOnClickListener(clicked);
			view.findViewById(com.talmetra.diandu.R.id.menu_word).setOnClickListener(clicked);
			view.findViewById(com.talmetra.diandu.R.id.menu_idea).setOnClickListener(clicked);
			view.findViewById(com.talmetra.diandu.R.id.menu_section).setOnClickListener(clicked);
			view.findViewById(com.talmetra.diandu.R.id.menu_author).setOnClickListener(clicked);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(new BitmapDrawable());// 必须设置此参数popwindow才能消失
			pw.setOutsideTouchable(true);
		}
		if (pw.isShowing()) {
			pw.dismiss();
		}
	}

	// 显示各种内容
	private void showContent(int type) {
		// chapter stays null until a load succeeds.
		if (chapter == null) {
			Tools.showToastShort(this, "当前文章此模块无内容！");
			return;
		}
		String title = chapter.getTitle();
		switch (type) {
		case R.id.menu_target:
			String objective = chapter.getObjective();
			break;

		case com.talmetra.diandu.R.id.menu_idea:
			String idea = chapter.getIdea();
			break;
		case com.talmetra.diandu.R.id.menu_section:
			String section = chapter.getSection();
			break;
		case com.talmetra.diandu.R.id.menu_author:
			String author = chapter.getAuthor();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Records this class as the current screen in a shared static field each time it comes to
		// the front.
		IfeyVoiceWidget.CURRENT_CLASS=getClass().getName();
	}

	// 以下是关于遥控器KeyEvent的临听接收处理
	private KeyEventReceiver mKeyEventReceiver;

	@Override
	protected void onDestroy() {
		try {
			// The try keeps onDestroy from failing if the receiver is not registered.
			this.unregisterReceiver(mKeyEventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void registerKeyEventReceiver() {
		// Prepares the startup sound, registers the app's MediaButtonReceiver with AudioManager,
		// then listens for the key-down broadcast; onDestroy undoes only the last step.
		int[] initedMedia = { R.raw.audio_initiate };
		SoundPlayUtils.init(this, initedMedia);
		ComponentName rec = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.registerMediaButtonEventReceiver(rec);

		mKeyEventReceiver = new KeyEventReceiver();
		this.registerReceiver(mKeyEventReceiver, new IntentFilter("bear.action.keydown"));
	}

	public class KeyEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// The action is checked again because the receiver could be reached by intents not
			// matched through the registered filter.
			if ("bear.action.keydown".equals(intentAction)) {
				Chinese.this.finish();
			}
		}
	}
}
