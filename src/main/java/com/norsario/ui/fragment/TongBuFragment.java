/*
 * Shows the books whose downloads have finished in a cover grid and keeps that grid in step with
 * later download and delete events. When the view is created, the list is built from the download
 * manager's records that have a URL, book type 0 and state FINISHED. A receiver registered on the
 * activity then adds or removes entries, and the adapter wraps that same list, so each change only
 * needs notifyDataSetChanged plus showEmpty. Tapping a cover opens a reader screen and records a
 * history entry. A long press asks to delete the book from the download manager, the database and
 * the grid.
 */
package com.norsario.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import cm.nate.ilesson.Menu;

import com.norsario.scanner.act.Chinese;
import com.norsario.ui.act.Main;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActBookMenu;
import com.norsario.xueban.db.LearnHistory;
import com.norsario.xueban.lib.db.DBUtils;
import com.norsario.xueban.lib.model.Book;
import com.norsario.xueban.utils.ZipTool;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;

public class TongBuFragment extends Fragment{
	public static String BOOK_BROADCAST="book_broadcast";
	public static String BOOK_DOWNLOAD_BROADCAST="book_download_broadcast";
	public static String BOOK_DELETE_BROADCAST="book_delete_broadcast";
	private static final int ID=2;
	private LayoutInflater inflater;
	/**
	 * The one list shared by the adapter, the broadcast receiver and the delete dialog; each
	 * changes it in place and then refreshes the adapter.
	 */
	private List<Book> books;
	private GridView mGridView;
	private BookAdapter bookAdapter;
	private DownloadManager mDownloadManager;
	private DBUtils db;
	private View empty;
	private int count = 0;
	private Main cx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cx = (Main)getActivity();
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fm_tongbu,null);
		db=new DBUtils(getActivity());
		books=new ArrayList<Book>();
		mDownloadManager = DownloadManager.getInstance();
		List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
		List<DownloadInfo> list=new ArrayList<DownloadInfo>();
		// Records with an empty URL are skipped, and of the rest only finished downloads with book
		// type 0 become grid entries.
		for (DownloadInfo downloadInfo : downloadInfos) {
			if (TextUtils.isEmpty(downloadInfo.getUrl()) || list.contains(downloadInfo)){
				continue;
			}
			if (downloadInfo.getBookType()==0&&downloadInfo.getState()==DownloadState.FINISHED) {
				Book book=new Book();
				book.set_id(downloadInfo.getBookId());
				book.setCover(downloadInfo.getImgUrl());
				book.setName(downloadInfo.getBookName());
				// The stored path is the archive path with ".zip" removed, so "/books/b1.zip"
				// becomes "/books/b1"; the tap handler later passes this path to
				// ZipTool.getFilePath.
				book.setInfo(downloadInfo.getFileSavePath().replace(".zip", ""));
				book.setDownload(true);
				books.add(book);
			}
		}
		setupViews(view);
		IntentFilter filter=new IntentFilter();
		filter.addAction(BOOK_BROADCAST);
		filter.addAction(BOOK_DOWNLOAD_BROADCAST);
		filter.addAction(BOOK_DELETE_BROADCAST);
		try{
			// A failed registration is only logged, so the grid still shows the initial list but
			// will not react to later broadcasts.
			getActivity().registerReceiver(receiver, filter);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	private void setupViews(View view){
		mGridView=(GridView) view.findViewById(R.id.grid_book);
		view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			        bookCenter();
			}
		});
		empty=view.findViewById(R.id.empty);
		view.findViewById(R.id.add_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				bookCenter();
			}
		});
		// The adapter wraps the books list itself rather than a copy, which is why changes
		// elsewhere show up after notifyDataSetChanged.
		bookAdapter=new BookAdapter(books);
		mGridView.setAdapter(bookAdapter);
		mGridView.setSelector(new ColorDrawable(0));
		showEmpty();
	}
	/**
	 * Shows the empty-state view while there are no books and hides it otherwise; it is called
	 * after every change to the list.
	 */
	private void showEmpty() {
		if (books.size() <= 0){
			empty.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.GONE);
		}
	}
	
	private void bookCenter() {
		Main act=(Main)getActivity();
		act.startBookMenu();
		
	}
	/**
	 * Handles three actions. BOOK_BROADCAST changes nothing but still reaches showEmpty,
	 * BOOK_DOWNLOAD_BROADCAST appends the finished book, and BOOK_DELETE_BROADCAST removes the
	 * book whose id matches.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if ( intent.getAction().equals(BOOK_BROADCAST) ){
			}else if ( intent.getAction().equals(BOOK_DOWNLOAD_BROADCAST) ){
				//book download complete
				DownloadInfo downloadInfo=(DownloadInfo) intent.getSerializableExtra("book");
				// Builds the entry the same way onCreateView does, from the DownloadInfo sent in
				// the "book" extra.
				Book book=new Book();
				book.set_id(downloadInfo.getBookId());
				book.setCover(downloadInfo.getImgUrl());
				book.setName(downloadInfo.getBookName());
				book.setInfo(downloadInfo.getFileSavePath().replace(".zip", ""));
				book.setDownload(true);
				books.add(book);
				bookAdapter.notifyDataSetChanged();
			}else if ( intent.getAction().equals(BOOK_DELETE_BROADCAST) ){
				DownloadInfo downloadInfo=(DownloadInfo) intent.getSerializableExtra("book");
				Book book=new Book();
				// The loop keeps the last book whose _id matches; when none matches, the fresh
				// Book created above is what gets passed to remove.
				for (Book bk:books) {
					if (bk.get_id()==downloadInfo.getBookId()) {
						book=bk;
					}
				}
				books.remove(book);
				bookAdapter.notifyDataSetChanged();
			}
			showEmpty();
		}
	};
	class BookAdapter extends BaseAdapter{

		private List<Book> lists;
		public BookAdapter(List<Book> lists){
			this.lists = lists;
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
			final Book book = lists.get(position);
			ViewHolder holder = null;
			if (convertView==null) {
				holder = new ViewHolder();
				convertView=getActivity().getLayoutInflater().inflate(R.layout.book_item_xueban,null);
				holder.tv=(TextView)convertView.findViewById(R.id.book_nm);
				holder.img=(ImageView)convertView.findViewById(R.id.item_cover);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.load_defualt).cacheInMemory(true).cacheOnDisk(true);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The cover is 25.3% of Main.WIDTH wide, with height = width / 0.7; for a WIDTH of
			// 1080 that gives w = 273 and h = 390.
			int w=(int) (Main.WIDTH*0.253);
			int h=(int)(w/0.7);
			layoutParams.width=w;
			layoutParams.height=h;
			holder.img.setLayoutParams(layoutParams);
			System.out.println("book="+book);
			ImageLoader.getInstance().displayImage(book.getCover(), holder.img, builder.build());
			holder.tv.setText(book.getName());
			Log.d("nate", lists.size()+":"+book.getCover()+":"+book.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Records the listener's class name in the voice widget before starting the
					// next screen.
					IfeyVoiceWidget.CURRENT_CLASS=this.getClass().getName();
					Chinese.canLaunch=true;
					// Downloaded books open Menu with the unpacked content path; other books open
					// ActBookMenu with subject, name and id.
					if (book.isDownload()) {
						Intent intent=new Intent();
						intent.setClass(getActivity(), Menu.class);//跳转到下载好的内容的详细界面
						intent.putExtra("name", book.getName());
						intent.putExtra("path", ZipTool.getFilePath(book.getInfo()));
						intent.putExtra("id", book.getId());
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(), ActBookMenu.class);
						intent.putExtra("subject", book.getSubject());
						intent.putExtra("name", book.getName());
						intent.putExtra("id", book.getId());
						startActivity(intent);
					}
					// Each tap, whichever branch ran, adds a history entry stamped with the
					// current time and main_model[1].
					LearnHistory h=new LearnHistory(System.currentTimeMillis(),MainFragment.main_model[1]);
					cx.mHistoryManager.addHistory(h);
					
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					 // Passes both the book's _id, which drives the download and database deletes,
					 // and the adapter position, which drives removal from the list.
					 showDelete(book.get_id(),position);
					return true;
				}
			});
			return convertView;
		}
	
	}
	class ViewHolder{
		TextView tv;
		ImageView img;
	}
	private void showDelete(final int id,final int position){
		Dialog alertDialog = new AlertDialog.Builder(getActivity()).  
		        setTitle("确定删除这本书吗？").  
		        setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	// Only the first download record with this book id is deleted, then the
		            	// database row for the id.
		            	List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
						for (DownloadInfo downloadInfo : downloadInfos) {
							if (downloadInfo.getBookId() == id){
								mDownloadManager.delete(downloadInfo);
								break;
							}
						}
						db.delete(id);
						// Removes by index through the int overload, using the position captured
						// when this cell was last bound.
						books.remove(position);
						bookAdapter.notifyDataSetChanged();
		                dialog.dismiss();  
		                showEmpty();
		            }  
		        }).  
		        setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		                dialog.dismiss();  
		            }  
		        }).  
		        create();  
		alertDialog.show();  

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver!=null) {
			// Undoes the registration made in onCreateView, so each created view registers and
			// unregisters the receiver once.
			getActivity().unregisterReceiver(receiver);
		}
	}
	
}
