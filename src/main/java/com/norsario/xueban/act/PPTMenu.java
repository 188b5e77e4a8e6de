/*
 * Lists the PPT entries of one book. onCreate reads the book id, subject and name from the
 * launching intent, and loadData requests that book's menu over HTTP. The response handler parses
 * the JSON into mDatas, binds the adapter and writes the raw text to a file cache; onFailure reads
 * that cache back instead. Tapping a row opens ImageActivity with the entry id, while the record
 * button starts ActVoice, whose spoken key narrows the list in onActivityResult. query preloads
 * download and saved-video records into maps keyed by URL, which the download view holder reads
 * and updates.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.CourseVideoBase;
import com.norsario.scanner.model.CourseVideoInfo;
import com.norsario.scanner.model.ExtraInfo;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.ui.act.ImageActivity;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.Similarity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PPTMenu extends BaseActivity {
	public static final String BOOK_NAME = "book_name";
	private ListView list;
	private DownloadManager mDownloadManager;
	private String bookName;
	/**
	 * Saved-video records keyed by their URL, filled once by query; a download's completion looks
	 * up and deletes the record sharing its URL.
	 */
	private Map<String, BookVideoInfo> videos;
	private int subject;
	private VideoManager manager;
	/**
	 * Download records keyed by download URL; a completion only builds a new saved-video record
	 * when its URL is not yet in this map.
	 */
	private Map<String, DownloadInfo> map;
	public final static String BOOK_ID = "book_id";
	public static final String BOOK_SUBJECT = "book_subject";
	private SharedPreferences mSharedPreferences;
	public static final String PPT_DATA = "ppt_data";
	/**
	 * Rows shown by the adapter and searched by voice; created in onCreate before loadData, so the
	 * handler and getCount can use it.
	 */
	private List<CourseVideoInfo> mDatas;
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused.
			View view = getLayoutInflater().inflate(R.layout.ppt_menu, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView grade = (TextView) view.findViewById(R.id.name);

			CourseVideoInfo book = mDatas.get(position);
			icon.setImageResource(R.drawable.ppt);
			String name = book.getName();
			// An entry without a name shows the book name from the launching intent instead.
			if (TextUtils.isEmpty(name)) {
				name = bookName;
			}
			grade.setText(name);

			return view;
		}
	};
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			// The progress dialog stays up from request start until onFinish (or onFailure)
			// removes it.
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		};

		@Override
		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {

			Log.d("Video", String.valueOf(content));
			// Only a 200 reply with a non-empty body is parsed; anything else shows a load-failed
			// toast and is not cached.
			if (statusCode == 200 && content != null && !"".equals(content)) {

				CourseVideoBase base = new Gson().fromJson(content,
						new TypeToken<CourseVideoBase>() {
						}.getType());
				// A non-zero error code returns silently: no rows, no toast, no cache write.
				if (base.getErrorCode() != 0) {
					return;
				}
				List<CourseVideoInfo> datas = base.getDatas();
				if (datas != null) {
					// Rows are appended, not replaced, and the adapter is attached only once data
					// exists.
					mDatas.addAll(datas);
					list.setAdapter(adapter);
					try {
						// The cache file is written only after a parse that produced data, under
						// the dir and path that loadData computed for this request.
						FileCache.saveFile(dir, path, content,
								mSharedPreferences.edit());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Tools.showToastShort(PPTMenu.this, "加载失败！");
			}

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			// Falls back to the text cached for the same request; an empty result means nothing
			// was cached and a toast is shown.
			String content = FileCache.file2String(dir + File.separator + path);
			if (TextUtils.isEmpty(content)) {
				Tools.showToastShort(PPTMenu.this, "加载失败！");
			} else {
				CourseVideoBase base = new Gson().fromJson(content,
						new TypeToken<CourseVideoBase>() {
						}.getType());
				if (base.getErrorCode() != 0) {
					return;
				}
				List<CourseVideoInfo> datas = base.getDatas();
				if (datas != null) {
					mDatas.addAll(datas);
					list.setAdapter(adapter);
				}

			}
			super.onFailure(error);
		}

	};

	private String dir;
	String[] parts = new String[] { "-A", "-B", "-C", "-D", "-E", "-F", "-G" };
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zuowen);
		// Private preferences whose editor is handed to FileCache.saveFile on each successful
		// load.
		mSharedPreferences = getSharedPreferences(PPT_DATA,
				Context.MODE_PRIVATE);// 0
		// Runs before the views are bound, so the download and video maps exist before any holder
		// uses them.
		query();

		findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list_zuowen);
		Intent intent = getIntent();
		// A missing book id or subject defaults to 0, which is still sent in the request.
		int id = intent.getIntExtra(BOOK_ID, 0);
		subject = intent.getIntExtra(BOOK_SUBJECT, 0);
		bookName = intent.getStringExtra(BOOK_NAME);
		TextView tv = (TextView) findViewById(R.id.train_tittle);
		tv.setText(bookName);
		mDatas = new ArrayList<CourseVideoInfo>();
		// Position maps straight into mDatas, so taps after a voice search act on the narrowed
		// list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseVideoInfo info = mDatas.get(position);
				toPPT(info);
			}
		});
		loadData(id);
		list.setSelector(R.drawable.xueban_listitem_selector);
		Button btn = (Button) findViewById(R.id.btn_record);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getApplicationContext(), ActVoice.class);
				it.putExtra("tips", "说出你要找的课文名称");
				// Request code 0; onActivityResult checks neither request code nor result code,
				// only that data is present.
				startActivityForResult(it, 0);

			}
		});
	}

	private void toPPT(CourseVideoInfo info) {
		Intent intent = new Intent(getApplicationContext(), ImageActivity.class);
		intent.putExtra("id", info.getId());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == data) {
			return;
		}
		if (null == mDatas || mDatas.isEmpty()) {
			return;
		}
		// Two passes: the first finds the highest similarity, the second keeps every entry with
		// exactly that score. With scores 0.2, 0.8, 0.8 the two 0.8 entries are kept and nothing
		// opens automatically.
		String key = data.getStringExtra("key");
		List<CourseVideoInfo> books = new ArrayList<>();
		double similarity = 0;
		for (int i = 0; i < mDatas.size(); i++) {
			CourseVideoInfo vb = mDatas.get(i);
			double d = Similarity.SimilarDegree(key, vb.getName());
			if (d >= similarity) {
				similarity = d;
			}
		}

		for (int i = 0; i < mDatas.size(); i++) {
			CourseVideoInfo vb = mDatas.get(i);
			double d = Similarity.SimilarDegree(key, vb.getName());
			if (d == similarity) {
				books.add(vb);
			}
		}
		// No match leaves the current list untouched.
		if (null == books || books.isEmpty()) {
			return;
		}

		// mDatas is replaced by the matches, so a later search only looks within this narrowed set
		// until the activity reloads.
		mDatas.clear();
		mDatas.addAll(books);
		adapter.notifyDataSetChanged();
		// A single best match is opened at once.
		if (books.size() == 1) {
			CourseVideoInfo info = mDatas.get(0);
			toPPT(info);
		}
	}

	private void playLocal(DownloadInfo downloadInfo) {
		Intent intent = new Intent(this, VideoPayerActivity.class);
		// Plays the file already saved on the device rather than streaming it.
		intent.putExtra("url", downloadInfo.getFileSavePath());
		intent.putExtra("has_excise", true);
		startActivity(intent);
	}

	private void playOnline(ExtraInfo info) {
		Intent intent = new Intent(this, VideoPayerActivity.class);
		// Streams from the media host by prefixing the entry's relative path.
		intent.putExtra("url", "http://d.media-host.example" + info.getPath());
		intent.putExtra("has_excise", true);
		startActivity(intent);
	}

	/**
	 * Binds a download row: the download button pauses or resumes according to the record's state,
	 * and completion switches it to local playback.
	 */
	class DownloadItemViewHolder extends DownloadViewHolder {

		@ViewInject(R.id.video_play)
		private TextView play;

		@ViewInject(R.id.video_download_btn)
		private TextView download;


		public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
			super(view, downloadInfo);
		}

		@Event(R.id.video_download_btn)
		private void toggleEvent(View view) throws DbException {
			System.out.println("toggleEvent");
			DownloadState state = downloadInfo.getState();
			// WAITING and STARTED stop the download; ERROR and STOPPED restart it only when a book
			// name is set; every other state is ignored.
			switch (state) {
				case WAITING:
				case STARTED:
					mDownloadManager.stopDownload(downloadInfo);
					download.setText("下载");
					break;
				case ERROR:
				case STOPPED:
					System.out.println("start1=" + downloadInfo.getProgress());
					if (null != downloadInfo.getBookName()) {

						mDownloadManager.startDownload2(downloadInfo, this);
						download.setText("暂停");
					}
					System.out.println(downloadInfo.getUrl());
					System.out.println("start2=" + downloadInfo.getProgress());
					break;
				default:
					break;
			}
		}

		@Override
		public void update(DownloadInfo downloadInfo) {
			super.update(downloadInfo);
		}

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStarted() {
		}

		@Override
		public void onLoading(long total, long current) {
			// The label uses the record's stored progress percentage, not the total and current
			// arguments.
			download.setText("下载中" + downloadInfo.getProgress() + "%");

		}

		@Override
		public void onSuccess(File result) {
			// After completion the play view is hidden and the button is rebound from toggling to
			// playing the saved file.
			play.setVisibility(View.GONE);
			download.setText("已下载");
			download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playLocal(downloadInfo);
				}
			});
			// An existing saved-video record with this URL is deleted before any new one is built.
			BookVideoInfo flag = videos.get(downloadInfo.getUrl());
			if (null != flag) {
				manager.deleteVideo(flag);
			}

			// The map check means only the first completion for a URL builds a record and
			// refreshes the list.
			if (map.get(downloadInfo.getUrl()) == null) {
				System.out.println("下载视频完成");
				map.put(downloadInfo.getUrl(), downloadInfo);// 更新map
				BookVideoInfo info = new BookVideoInfo();
				// The new record stores the local save path as its URL, not the remote address.
				info.setUrl(downloadInfo.getFileSavePath());// 本地地址
				info.setVideoName(downloadInfo.getBookName());
				info.setSubject(subject);

				sendBroad(info);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
		}
	}

	private void sendBroad(BookVideoInfo info) {
	}

	/**
	 * Indexes both record lists by URL; with duplicate URLs the later entry overwrites the earlier
	 * one.
	 */
	private void query() {
		mDownloadManager = DownloadManager.getInstance();// 获取DownloadManager class
		List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
		map = new HashMap<String, DownloadInfo>();
		videos = new HashMap<String, BookVideoInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			map.put(downloadInfo.getUrl(), downloadInfo);
		}

		manager = VideoManager.getInstance();
		List<BookVideoInfo> list = manager.getInfos();
		for (BookVideoInfo bookVideoInfo : list) {
			videos.put(bookVideoInfo.getUrl(), bookVideoInfo);
		}
	}

	/**
	 * 进度弹出框
	 */
	public static final int DIALOG_PROGRESS = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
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
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text)).setText(R.string.shop_get_data);
		dialog.setContentView(view);
		// Cancelable, so the back key can dismiss the dialog while the request is still running.
		dialog.setCancelable(true);
		return dialog;
	}

	private void loadData(int id) {
		// The book id is the only varying part of the request, so each book has its own menu.
		String url = "http://api.course-host.example:8080/data-manager/PPTServlet?tp=menu&bid=" + id;
		BaseHttp.client().get(url, handler);
		// The MD5 of the request URL names the cache file, giving one cache file per book id; path
		// and dir must be set before the handler's callbacks read them.
		path = FileCache.md5(url);
		dir = FileCache.getCacheDir("json", this).getAbsolutePath();
	}

	class ViewHolder {
		private ImageView icon;
		private TextView grade;
		@SuppressWarnings("unused")
		private TextView tittle;
		private TextView download;
	}

}
