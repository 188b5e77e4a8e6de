/*
 * Shows a shop screen of learning resources chosen by the "item" intent extra. initByItem picks
 * the endpoint and cache file, and initData serves cached JSON or fetches it on a worker thread;
 * the handler brings the result back to the main thread. There, handlerMessage turns the JSON into
 * Resource lists through instanceResource and builds one NewsFragment per column in the ViewPager,
 * keeping the tab strip in step. A shared update list stored as update.gson holds a timestamp per
 * item; checkUpdateThread compares server and local timestamps and refetches when the server copy
 * is newer. Voice search results return through onActivityResult and are either searched in place
 * or passed to a query activity.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talmetra.reader.client.json.JsonParser;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBook;
import com.norsario.scanner.act.MipcaActivityCapture;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.Consts;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Book;
import com.norsario.xueban.entity.Listen;
import com.norsario.xueban.entity.Reader;
import com.norsario.xueban.entity.Update;
import com.norsario.xueban.entity.Video;
import com.norsario.xueban.shop.BaseTools;
import com.norsario.xueban.shop.Constants;
import com.norsario.xueban.shop.NewsClassify;
import com.norsario.xueban.shop.NewsFragment;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;
import com.norsario.xueban.shop.pinyin.PinYinTool;
import com.norsario.xueban.view.ColumnHorizontalScrollView;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShopNew extends BaseActivity {
	public static final String BOOK_TYPE = "book_type";
	public static final String RES_TYPE = "res_type";
	/**
	 * resType values for which initColumnData shows a single English column and hides the scanner
	 * button.
	 */
	public static final int WORD_EN = 3;
	public static final int WORD_EN_FLASH = 8;

	public MenuAdapter adapter;
	/**
	 * Selects the resource kind; the switches in initByItem, getItemName and instanceResource
	 * handle 0, 1, 2, 5, 7 and 10.
	 */
	public int item = 0;

	// 书籍名称，听力名称，视频等等
	private TextView mTitleTextView;
	// 横向导航栏
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	private PopupWindow popupWindow;
	/**
	 * One tab per entry plus a trailing grade tab, and one fragment per entry, in the same order,
	 * so a tab index equals a pager page index.
	 */
	private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
	private int columnSelectIndex = 0;
	// 屏幕
	private int mScreenWidth = 0;
	/**
	 * Tab width: a sixth of the screen, or a quarter for item 10; on a 1080 px screen that is 180
	 * or 270 px.
	 */
	private int mItemWidth = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Handler message codes: MSG_INIT carries the JSON string in obj, MSG_ERROR reports a failed
	 * fetch, MSG_UPDATE reopens the progress dialog before a refetch.
	 */
	private static final int MSG_INIT = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_UPDATE = 3;
	public static final int DIALOG_PROGRESS = 1;
	private String cache_dir;
	/**
	 * Replaced in onCreate and initByItem before initData builds cache_file_path from it.
	 */
	private String cache_file = "book.gson";
	private String cache_file_path;

	public GridView menuGrid;
	private String url;
	/**
	 * Created on the main thread with the activity, so messages posted by the worker Runnables are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT:
				removeDialog(DIALOG_PROGRESS);
				handlerMessage(msg.what, (String) msg.obj);
				break;
			case MSG_ERROR:
				removeDialog(DIALOG_PROGRESS);
				Tools.showToastShort(ShopNew.this, "连接超时！");
				break;
			case MSG_UPDATE:
				// showDialog is skipped once the activity is finishing, since its window may
				// already be closing.
				if (!ShopNew.this.isFinishing())
					showDialog(DIALOG_PROGRESS, null);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Set by handlerMessage; null when item is not one of the handled values.
	 */
	public ArrayList<Resource> resources;
	public int resType;
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};
	/**
	 * Existing downloads keyed by URL, built once in onCreate; when two infos share a URL the
	 * later one wins.
	 */
	public Map<String, DownloadInfo> map;
	public DownloadManager downloadManager;

	/**
	 * Grid labels; the tapped position is passed to setGrade as the grade index, so the third
	 * label gives 2.
	 */
	private String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级",
			"八年级", "九年级", "高一选修", "高二选修", "高三选修" };

	private View scanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default endpoint and cache file; initByItem replaces both for the item values it knows,
		// and any other value keeps these.
		url = "http://api.textbook-shop.example:8080/shop-service/BookNewServlet?book_query_method=14";
		cache_file = "book_new.gson";

		setContentView(R.layout.act_shop);
		Intent intent = getIntent();
		// Missing extra gives 0, the book list.
		item = intent.getIntExtra("item", 0);
		resType = intent.getIntExtra(RES_TYPE, 0);
		String title = intent.getStringExtra("type_title");

		scanner = findViewById(R.id.scaner);
		scanner.setOnClickListener(clicked);
		mTitleTextView = (TextView) findViewById(R.id.shop_title_txt);
		// The layout title is kept when the extra is empty; item 1 later sets its own title in
		// initByItem either way.
		if (!TextUtils.isEmpty(title)) {
			mTitleTextView.setText(title);
		}
		menuGrid = (GridView) findViewById(R.id.menu_grade);
		adapter = new MenuAdapter(grades);
		menuGrid.setAdapter(adapter);
		// Must run after mTitleTextView and scanner are bound, because case 1 changes both.
		initByItem();

		mScreenWidth = BaseTools.getWindowsWidth(this);
		// First guess only; initTabColumn recomputes the width from item.
		mItemWidth = mScreenWidth / 6;
		// Builds the column tabs now, before data exists; fragments are added later by
		// handlerMessage.
		initView();
		downloadManager = org.xutils.download.DownloadManager.getInstance();
		List<DownloadInfo> downloadInfos = downloadManager.getInfos();
		map = new HashMap<String, DownloadInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			map.put(downloadInfo.getUrl(), downloadInfo);
		}
		// Runs last because it needs the cache_file chosen by initByItem.
		initData();

	}

	/**
	 * Chooses the request URL and cache file for the item; item 1 also retitles the screen and
	 * hides the scanner. Unknown values leave the defaults set in onCreate.
	 */
	private void initByItem() {
		switch (item) {
		case 0:
			url = "http://api.textbook-shop.example:8080/shop-service/BookNewServlet?book_query_method=14";
			cache_file = "book_new.gson";
			break;
		case 1:
			url = "http://api.textbook-shop.example:8080/shop-service/ListenServlet?listen_query_method=14";
			cache_file = "listen.gson";
			mTitleTextView.setText("课文随身听");
			scanner.setVisibility(View.GONE);
			break;
		case 2:
			url = "http://api.textbook-shop.example:8080/shop-service/VideoServlet?video_query_method=9";
			cache_file = "video.gson";
			break;
		case 5:
			url = "http://api.textbook-shop.example:8080/shop-service/ReaderServlet?reader_query_method=5";
			cache_file = "reader.gson";
			break;
		case 7:
			url = "http://api.textbook-shop.example:8080/shop-service/ReaderVoiceServlet?reader_query_method=5";
			cache_file = "reader_voice.gson";
			break;
		case 10:
			// A single page of up to 100000 rows, so the whole list arrives in one response.
			url = "http://api.textbook-shop.example:8080/FastReaderManager/SelectBookNameListServlet?rows=100000&page=1";
			cache_file = "quickreader.gson";
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog, then serves the cache file at once and starts an update check, or
	 * fetches from the network when there is no cache or reading it fails. Either path ends in
	 * MSG_INIT or MSG_ERROR, which removes the dialog.
	 */
	public void initData() {
		cache_dir = FileTool.getDir(this, "/com.shareeducation.android/.cache");
		cache_file_path = cache_dir + "/" + cache_file;
		File file = new File(cache_file_path);
		if (!ShopNew.this.isFinishing())
			showDialog(DIALOG_PROGRESS, null);
		if (!file.exists()) {
			new Thread(networkThread).start();
		} else {
			try {
				cache_file_path = cache_dir + "/" + cache_file;
				String json = FileTool.read(cache_file_path);
				// Posted rather than handled directly, so parsing runs on the main thread after
				// this method returns.
				handler.obtainMessage(MSG_INIT, json).sendToTarget();
				/*
				 * 检查更新
				 */
				new Thread(checkUpdateThread).start();
			} catch (IOException e) {
				new Thread(networkThread).start();

				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread for MSG_INIT. Any exception while parsing or building the pages
	 * deletes the cache file, so the next launch fetches fresh data, and shows a failure toast.
	 */
	public void handlerMessage(int what, String msg) {
		removeDialog(DIALOG_PROGRESS);
		try {
			resources = instanceResource(msg);
			// Cleared so a refetch after an update replaces the pages instead of appending a
			// second set.
			if (!fragments.isEmpty())
				fragments.clear();
			initFragment();
			selectTab(0);
		} catch (Exception e) {
			e.printStackTrace();
			FileTool.deleteFile(new File(cache_file_path));
			Tools.showToastShort(ShopNew.this, "数据加载失败！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Nulling the field makes the next showPopupWindow build and show a new window.
	 */
	public void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	private TextView text;

	/**
	 * Builds and shows the popup only on the first call after a dismiss; later calls just change
	 * its text. Items 5 and 10 use a fixed 120 dp width, the others wrap their content.
	 */
	public void showPopupWindow(String content) {
		if (popupWindow == null) {
			View layoutView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_menu_layout, null);
			text = (TextView) layoutView.findViewById(R.id.content);
			if (item == 5 || item == 10)
				popupWindow = new PopupWindow(layoutView,
						Tools.dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT,
						false);
			else
				popupWindow = new PopupWindow(layoutView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						false);
			popupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
		text.setText(content);
	}

	/**
	 * Worker that fetches the item's list and the shared update list. The list is cached before it
	 * is posted, and update timestamps are recorded only after a non-null list, so the cache and
	 * update.gson advance together. A null list or an IOException posts MSG_ERROR.
	 */
	Runnable networkThread = new Runnable() {

		@Override
		public void run() {
			try {
				String json = HTTPTool
						.getString(url, null, 0, "utf-8");
				// 检查更新json更新
				String update_json = HTTPTool
						.getString(
								"http://api.textbook-shop.example:8080/shop-service/UpdateServlet",
								null, 0, "utf-8");
				if (json != null) {
					FileTool.save(cache_dir, cache_file, json);
					if (update_json != null)
						saveUpdateByItem(update_json);
					handler.obtainMessage(MSG_INIT, json).sendToTarget();
				} else {
					handler.obtainMessage(MSG_ERROR, null).sendToTarget();
				}
			} catch (IOException e) {
				handler.obtainMessage(MSG_ERROR, null).sendToTarget();
				e.printStackTrace();
			}
		}

	};

	/**
	 * Worker that fetches the update list; with no local update.gson the server copy becomes the
	 * baseline, otherwise compare decides whether to refetch. IOExceptions are only logged.
	 */
	Runnable checkUpdateThread = new Runnable() {

		@Override
		public void run() {
			try {
				String network_json = HTTPTool
						.getString(
								"http://api.textbook-shop.example:8080/shop-service/UpdateServlet",
								null, 0, "utf-8");
				String udpate_file_path = cache_dir + "/update.gson";
				File update_file = new File(udpate_file_path);
				if (!update_file.exists()) {
					FileTool.save(cache_dir, "update.gson", network_json);
				} else {
					String local_json = FileTool.read(udpate_file_path);
					compare(network_json, local_json);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Parses both update lists. A local copy that parses to null, such as an empty file, is
	 * deleted so the next check saves a new baseline; syntax errors are logged and nothing is
	 * refetched.
	 */
	private void compare(String network_json, String local_json) {
		try {
			Gson gson = new Gson();
			ArrayList<Update> network_updates = gson.fromJson(network_json,
					new TypeToken<ArrayList<Update>>() {
					}.getType());
			ArrayList<Update> local_updates = gson.fromJson(local_json,
					new TypeToken<ArrayList<Update>>() {
					}.getType());
			if (local_updates == null) {
				File f = new File(cache_dir + "/update.gson");
				if (f.exists()) {
					FileTool.deleteFile(f);
				}
			}
			if (network_updates != null && local_updates != null) {
				compareByItem(network_updates, local_updates);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the first entry whose update_item matches getItemName in each list. A refetch starts
	 * when the server has a time and the local list has none, or the server time is later: server
	 * 10:00 against local 09:00 refetches, equal times do nothing, and a server list without the
	 * item does nothing.
	 */
	private void compareByItem(ArrayList<Update> network_updates,
			ArrayList<Update> local_updates) {
		String item_name = getItemName();
		Update network_update;
		Timestamp network_time = null;
		for (int i = 0; i < network_updates.size(); i++) {
			network_update = network_updates.get(i);
			if (network_update.getUpdate_item().equals(item_name)) {
				network_time = network_update.getUpdate_datetime();
				break;
			}
		}
		Timestamp local_time = null;
		Update local_update;
		for (int i = 0; i < local_updates.size(); i++) {
			local_update = local_updates.get(i);
			if (local_update.getUpdate_item().equals(item_name)) {
				local_time = local_update.getUpdate_datetime();
				break;
			}
		}
		if (network_time != null && local_time == null) {
			// The dialog is shown via the handler because this runs on a worker thread;
			// networkThread's MSG_INIT or MSG_ERROR removes it.
			handler.sendEmptyMessage(MSG_UPDATE);
			// 更新
			new Thread(networkThread).start();
		} else if (network_time != null && local_time != null) {
			// 对比时间
			if (network_time.after(local_time)) {
				handler.sendEmptyMessage(MSG_UPDATE);
				// 更新
				new Thread(networkThread).start();
			}
		}
	}

	/**
	 * Merges only this item's server timestamp into update.gson, leaving other items' entries as
	 * they are. An existing local entry gets the server time found for the item; otherwise the
	 * server entry is appended when one exists.
	 */
	private void saveUpdateByItem(String network_update_json)
			throws IOException {
		String item_name = getItemName();
		String udpate_file_path = cache_dir + "/update.gson";
		// A missing file is treated as an empty JSON array, so the server entry is appended to an
		// empty list.
		String local_json = new File(udpate_file_path).exists() ? FileTool.read(udpate_file_path) : "[]";
		Gson gson = new Gson();
		ArrayList<Update> network_updates;
		try {
			network_updates = gson.fromJson(network_update_json,
					new TypeToken<ArrayList<Update>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		if (network_updates == null)
			return;
		Update network_update = null;
		Timestamp network_time = null;
		for (int i = 0; i < network_updates.size(); i++) {
			Update candidate = network_updates.get(i);
			if (candidate.getUpdate_item().equals(item_name)) {
				network_update = candidate;
				network_time = candidate.getUpdate_datetime();
				break;
			}
		}
		ArrayList<Update> local_updates = gson.fromJson(local_json,
				new TypeToken<ArrayList<Update>>() {
				}.getType());
		if (local_updates != null) {
			boolean flag_updated = false;
			for (int i = 0; i < local_updates.size(); i++) {
				Update local_update = local_updates.get(i);
				if (local_update.getUpdate_item().equals(item_name)) {
					flag_updated = true;
					local_update.setUpdate_datetime(network_time);
					break;
				}
			}
			if (!flag_updated && network_update != null) {
				local_updates.add(network_update);
			}
			// Rewrites the whole list, including entries for other items.
			FileTool.save(cache_dir, "update.gson", gson.toJson(local_updates));
		}
	}

	/**
	 * Key matched against update_item in the update lists; for the handled items it also equals
	 * the cache file's base name. Any other item maps to "book".
	 */
	private String getItemName() {
		String s;
		switch (item) {
		case 0:
			s = "book_new";
			break;
		case 1:
			s = "listen";
			break;
		case 2:
			s = "video";
			break;
		case 5:
			s = "reader";
			break;
		case 7:
			s = "reader_voice";
			break;
		case 10:
			s = "quickreader";
			break;
		default:
			// 书籍
			s = "book";
			break;
		}
		return s;
	}

	/**
	 * Shared by the back, voice, download list and scanner views; the view id picks the action.
	 */
	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_top_bar_back:
				ShopNew.this.finish();
				break;
			case R.id.btn_record:
				Intent it = new Intent(ShopNew.this, ActVoice.class);
				it.putExtra(
						"tips",
						"说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
				// The result comes back through onActivityResult, which does not check the request
				// code.
				startActivityForResult(it, 0);
				break;
			case R.id.downloadlist:
				startActivity(new Intent(getApplication(), DownloadVoiceActivity.class));
				break;
			case R.id.scaner:
				Intent intent = new Intent();
				intent.setClass(ShopNew.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		findViewById(R.id.btn_record).setOnClickListener(clicked);
		findViewById(R.id.shop_top_bar_back).setOnClickListener(clicked);
		findViewById(R.id.downloadlist).setOnClickListener(clicked);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		setChangelView();
	}

	public int currentIndex = 0;// 记录当前选中tab的位置

	public boolean find = false;

	/**
	 * Resets the search state, then handles the spoken key. For item 5 each fragment is searched
	 * in order and the first match stops the loop, moving the pager to currentItem when it is
	 * non-negative and selecting pos in that fragment; no match shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		find = false;
		currentIndex = -1;
		pos = 0;
		if (data != null) {
			String key = data.getStringExtra("key");
			System.out.println("key===>" + key);
			Intent it = new Intent();
			if (item == 5) {
				if (fragments != null && fragments.size() > 0) {
					for (int i = 0; i < fragments.size(); i++) {
						NewsFragment fragment = (NewsFragment) fragments.get(i);
						boolean seach = fragment.search(key);
						if (seach) {
							if (currentItem >= 0)
								mViewPager.setCurrentItem(currentItem);
							fragment.setSelect(pos);
							return;
						}
					}
				}
				Tools.showToastShort(this, "没有找到相关内容！");
				return;
			} else if (item == 0) {
				it.setClass(this, ActQuery.class);
			} else {
				it.setClass(this, ActQueryListen.class);
			}
			it.putExtra("key", key);
			it.putExtra("path", cache_file_path);
			it.putExtra("book_type", item);
			startActivity(it);
		}
	}

	public int pos = 0;
	public int currentItem = -1;


	/**
	 * Holds the grade label bound by annotation injection on the inflated row.
	 */
	class ViewHolder {
		@ViewInject(R.id.book_menu)
		TextView name;

		public ViewHolder(View view, String grade) {
			this.grade = grade;
			x.view().inject(this, view);
		}

		private String grade;

	}

	/**
	 * Applies the grade index to the fragment on the current page and hides the grid. Before data
	 * loads the fragment list is empty, so the lookup throws and the exception is only logged.
	 */
	private void setGrade(final int grade) {
		try {
			NewsFragment frag = (NewsFragment) fragments.get(mViewPager.getCurrentItem());
			frag.setIndex(grade);
			menuGrid.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the grade grid; each row is a label that calls setGrade with its position.
	 */
	class MenuAdapter extends BaseAdapter {

		private int pos = -1;

		private String[] data;
		private boolean init = true;

		private MenuAdapter(String[] data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int i) {
			return data[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setPos(int position) {
			this.pos = position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final String item = data[i];
			final ViewHolder holder;

			// Rows are recycled through the tag, and the click listener is set again on each bind
			// so it carries the current position.
			if (view == null) {
				view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.book_menu_item, null);
				holder = new ViewHolder(view, item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(item);
			final TextView name = holder.name;
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setGrade(i);
				}
			});
			return view;
		}

	}

	/**
	 * Called by showDialog; DIALOG_PROGRESS gets the custom progress dialog, other ids go to the
	 * base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(ShopNew.this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView pd = (TextView) view.findViewById(R.id.dialog_text);
		pd.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		// Cancelable, so the back key closes the dialog while loading continues.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Appends to newsClassify without clearing, so it is meant to run once. resType 3 or 8 gives a
	 * single English column with id 0; any other value takes the columns Constants supplies for
	 * the item.
	 */
	private void initColumnData() {
		ArrayList<NewsClassify> data = Constants.getData(item);
		if (resType == WORD_EN || resType == WORD_EN_FLASH) {
			NewsClassify classify = new NewsClassify();
			classify.setTitle("英语");
			classify.setId(0);
			newsClassify.add(classify);
			scanner.setVisibility(View.GONE);
		} else {
			newsClassify.addAll(data);
		}
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		mRadioGroup_content.removeAllViews();
		// One extra tab for the trailing grade menu.
		int count = newsClassify.size() + 1;
		if (10 == item)
			mItemWidth = mScreenWidth / 4;
		else
			mItemWidth = mScreenWidth / 6;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView localTextView = new TextView(this);
			localTextView.setTextAppearance(this,
					R.style.top_category_scroll_view_item_text);
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setPadding(5, 0, 0, 0);
			// The view id equals the tab index.
			localTextView.setId(i);
			localTextView.setTextSize(18);
			if (i == 0) {
				localTextView.setTextSize(20);
				localTextView.setTextColor(getResources().getColorStateList(
						R.color.gray_text333_color));
			} else {
				localTextView.setTextSize(18);
				localTextView.setTextColor(getResources().getColorStateList(
						R.color.text_color));
			}
			// 最后一项为年级菜单
			if (i == count - 1) {
				localTextView.setText("年级");

			} else {
				localTextView.setText(newsClassify.get(i).getTitle());
			}
			if (columnSelectIndex == i) {
				localTextView.setSelected(true);
			}
			// Tapping a column tab hides the grade grid, turns the pager to the same index and
			// highlights that tab while resetting the others. Tapping the trailing grade tab only
			// toggles the grid; the continue leaves the other tabs' state untouched.
			localTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						TextView localView = (TextView) mRadioGroup_content
								.getChildAt(i);
						if (localView != v) {
							if (v == mRadioGroup_content.getChildAt(mRadioGroup_content
									.getChildCount() - 1))
								continue;
							localView.setSelected(false);
							localView.setTextSize(18);
							localView.setTextColor(getResources()
									.getColorStateList(
											R.color.gray_text333_color));
						} else {
							if (i == mRadioGroup_content.getChildCount() - 1) {
								if (menuGrid.getVisibility() == View.VISIBLE) {
									menuGrid.setVisibility(View.GONE);
								} else {
									menuGrid.setVisibility(View.VISIBLE);
								}
							} else {
								menuGrid.setVisibility(View.GONE);
								mViewPager.setCurrentItem(i);
								localView.setSelected(true);
								localView.setTextSize(20);
								localView.setTextColor(getResources()
										.getColorStateList(
												R.color.gray_text333_color));
							}
						}
					}
				}
			});
			mRadioGroup_content.addView(localTextView, i, params);
		}
	}

	/**
	 * 当栏目项发生变化时候调用
	 */
	private void selectTab(int tab_postion) {
		// Scrolls so the chosen tab's centre meets the screen centre: x = left + width/2 -
		// screenWidth/2, so left 540, width 180 on a 1080 px screen gives 90. The second loop then
		// highlights that tab at size 20 and resets the rest.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int x = l + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			TextView checkView = (TextView) mRadioGroup_content.getChildAt(j);
			if (j == tab_postion) {
				checkView.setSelected(true);
				checkView.setTextSize(20);
				checkView.setTextColor(getResources().getColorStateList(
						R.color.gray_text333_color));
			} else {
				checkView.setSelected(false);
				checkView.setTextSize(18);
				checkView.setTextColor(getResources().getColorStateList(
						R.color.text_color));
			}
		}
	}

	
	/**
	 * Column data must exist before the tabs are built from it.
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
	}

	/**
	 * One fragment per column, each given its column id as the "item" argument; a new adapter is
	 * set on every call.
	 */
	private void initFragment() {
		int count = newsClassify.size();

		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putInt("item", newsClassify.get(i).getId());
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		// Keeps the tab strip in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Dispatches on item to the matching parser; values outside 0, 1, 2, 5, 7 and 10 give null.
	 */
	public ArrayList<Resource> instanceResource(String json) throws Exception {
		ArrayList<Resource> query_data = null;
		switch (item) {
		case 0:
			query_data = instanceBook(json);
			break;
		case 1:
			query_data = instanceListen(json);
			break;
		case 2:
			query_data = instanceVideo(json);
			break;
		case 5:
			query_data = instanceReader(json);
			break;
		case 7:
			query_data = instanceReaderVoice(json);
			break;
		case 10:
			query_data = instanceQuickReader(json);
			break;
		default:
			break;
		}
		return query_data;
	}

	/**
	 * Parses the paged response and, only when its error code is 0, maps each book to a Resource;
	 * otherwise the list stays empty. Items are ordered by the first pinyin character of their
	 * names.
	 */
	private ArrayList<Resource> instanceQuickReader(String json)
			throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		PageModel<SpeedBook> pageModel = JsonParser.parseBookList(json);
		if (pageModel.getErrorCode() == 0) {
			List<SpeedBook> books = pageModel.getList();
			for (int i = 0; i < books.size(); i++) {
				SpeedBook book = books.get(i);
				Resource res = new Resource(book.getBookURL(), book.getId() + "",
						book.getBookName(), book.getType() + "", "");
				res.setBak(book.getDescription());
				query_data.add(res);
			}
			Collections.sort(query_data, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					Resource r1 = (Resource) lhs;
					Resource r2 = (Resource) rhs;
					return PinYinTool.getFirstChar(r1.getName())
							- PinYinTool.getFirstChar(r2.getName());

				}
			});
		}
		return query_data;
	}

	/**
	 * Copies each book's fields into a Resource; Gson throws on malformed JSON, and the exception
	 * propagates to handlerMessage.
	 */
	public ArrayList<Resource> instanceBook(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Book> books = gson.fromJson(json,
				new TypeToken<ArrayList<Book>>() {
				}.getType());
		for (int i = 0; i < books.size(); i++) {
			Book video = books.get(i);
			Resource res = new Resource(video.getBook_image_url(),
					video.getBook_url(), video.getBook_name(),
					video.getBook_info(), video.getBook_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			res.setProvince(video.getProvince_id());
			res.setPublish(video.getPublish_id());
			res.setBak(video.getBook_bak());
			res.setIsbn(video.getBook_citys());
			res.setId(video.getBook_id());
			query_data.add(res);
		}
		// 按年级、版本升序，再按id降序
		Collections.sort(query_data, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource) lhs;
				Resource r2 = (Resource) rhs;

				int result = 0;

				int diff = r1.getGrade() - r2.getGrade();
				if (diff != 0) {
					result = diff > 0 ? 3 : -1;
				} else if ((diff = r1.getPublish() - r2.getPublish()) != 0) {
					result = diff > 0 ? 2 : -2;
				} else
					result = (diff = r2.getId() - r1.getId()) == 0 ? result
							: diff > 0 ? 1 : -3;
				return result;
			}
		});

		return query_data;
	}

	/**
	 * Videos keep the server's order; no sort is applied.
	 */
	public ArrayList<Resource> instanceVideo(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Video> videos = gson.fromJson(json,
				new TypeToken<ArrayList<Video>>() {
				}.getType());
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			Resource res = new Resource(video.getVideo_image_url(),
					video.getVideo_url(), video.getVideo_name(),
					video.getVideo_info(), video.getVideo_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			res.setPublish(video.getPublish_id());
			res.setBak(video.getVideo_bak());
			query_data.add(res);
		}
		return query_data;
	}

	public ArrayList<Resource> instanceListen(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Listen> listens = gson.fromJson(json,
				new TypeToken<ArrayList<Listen>>() {
				}.getType());
		for (int i = 0; i < listens.size(); i++) {
			Listen listen = listens.get(i);
			Resource res = new Resource(listen.getListen_image_url(),
					listen.getListen_url(), listen.getListen_name(),
					listen.getListen_info(), listen.getListen_bak());
			res.setSubject(listen.getSubject_id());
			res.setGrade(listen.getGrade_id());
			res.setProvince(listen.getProvince_id());
			res.setPublish(listen.getPublish_id());
			res.setBak(listen.getListen_bak());
			query_data.add(res);
		}
		// Collections.sort is stable, so listens in the same grade keep the server's order.
		Collections.sort(query_data, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource) lhs;
				Resource r2 = (Resource) rhs;
				int diff = r1.getGrade() - r2.getGrade();
				return diff;
			}
		});

		return query_data;
	}

	/**
	 * Shared by items 5 and 7: item 7 sorts by grade, item 5 by the first pinyin character of the
	 * name, and any other item keeps the server's order.
	 */
	public ArrayList<Resource> instanceReader(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Reader> readers = gson.fromJson(json,
				new TypeToken<ArrayList<Reader>>() {
				}.getType());
		for (int i = 0; i < readers.size(); i++) {
			Reader reader = readers.get(i);
			Resource res = new Resource(reader.getReader_image_url(),
					reader.getReader_url(), reader.getReader_name(),
					reader.getReader_info(), reader.getReader_bak());
			res.setGrade(reader.getGrade_id());
			res.setBak(reader.getReader_bak());
			query_data.add(res);
		}
		if (item == 7)
		Collections.sort(query_data, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource) lhs;
				Resource r2 = (Resource) rhs;
				int diff = r1.getGrade() - r2.getGrade();
				return diff;
			}
		});
else if (item==5) {
	Collections.sort(query_data, new Comparator() {

		@Override
		public int compare(Object lhs, Object rhs) {
			Resource r1 = (Resource) lhs;
			Resource r2 = (Resource) rhs;
			return PinYinTool.getFirstChar(r1.getName())
					- PinYinTool.getFirstChar(r2.getName());
		}
	});
}
		return query_data;
	}

	/**
	 * Compares the name's first two characters with each entry of Consts.reader_voice_grades and
	 * returns the first matching index, or 0 when none match.
	 */
	private int getIndex(String name) {
		int index = 0;
		if (name.length() > 0) {
			name = name.substring(0, 2);
		}
		for (int i = 0; i < Consts.reader_voice_grades.length; i++) {
			if (Consts.reader_voice_grades[i].equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Uses the reader parser; with item 7 that sorts by grade.
	 */
	public ArrayList<Resource> instanceReaderVoice(String json) throws Exception {
		ArrayList<Resource> query_data = instanceReader(json);
		return query_data;
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Updates the tab highlight and records the page as currentIndex.
		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
			currentIndex = position;
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the statistics service can track visits to this
		// screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
