/*
 * Turns a spoken textbook title into a regex, matches it against a listening-book catalogue loaded
 * from a JSON file, and lets the user download, unpack and play the matches. onCreate snapshots
 * the download manager's records into downMap, fills the substitution table, loads the catalogue
 * from the "path" extra and runs query on the "key" extra. Later keys come back from ActVoice
 * through onActivityResult. query fills results, which the adapter renders; each row looks up its
 * download in downMap by URL to choose between 下载 and 打开. ListenViewHolder unzips a finished
 * download and then rebinds the row's button to openBook.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.Consts;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Book;
import com.norsario.xueban.entity.ListenBook;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.shop.Cover;
import com.norsario.ui.fragment.TongBuFragment;
import com.norsario.xueban.utils.ZipTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 按语音关键词查询同步朗读课本并下载
 */
public class ActQueryListen extends BaseActivity {
	
	/**
	 * Download records keyed by full download URL; filled once in onCreate, so downloads started
	 * on this screen are not added to it.
	 */
	public DownloadManager downloadManager;
	public Map<String, DownloadInfo> downMap;
	
	private ListView list;
	/**
	 * Whole catalogue sorted by grade; it stays null if loading fails, which query's loop allows
	 * for.
	 */
	private ArrayList<Resource> resources;
	/**
	 * Current matches; the adapter reads this list directly, so it is cleared and refilled in
	 * place.
	 */
	private ArrayList<Resource> results = new ArrayList<Resource>();
	/**
	 * Substitutions applied to the spoken key before it is used as a regex; filled by convert.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	
	private TextView state;
	/**
	 * Searches in a row with no match; any hit resets it, and it picks a different prompt from the
	 * fourth miss on.
	 */
	private int count = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query);
		initView();
		
		downloadManager = DownloadManager.getInstance();
		List<DownloadInfo> downloadInfos = downloadManager.getInfos();
		downMap = new HashMap<String, DownloadInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			downMap.put(downloadInfo.getUrl(), downloadInfo);
		}
		
		// The table must be filled before the first query, which runs right after the catalogue
		// loads.
		convert();
		try {
			// An exception from reading or parsing the file, or from query itself, ends in the
			// toast below with results left empty.
			resources = instanceListenBook(getIntent().getStringExtra("path"));
			query(getIntent().getStringExtra("key"));
		} catch (Exception e) {
			Tools.showToastLong(this, "数据加载失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * Digits become Chinese numerals, 版 is dropped so 人教版 matches 人教, and each subject name gets a
	 * (.*) before it so any text may sit between publisher and subject.
	 */
	private void convert(){
		map.put("1", "一");
		map.put("2", "二");
		map.put("3", "三");
		map.put("4", "四");
		map.put("5", "五");
		map.put("6", "六");
		map.put("7", "七");
		map.put("8", "八");
		map.put("9", "九");
		map.put("版", "");
		map.put("语文", "(.*)语文");
		map.put("数学", "(.*)数学");
		map.put("英语", "(.*)英语");
	}
	
	
	/**
	 * Example: 人教版语文二年级 loses 版 to give 人教语文二年级, then becomes 人教(.*)语文二年级. Since (.*) is now
	 * present no prefix is added, and the character before 年级, 二, turns the key into
	 * 人教(.*)语文(.*)二年级.
	 */
	private void query(String key){
		results.clear();
		state.setText("乐乐熊正在为你搜索...");
		Set<String> set = map.keySet();
		Iterator<String>  it = set.iterator();
		while(it.hasNext()){
			String k = it.next();
			String v = map.get(k);
			// replaceAll treats k as a regex; every key in the table is plain text, so it matches
			// itself literally.
			if(key.contains(k)){
				key = key.replaceAll(k, v);
			}
		}
		// With no subject in the key, a leading (.*) still lets anything come before the spoken
		// words in the name.
		if(!key.contains("(.*)")){
			key = "(.*)" + key; 
		}
		
		// Only when 年级 is not at the start is there a character before it to loosen; replace swaps
		// every occurrence of that character, not just this one.
		if(key.contains("年级") && key.indexOf("年级") > 0){
			int index = key.indexOf("年级") - 1;
			String s = key.substring(index, index + 1);
			key = key.replace(s, "(.*)" + s);
		}
		
		for(int i=0; resources!=null && i<resources.size(); i++){
			Resource res = resources.get(i);
			// matches needs the whole name to fit. The trailing (.*) allows any suffix, and when
			// no volume was spoken getToB inserts one character that must not be 上 or 册.
			if(res!=null && res.getName()!=null && res.getName().matches(key+getToB(key)+"(.*)"))
			results.add(res);
		}
		
		// On a miss the adapter is only refreshed; if no search has succeeded yet it was never
		// attached, so the list stays empty.
		if(results.isEmpty()){
			++count;
			adapter.notifyDataSetChanged();
			state.setText("乐乐熊没能找到这本书!请再说一次！");
			// count>3 holds from the fourth miss in a row on.
			if(count>3){
				play(R.raw.a_4);
			}else{
				play(R.raw.a_2);
			}
		}else if(results.size()==1){
			count=0;
			state.setText("乐乐熊为你找到 " + 1 + " 本书！");
			list.setAdapter(adapter);
			play(R.raw.a_1);
		}else{
			count=0;
			state.setText("乐乐熊为你找到 " + results.size() + " 本书！");
			list.setAdapter(adapter);
			play(R.raw.a_1);
		}
	}
	
	
	/**
	 * mp keeps the latest player so the record button and onDestroy can release it.
	 */
	private void play(int resId){
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}
	
	
	/**
	 * 关键词未说明上下册时，按当前月份排除另一分册
	 */
	private String getToB(String key){
		String s;
		if(key.contains("上册") || key.contains("下册")){
			s = "";
		}else{
			Date date = new Date();
			// Date.getMonth counts from 0, which is why the bounds are 2 and 7.
			int m = date.getMonth();
			if(m<=7 && m>=2){//三月至八月
				// [^上册] is a character class: the one character right after the spoken text must
				// be neither 上 nor 册.
				s = "[^上册]";
			}else{
				s = "[^下册]";
			}
		}
		return s;
	}
	
	private void initView(){
		findViewById(R.id.back).setOnClickListener(click);
		findViewById(R.id.btn_record).setOnClickListener(click);
		
		state = (TextView)findViewById(R.id.state);
		list = (ListView)findViewById(R.id.shop_list);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_record:
				// Stops any prompt still playing before the voice screen opens.
				if(mp!=null){
					mp.release();mp=null;
				}
				Intent it = new Intent(ActQueryListen.this, ActVoice.class);
				it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
				startActivityForResult(it, 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned Intent starts a new search, whatever the request or result code.
		if(data!=null){
			String key = data.getStringExtra("key");
			System.out.println("key===>"+key);
			query(key);
		}
	}
	
	/**
	 * Reads a JSON array of Book, copies each entry into a Resource with book_citys stored as
	 * isbn, and sorts by ascending grade; Collections.sort is stable, so equal grades keep file
	 * order.
	 */
	public ArrayList<Resource> instanceBook(String path) throws Exception{
		String str = FileTool.read(path);
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();  
		ArrayList<Book> books = gson.fromJson(str,  new TypeToken<ArrayList<Book>>(){}.getType());
		for(int i=0; i<books.size(); i++){
			Book video = books.get(i);
			Resource res = new Resource(video.getBook_image_url(), video.getBook_url(), video.getBook_name(), video.getBook_info(), video.getBook_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			res.setProvince(video.getProvince_id());
			res.setPublish(video.getPublish_id());
			res.setBak(video.getBook_bak());
			res.setIsbn(video.getBook_citys());
			res.setId(video.getBook_id());
			query_data.add(res);
		}
		
		Collections.sort(query_data, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource)lhs;
				Resource r2 = (Resource)rhs;
				return r1.getGrade()-r2.getGrade();
			}
		});
		
		return query_data;
	}
	
	/**
	 * Same mapping as instanceBook but from ListenBook entries and without an isbn; this is the
	 * catalogue onCreate loads.
	 */
	public ArrayList<Resource> instanceListenBook(String path) throws Exception{
		String str = FileTool.read(path);
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();  
		ArrayList<ListenBook> books = gson.fromJson(str,  new TypeToken<ArrayList<ListenBook>>(){}.getType());
		for(int i=0; i<books.size(); i++){
			ListenBook video = books.get(i);
			Resource res = new Resource(video.getListen_image_url(), video.getListen_url(), video.getListen_name(), video.getListen_info(), video.getListen_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			res.setProvince(video.getProvince_id());
			res.setPublish(video.getPublish_id());
			res.setBak(video.getListen_bak());
			res.setId(video.getListen_id());
			query_data.add(res);
		}
		
		Collections.sort(query_data, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				Resource r1 = (Resource)lhs;
				Resource r2 = (Resource)rhs;
				return r1.getGrade()-r2.getGrade();
			}
		});
		
		return query_data;
	}

	MediaPlayer mp;
	/**
	 * Renders results; getItem returns null, so each row's listeners capture their own res
	 * instead.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.shop_item_new, null);  
	        Cover cover=(Cover)view.findViewById(R.id.cover);
	        TextView name=(TextView)view.findViewById(R.id.name);
	        name.setSelected(true);
	        final Resource res = results.get(position);  
	        cover.binderResource(res);
	        final TextView grade=(TextView)view.findViewById(R.id.grade);
	        final TextView subject=(TextView)view.findViewById(R.id.subject);
	        TextView bak=(TextView)view.findViewById(R.id.bak); 
	        bak.setSelected(true);
	        
	        name.setText(res.getName());
	        final TextView download = (TextView)view.findViewById(R.id.download);  
	        // Grade and subject ids index straight into the Consts arrays, so an id outside them
	        // throws here.
	        grade.setText(Consts.grades[res.getGrade()]);
	        subject.setText(Consts.subjects[res.getSubject()]);
	        bak.setText(res.getBak());
	        download.setText("下载");
	        
	        
	        // This key must be built exactly like the URL passed to startDownload below, or a
	        // stored record will not be found.
	        DownloadInfo downloadInfo = downMap.get("http://d.example/service" + res.getDownload_url());
			if (downloadInfo == null) {
				download.setText("下载");
				download.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							
							// The button text doubles as state: once it reads 下载中, further taps do
							// nothing, so one tap starts one download.
							if (download.getText().toString().equals("下载")) {
								String dir = FileTool.getRootDir("/ilesson_shareeducation");
								String path = FileTool.getDir(dir+"/同步朗读/");
								// The zip goes under the 同步朗读 folder, named after the book with
								// parentheses removed; the last two arguments pass 1 and the book
								// id to the download record.
								downloadManager.startDownload("http://d.example/service" + res.getDownload_url(), //下载地址
										"http://d.example/service" + res.getImage_url(),
										path + "/" + res.getName().replace("(", "").replace(")", "") + ".zip", //路径
										res.getName(), false, false, new ListenViewHolder(view, download), 1, res.getId());
								Toast.makeText(getApplicationContext(), "已加入下载列表", Toast.LENGTH_LONG).show();
								
								download.setText("下载中");
							}
							
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				
			} else if (downloadInfo != null) {
				
				// Only a finished record offers 打开; any other state just shows 下载中 with no
				// listener.
				if (downloadInfo.getState() == DownloadState.FINISHED) {
					download.setText("打开");
					download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openBook(downloadInfo);
						}
					});
				} else {
					download.setText("下载中");
				}
			}
	        
			return view;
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
			return results!=null?results.size():0;
		}
	};
	
	/** Plays a downloaded listening book, as the shop's row opens it. */
	private void openBook(DownloadInfo downloadInfo) {
		Intent intent = new Intent(this, MusicPlayerNew.class);
		// ZipTool.getFilePath on the zip's save path gives the folder that onSuccess passes to
		// unZipFile for the same path.
		intent.putExtra("path", ZipTool.getFilePath(downloadInfo.getFileSavePath()));
		intent.putExtra("name", downloadInfo.getBookName());
		startActivity(intent);
	}

	/** A row's download: once in, the zip is unpacked beside itself, as the shop's row does, and 打开 plays it. */
	class ListenViewHolder extends DownloadViewHolder {
		/**
		 * The row's button, relabelled and rebound when unpacking ends.
		 */
		private final TextView download;

		ListenViewHolder(View view, TextView download) {
			// No DownloadInfo is passed; the progress callbacks below are empty, so the row text
			// changes only on success.
			super(view, null);
			this.download = download;
		}

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStarted() {
		}

		@Override
		public void onLoading(long total, long current) {
		}

		@Override
		public void onSuccess(final File result) {
			// Unpacked off the main thread, as the shop's and the download list's ZipTask do.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// The zip is deleted and the broadcast sent only after a clean unzip; an
						// IOException keeps the zip and reports false.
						ZipTool.unZipFile(result.getPath(), ZipTool.getFilePath(result.getPath()));
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					result.delete();
					sendBroadcast(new Intent(TongBuFragment.BOOK_BROADCAST));
					return true;
				}

				@Override
				protected void onPostExecute(Boolean unzipped) {
					// onPostExecute runs on the main thread, so the button can be changed here.
					if (unzipped) {
						download.setText("打开");
						download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openBook(downloadInfo);
							}
						});
					} else {
						download.setText("解压失败");
						Toast.makeText(getApplicationContext(), "解压失败！", Toast.LENGTH_LONG).show();
					}
				}
			}.execute();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}
	}

	/**
	 * Sets Chinese.canLaunch before launching ActBookMenu with the book's subject, name and id,
	 * and with flag_need_play false.
	 */
	private void open(Resource res){
		Chinese.canLaunch = true;
		Intent intent = new Intent(this, ActBookMenu.class);
		intent.putExtra("subject", res.getSubject());
		intent.putExtra("name", res.getName());
		intent.putExtra("id", res.getId());
		intent.putExtra("flag_need_play", false);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// mp is null if no prompt played or if the record button already released it.
		if(mp!=null){
			mp.release();mp=null;
		}
		super.onDestroy();
	}
}
