/*
 * Shows a grid of downloaded video books, one cell per distinct cover image URL, after a fixed
 * first cell that opens the online video book list. onCreate builds the cell list from the
 * download manager's stored entries that have a cover URL and book type 10. It keeps every such
 * entry in mVideos but puts only the first entry per cover URL in mDatas, with map recording which
 * covers already have a cell. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, adds finished downloads the same way while the screen is open. A tap opens the list
 * or a book's menu, and a long press deletes a book's files and download records after
 * confirmation.
 */
package com.norsario.ui.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.ui.data.BD;
import com.norsario.xueban.R;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;

public class TrainActivity extends BaseActivity {

	private ArrayList<BD> bds;
	private GridView mGridView;
	private LayoutInflater inflater;
	private BookAdapter mBookAdapter;
	private DownloadManager mDownloadManager;
	private List<DownloadInfo> mCacheInfos;
	private List<BookVideoInfo> videos;
	/**
	 * Keys and values are both cover image URLs; a present key means that cover already has a grid
	 * cell.
	 */
	private Map<String, String> map;
	/**
	 * Every download entry with a cover URL that has been seen, including entries that share a
	 * cover; deletion walks this list to remove all files of one book.
	 */
	private List<DownloadInfo> mVideos;
	/**
	 * Placeholder entry kept at index 0 of mDatas; click handling compares against it by identity
	 * to tell it apart from real books.
	 */
	private DownloadInfo mDefualt;
	private VideoManager manager;
	/**
	 * mDatas is the list the grid adapter reads directly, so every change to it needs
	 * notifyDataSetChanged to show.
	 */
	private List<DownloadInfo> mDatas, mAllDownloadInfos;
	private Main main;
	private HashMap<Integer, Bitmap> images;
	private int width;

	private static final String TAG = "VideoFragment";
	private static final int ID = 3;
	public static final String BOOK_VIDEO = "download_info";
	/**
	 * Broadcast action whose intent carries the finished DownloadInfo as a serializable extra
	 * under BOOK_VIDEO.
	 */
	public static final String ACTION_BOOK_VIDEO = "download_video_train_success";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xiti);
		// Screen width is cached here because getView sizes every cover image from it.
		width = ScreenUtils.getScreenWidth(this);
		mGridView = (GridView) findViewById(R.id.grid_baike);
		mGridView.setSelector(new ColorDrawable(0));
		TextView title = (TextView) findViewById(com.talmetra.arena.R.id.title);
		String type_title = getIntent().getStringExtra("type_title");
		if (!TextUtils.isEmpty(type_title)) {
			title.setText(type_title);
		}
		IntentFilter filter = new IntentFilter(ACTION_BOOK_VIDEO);
		filter.addAction(ACTION_BOOK_VIDEO);
		// Registered here and unregistered in onDestroy, so broadcasts only reach this screen
		// while it exists.
		registerReceiver(receiver, filter);

		mDownloadManager = DownloadManager.getInstance();
		manager = VideoManager.getInstance();
		videos = manager.getInfos();
		mAllDownloadInfos = mDownloadManager.getInfos();

		// first grid cell is a placeholder that opens the video list
		mDefualt = new DownloadInfo();
		mDefualt.setBookName("defualt");
		mDatas = new ArrayList<DownloadInfo>();
		map = new HashMap<String, String>();
		mDatas.add(mDefualt);

		mVideos = new ArrayList<DownloadInfo>();
		for (DownloadInfo downloadInfo : mAllDownloadInfos) {
			// Entries without a cover URL or with another book type never appear in the grid and
			// are never deleted from it.
			if (!TextUtils.isEmpty(downloadInfo.getImgUrl()) && downloadInfo.getBookType() == 10) {
				mVideos.add(downloadInfo);
				Log.d("BookActivity", downloadInfo.getFileSavePath());
				System.out.println(downloadInfo.getFileSavePath());
				// De-duplicates by cover URL: with two downloads sharing cover A, the first adds a
				// grid cell and map key, and the second only goes into mVideos.
				if (TextUtils.isEmpty(map.get(downloadInfo.getImgUrl()))) {
					mDatas.add(downloadInfo);
					map.put(downloadInfo.getImgUrl(), downloadInfo.getImgUrl());
				}
			}
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter keeps this same list reference, not a copy, so later edits to mDatas reach
		// it.
		mBookAdapter = new BookAdapter(mDatas);
		mGridView.setAdapter(mBookAdapter);
	}

	/**
	 * Adds a finished download to the grid while the screen is open, using the same
	 * one-cell-per-cover rule as onCreate.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_BOOK_VIDEO)) {
				Object extra = intent.getSerializableExtra(BOOK_VIDEO);
				if (!(extra instanceof DownloadInfo)) {
					return;
				}
				// Swaps the deserialized copy for the download manager's own entry with the same
				// save path, so mVideos and mDatas hold managed instances; nothing is added when
				// no stored entry matches or it lacks a cover URL.
				DownloadInfo downloadInfo = findManagedInfo((DownloadInfo) extra);
				if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getImgUrl())) {
					return;
				}
				Log.d(TAG, downloadInfo.getImgUrl());
				// Guards against adding the same entry twice if the broadcast repeats.
				if (!mVideos.contains(downloadInfo)) {
					mVideos.add(downloadInfo);
				}
				if (map.get(downloadInfo.getImgUrl()) == null) {
					map.put(downloadInfo.getImgUrl(), downloadInfo.getImgUrl());
					mDatas.add(downloadInfo);
					mBookAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Searches the manager's current entries in order and returns the first whose save path equals
	 * the received one; returns null when the received path is null, the manager gives no list, or
	 * nothing matches.
	 */
	private DownloadInfo findManagedInfo(DownloadInfo received) {
		String savePath = received.getFileSavePath();
		if (savePath == null) {
			return null;
		}
		List<DownloadInfo> stored = mDownloadManager.getInfos();
		if (stored == null) {
			return null;
		}
		for (DownloadInfo info : stored) {
			if (info != null && savePath.equals(info.getFileSavePath())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Adapter over mDatas itself, so additions from the receiver and removals in showDelete appear
	 * once notifyDataSetChanged runs.
	 */
	class BookAdapter extends BaseAdapter {
		private List<DownloadInfo> lists;

		public BookAdapter(List<DownloadInfo> infos) {
			this.lists = infos;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final DownloadInfo info = lists.get(position);
			ViewHolder holder;
			// Rows are recycled, so the holder stored in the tag avoids repeated findViewById
			// calls on reused views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.book_item_xueban, null);
				holder.tv = (TextView) convertView.findViewById(R.id.book_nm);
				holder.img = (ImageView) convertView.findViewById(R.id.item_cover);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.load_defualt).cacheInMemory(true).cacheOnDisk(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Cover cells are about a quarter of the screen wide with a 0.7 width-to-height ratio,
			// e.g. width 1000 gives 253 by 361 pixels after truncation.
			int cellWidth = (int) (width * 0.253);
            int cellHeight = (int) (cellWidth / 0.7);
            lp.width = cellWidth;
            lp.height = cellHeight;
            holder.img.setLayoutParams(lp);

			// Position 0 always holds the placeholder, since it is added first and the long press
			// never deletes it.
			if (position == 0) {
				holder.img.setImageResource(com.talmetra.diandu.R.drawable.main_book_add);
				holder.tv.setText("");
			} else {

				System.out.println("img=" + info.getImgUrl());
				System.out.println("getBookName=" + info.getBookName());
				ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.img, builder.build());
				holder.tv.setText(info.getBookName());
			}

			// Listeners are set again on every bind because a recycled view would otherwise keep
			// the previous row's info.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info == mDefualt) {
						Intent intent = new Intent(TrainActivity.this, TrainVideo.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(TrainActivity.this, VideoBookMenuActivity.class);
						intent.putExtra("title", info.getBookName());
						intent.putExtra("book_id", info.getBookId());
						startActivity(intent);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The placeholder cannot be deleted; returning true consumes the long press so
					// no click follows it.
					if (position != 0) {
						showDelete(info);
					}
					return true;
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView tv;
		ImageView img;
	}

	/**
	 * On confirm it removes the cell and its map key, so a later broadcast with that cover can add
	 * it again. Then for every mVideos entry sharing the cover URL it deletes the file at its save
	 * path if present and the manager's record.
	 */
	private void showDelete(final DownloadInfo info) {
		Dialog alertDialog = new AlertDialog.Builder(this, ID).setTitle("确定删除这本书吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDatas.remove(info);
						map.remove(info.getImgUrl());
						mBookAdapter.notifyDataSetChanged();
						dialog.dismiss();
						for (int i = 0; i < mVideos.size(); i++) {
							DownloadInfo down = mVideos.get(i);
							if (down.getImgUrl().equals(info.getImgUrl())) {
								File file = new File(down.getFileSavePath());
								if (file.exists()) {
									file.delete();
								}
								mDownloadManager.delete(down);
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private int count = 0;
}
