/*
 * Fetches a book's video menu from a remote servlet by book id, flattens the JSON reply into a
 * list of ExtraInfo rows shown in a ListView, and opens the online player when a row is tapped.
 * onCreate first calls query, which fills map with download-manager records keyed by download URL
 * and videos with stored BookVideoInfo records keyed by their url. It then starts the asynchronous
 * GET, whose handler appends rows to mDatas and attaches the adapter. A nested view holder reacts
 * to download callbacks for a row's buttons and, on completion, records the file in map and
 * removes the matching stored record.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.video.PlayerActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MicVideo extends BaseActivity {
	/**
	 * Intent extra keys; onCreate reads book_id, book_subject and book_name by the same literal
	 * strings, with the two ints defaulting to 0 when absent.
	 */
	public static final String BOOK_ID="book_id";
	public static final String BOOK_SUBJECT="book_subject";
	public static final String BOOK_IMG="book_img";
	public static final String BOOK_NAME="book_name";
	/**
	 * Id passed to showDialog and removeDialog by the handler and matched in onCreateDialog.
	 */
	public static final int DIALOG_PROGRESS = 1;
	private String bookName;
	private ListView list;
	private DownloadManager mDownloadManager;
	private List<ExtraInfo> mDatas;
	private Map<String,DownloadInfo> map;
	private VideoManager videoManager;
	private Map<String,BookVideoInfo> videos;
	/**
	 * Subject read from the intent and copied onto each BookVideoInfo built when a download
	 * completes.
	 */
	private int subject;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zuowen);
        // query must run before any download callback, since those read map, videos and
        // videoManager.
        query();
        findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        list=(ListView)findViewById(R.id.list_zuowen);
        Intent intent = getIntent();
        // A missing extra gives 0, which is still sent to the server as id=0.
        int id = intent.getIntExtra("book_id", 0);
        subject=intent.getIntExtra("book_subject", 0);
        bookName = intent.getStringExtra("book_name");
        
        TextView tv=(TextView)findViewById(R.id.train_tittle);
        tv.setText(bookName);
        
        // mDatas must exist before loadData, because the response handler appends to it.
        mDatas=new ArrayList<ExtraInfo>();
      
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The position indexes mDatas directly, matching the index getView uses for the
				// same row.
				ExtraInfo item=mDatas.get(position);
				playOnline(item);
				
			}
		});
        
        // The request is asynchronous; the list has no adapter until a successful reply with a
        // non-null data list.
        loadData(id);
        
    }
	
	 /**
	  * Binds a row's download and play views through ViewInject and receives download progress
	  * callbacks for one DownloadInfo.
	  */
	 class DownloadItemViewHolder extends DownloadViewHolder{

		@ViewInject(R.id.video_download_btn)
		private TextView download;
		@ViewInject(R.id.video_play)
		private TextView play;
		
		public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
			super(view, downloadInfo);
			
		}
		
		@Event(R.id.video_download_btn)
	    private void toggleEvent(View view) throws DbException {
			System.out.println("toggleEvent");
			// Waiting or started downloads are stopped; errored or stopped ones are restarted; any
			// other state leaves everything unchanged.
			DownloadState from = this.downloadInfo.getState();

            switch (from) {
                case WAITING:
                case STARTED:
                    mDownloadManager.stopDownload(this.downloadInfo);
                    download.setText("下载");
                    break;
                case ERROR:
                case STOPPED:
                	System.out.println("start1="+this.downloadInfo.getProgress());
                    // The restart call runs only when the book name is non-null, while the label
                    // below is set in either case.
                    if (downloadInfo.getBookName()!=null) {
                    	   mDownloadManager.startDownload2(this.downloadInfo, this); 
					}
                 
                    System.out.println(downloadInfo.getUrl());
                    System.out.println("start2="+this.downloadInfo.getProgress());
                    download.setText("暂停");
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
	             // The percentage comes from downloadInfo.getProgress, not from the total and
	             // current arguments.
	             download.setText("下载中"+downloadInfo.getProgress()+"%");
	          
	        }

	        @Override
	        public void onSuccess(File result) {
	        	
	        	// Once the file is saved, the play view is hidden and the download button is
	        	// rewired to play the local file.
	        	play.setVisibility(View.GONE);
	        	download.setText("已下载");
	        	download.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						playLocal(DownloadItemViewHolder.this.downloadInfo);
					}

				});
	        	
	        	
	            // The stored record for this download URL is deleted through videoManager; the
	            // videos map itself is left as it was.
	            BookVideoInfo dbVideoInfo=videos.get(downloadInfo.getUrl());
	       if (dbVideoInfo!=null) {
	            	videoManager.deleteVideo(dbVideoInfo);
	        	
			}
	           // A URL already in map, whether loaded by query or added by an earlier call here,
	           // skips this block, so each URL is registered at most once per activity.
	           if(map.get(downloadInfo.getUrl())==null){
	        	   System.out.println("下载视频完成");
	        	   map.put(downloadInfo.getUrl(), downloadInfo);
		        	  BookVideoInfo videoInfo = new BookVideoInfo();
						// The stored url is the local save path, not the remote download URL.
						videoInfo.setUrl(downloadInfo.getFileSavePath());
						videoInfo.setVideoName(downloadInfo.getBookName());
						videoInfo.setSubject(subject);
						sendBroad(videoInfo);
	        	    adapter.notifyDataSetChanged();
	        
	        	   
	           }
	            
	        }

	        @Override
	        public void onError(Throwable ex, boolean isOnCallback) {
	            

	        }

	        @Override
	        public void onCancelled(Callback.CancelledException cex) {

	        }
		
	}
	 
	 /**
	  * Starts PlayerActivity on the downloaded file, passing the landscape flag, local path and
	  * name.
	  */
	 private void playLocal(DownloadInfo downloadInfo){
		 	
			Intent video = new Intent(MicVideo.this,PlayerActivity.class);
			video.putExtra("land",true);
			video.putExtra("url", downloadInfo.getFileSavePath());
			video.putExtra("videoName", downloadInfo.getBookName());
			MicVideo.this.startActivity(video);
      
		}
	 
	 private void playOnline(ExtraInfo info){
		   Intent video = new Intent(MicVideo.this,VideoPayerActivity.class);
           video.putExtra("land",true);
           // The item's path is appended directly after the host with no separator added.
           video.putExtra("url", "http://cdn.coursehub.example"+info.getPath());
           video.putExtra("videoName", info.getName());
           MicVideo.this.startActivity(video); 
	 }
	 
	 /**
	  * Rows come straight from mDatas; getView inflates a fresh row on each call and falls back to
	  * bookName when the course name is empty.
	  */
	 BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public int getCount() {
			
			return mDatas.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}
		
		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			
			v=getLayoutInflater().inflate(R.layout.video_list_item, null);
			TextView tittle=(TextView)v.findViewById(R.id.name);
			ExtraInfo book=mDatas.get(arg0);
			String name=book.getCourseName();
			if (TextUtils.isEmpty(name)) {
				name = bookName;
			}
			tittle.setText(name);
			return v;
		}
	};
	 
	 /**
	  * onStart shows the progress dialog and onFinish removes it; onFailure removes it as well.
	  */
	 AsyncHttpResponseHandler handler=new AsyncHttpResponseHandler() {
		
		 	@Override
		    public void onStart() {
		        showDialog(DIALOG_PROGRESS);
		        super.onStart();
		    	}
			
			@Override
			public void onFinish() {
				removeDialog(DIALOG_PROGRESS);
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				Log.d("Video", String.valueOf(content));
				// A parse is attempted only for status 200 with a non-empty body; anything else
				// shows the failure toast.
				if(statusCode==200 && content!=null && !"".equals(content)){
					Gson gson =new Gson();
					Type type = new TypeToken<CourseVideoBase>(){}.getType();
					CourseVideoBase cvb = gson.fromJson(content, type);
					// A non-zero error code returns at once: no toast, no adapter and no call to
					// super.onSuccess.
					if(cvb.getErrorCode()!=0){
						
						return;
					}
					List<CourseVideoInfo> datas = cvb.getDatas();
					
				      // A null data list is treated as empty, so the loop simply does nothing.
				      for (CourseVideoInfo info : datas != null ? datas : new ArrayList<CourseVideoInfo>()) {
				    	  
				    	  String name=info.getName();
				    	  Map<String, String> extras = info.getExtras();
				    	  Set<String> keySet=extras.keySet();
				    	  // the value of the last extra entry is used
				    	  String url="";
				    	  for (String key : keySet) {
				    	  url=extras.get(key);
				    	  }
				    	  if (!TextUtils.isEmpty(url)) {
				    	  // A value containing "[" is parsed as a JSON array of ExtraInfo; any
				    	  // other value is a plain path, possibly several joined by "|".
				    	  if (!url.contains("[")) {						
				    		 
				    		 if (url.contains("|")) {
				    			// The pipe is escaped because split takes a regex; split also
				    			// drops trailing empty pieces, so "a.mp4|" yields one item.
				    			String str[] = url.split("\\|");
				    			for (int i = 0; i < str.length; i++) {
				    				 ExtraInfo info1 = new ExtraInfo();
				    				 info1.setName(name);
				    				 // Piece i takes suffix parts[i] while one exists: path
				    				 // "a.mp4|b.mp4" under name "Unit1" gives items "Unit1-A" and
				    				 // "Unit1-B". The suffix list holds seven entries.
				    				 info1.setCourseName(name+partSuffix(i));
				    				 info1.setPath(str[i]);
				    				 System.out.println("YES=="+info1);
				    				 mDatas.add(info1);
								}
							}else {
								 // A single path keeps the course name as its title and leaves the
								 // name field unset.
								 ExtraInfo info2 = new ExtraInfo();
								 info2.setCourseName(name);
								 info2.setPath(url);
								 mDatas.add(info2);
							}
				    		 
						}else {		
										
					Gson gson2=new Gson();
					Type type1 = new TypeToken<List<ExtraInfo>>(){}.getType();
					// Each parsed entry keeps its own name, falling back to bookName when empty.
					List<ExtraInfo> ListExtra2= gson2.fromJson(url, type1);
					
					for (ExtraInfo info1 : ListExtra2) {
						String listname=info1.getName();
						if (TextUtils.isEmpty(listname)) {
							listname=bookName;
						}
						if (info1.getPath().contains("|")) {
    					   String s=info1.getPath();
    					   System.out.println("path="+s);
    					   
    					   String str[] = s.split("\\|");
    					   
    					   for (int i = 0; i < str.length; i++) {
    						   ExtraInfo info3 = new ExtraInfo();
    						   info3.setName(listname);
    						   // The title uses the outer course name plus the suffix, while the
    						   // name field holds the entry's own name.
    						   info3.setCourseName(name+partSuffix(i));
    						   info3.setPath(str[i]);
    						   System.out.println("YES=="+info3);
    						   mDatas.add(info3);
							}
						}else {
							// An unsplit entry is reused as parsed, with only its name and course
							// name overwritten.
							info1.setName(listname);
							info1.setCourseName(name);
							mDatas.add(info1);
						}
							
						}
						  
				      
				}
				    	  }
				      
					}
				    if (datas!=null) {
				    	// The adapter is attached even when mDatas stayed empty, which leaves the
				    	// list showing no rows.
				    	list.setAdapter(adapter);
					}
				      
				}else {
					Tools.showToastShort(MicVideo.this, "加载失败！");
				}
				super.onSuccess(statusCode, headers, content);
			}

			@Override
			public void onFailure(Throwable error) {
				removeDialog(DIALOG_PROGRESS);
				Tools.showToastShort(MicVideo.this, "加载失败！");
				super.onFailure(error);
			}
		};

		private void sendBroad(BookVideoInfo info) {
			
		}
		
		
		/**
		 * Builds both lookup maps; when two records share a URL, the later one overwrites the
		 * earlier.
		 */
		private void query(){
			mDownloadManager = DownloadManager.getInstance();
			List<DownloadInfo> downloadInfos=mDownloadManager.getInfos();
		     map=new HashMap<String, DownloadInfo>();
		     videos=new HashMap<String, BookVideoInfo>();
		     for (DownloadInfo downloadInfo : downloadInfos) {
					map.put(downloadInfo.getUrl(), downloadInfo);
			}
	      videoManager=VideoManager.getInstance();
			  List<BookVideoInfo> infos=videoManager.getInfos();
		      for (BookVideoInfo videoInfo : infos) {
						videos.put(videoInfo.getUrl(), videoInfo);
					}
		     
		}

		
		@Override
		protected Dialog onCreateDialog(int id, Bundle args) {
			switch(id){
			case DIALOG_PROGRESS:
				return makeProgressDialog();
			default:
					return super.onCreateDialog(id, args);
			}
		}
		
		@Override
		public Dialog makeProgressDialog(){
			// The dialog is cancellable, so back dismisses it while the request continues.
			Dialog dialog = new Dialog(MicVideo.this, R.style.dialog_no_background);
			View view = MicVideo.this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
			((TextView)view.findViewById(R.id.dialog_text)).setText(R.string.shop_get_data);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			return dialog;
		}
		
		private void loadData(int id){
			// The book id is appended as the id query parameter of the menu request.
			String url = "http://api.coursehub.example:8080/ilesson-data-manager/ExtraServlet?type=video&level=menu&id="+id;
			BaseHttp.client().get(url, handler);
		}
		
		// suffixes for the parts of a split video
		String[] parts={"-A","-B","-C","-D","-E","-F","-G"};

		private String partSuffix(int i) {
			// Indexes past the seven letters fall back to a number: i=3 gives "-D", i=7 gives
			// "-8", i=10 gives "-11".
			return i < parts.length ? parts[i] : "-" + (i + 1);
		}
}
