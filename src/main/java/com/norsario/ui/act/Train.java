/*
 * Loads a list of learning resources (books, listening, video, readers) from a cached JSON file or
 * from the server, converts it into Resource objects, and shows it in a ViewPager backed by
 * NewsFragment pages, with a grade picker and voice search. onCreate picks the request url from
 * item, builds the views and a map of known downloads, then calls initData. initData either posts
 * the cached JSON at once and starts checkUpdateThread, or starts networkThread. Both background
 * runnables report through handler on the main thread, where MSG_INIT parses the JSON via
 * instanceResource and rebuilds the pager in initFragment. The shared state is item, resType,
 * currentIndex and fragments.
 */
package com.norsario.ui.act;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.talmetra.reader.client.json.JsonParser;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBook;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.Consts;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.ShopNew;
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

public class Train extends ShopNew {
	
	/**
	 * Categories taken from Constants.getData(item) in initFragment; only the id of the first
	 * entry is handed to the fragment.
	 */
	private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();

	private int columnSelectIndex = 0;
	/**
	 * Screen width in pixels from BaseTools; mItemWidth is a sixth of it, so 1080 gives 180.
	 */
	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	/**
	 * Pages for the pager, holding one NewsFragment after initFragment; setGrade and
	 * onActivityResult index into it, and handlerMessage clears it before each rebuild.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * find, currentIndex and pos are reset in onActivityResult; currentIndex also follows the
	 * selected page so setGrade targets the visible fragment.
	 */
	public  boolean find = false;
	public  int currentIndex = 0;
	public  int pos = 0;
	public  int currentItem = -1;
	/**
	 * Cache file name, joined to cache_dir in initData; the same directory also holds update.gson
	 * for the update check.
	 */
	private String cache_file = "book_word.gson";
	private String cache_file_path = null;
	private String cache_dir;
	
	private View grade;

	private TextView text;
	private PopupWindow popupWindow;
	
	private TextView mTitleTextView;
	private ViewPager mViewPager;
	/**
	 * Message codes sent to handler by the background runnables and by compareByItem.
	 */
	private static final int MSG_INIT = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_UPDATE = 3;
	/**
	 * Set only by initByItem, and only for item 0, so it stays null for any other item value.
	 */
	private String url;// 请求地址
	
	
	public static final int DIALOG_PROGRESS = 1;
	public DownloadManager downloadManager;

	/**
	 * Known downloads keyed by their URL, built in onCreate; a later info with the same URL
	 * replaces an earlier one.
	 */
	public Map<String, DownloadInfo> map;
	
	public static final String RES_TYPE = "res_type";
	public static final String RES_TITLE = "res_title";
	public static final String BOOK_TYPE = "book_type";
	
	/**
	 * resType values for which initFragment keeps just the first category.
	 */
	public static final int WORD_EN = 3;
	public static final int WORD_EN_FLASH = 8;
	
	

	public GridView menuGrid;
	public MenuAdapter adapter;
	
	/**
	 * Runs on the main thread for MSG_INIT: parses the JSON into resources, then rebuilds the
	 * pages. If parsing throws, the exception is only printed, fragments is not cleared and the
	 * pager keeps its earlier content.
	 */
	@Override
	public void handlerMessage(int what,String result){
		removeDialog(DIALOG_PROGRESS);
		try {
			resources = instanceResource(result);
			if(!fragments.isEmpty())fragments.clear();
			initFragment();
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and the
	 * runnables can post UI work to it. MSG_INIT and MSG_ERROR remove the progress dialog, and
	 * MSG_UPDATE shows it again before a refetch unless the activity is finishing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT:
				removeDialog(DIALOG_PROGRESS);				
				handlerMessage(msg.what,(String)msg.obj);
				break;
			case MSG_ERROR:
				removeDialog(DIALOG_PROGRESS);			
				break;
			case MSG_UPDATE:
				if (!isFinishing()) {
					showDialog(DIALOG_PROGRESS, null);
				}
				break;
			default:
				break;
			}
		}
	};
	

	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	};
	
	/**
	 * Fetches url off the main thread and posts the text as MSG_INIT, or MSG_ERROR when the result
	 * is null or an IOException occurs. The second request's result is not used.
	 */
	Runnable networkThread = new Runnable() {
		@Override
		public void run() {
			String result;
			try {
				result = HTTPTool.getString(url, null, 0, "utf-8");
				HTTPTool.getString("http://api.app.example:8080/service/UpdateServlet", null, 0, "utf-8");
				if (result != null) {
					handler.obtainMessage(MSG_INIT,result).sendToTarget();
				} else {
					handler.obtainMessage(MSG_ERROR,null).sendToTarget();
				}
			} catch (IOException e) {
				handler.obtainMessage(MSG_ERROR,null).sendToTarget();
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Fetches the server's update list. The first time, it stores the list as update.gson and
	 * triggers no reload; after that, it compares the stored list with the fresh one to decide
	 * whether to refetch.
	 */
	Runnable checkUpdateThread = new Runnable() {

		@Override
		public void run() {
			try {
				String network_json = HTTPTool.getString("http://api.app.example:8080/service/UpdateServlet", null, 0, "utf-8");
				String udpate_file_path =  cache_dir+"/update.gson";	
				File update_file = new File(udpate_file_path);
				if(!update_file.exists()){
					FileTool.save(cache_dir, "update.gson", network_json);
				}else{
					String local_json = FileTool.read(udpate_file_path);
					compare(network_json, local_json);
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norsario.xueban.R.layout.act_train);
		Intent intent = getIntent();
		item = intent.getIntExtra("item", 0);
		resType = intent.getIntExtra(RES_TYPE, 0);
		String title = intent.getStringExtra(RES_TITLE);
		
		grade = findViewById(R.id.grade);
		grade.setOnClickListener(clicked);

		mTitleTextView = (TextView) findViewById((R.id.shop_title_txt));
		if (!TextUtils.isEmpty(title))
			mTitleTextView.setText(title);
		
        menuGrid = (GridView)findViewById(com.norsario.xueban.R.id.menu_grade);
        // grades is a field initializer, so it is already filled when onCreate runs.
        adapter = new MenuAdapter(grades);
        menuGrid.setAdapter(adapter);
        initByItem();
		mScreenWidth = BaseTools.getWindowsWidth(this);
		mItemWidth = mScreenWidth / 6;
		initView();
		downloadManager = DownloadManager.getInstance();
		// Indexes the DownloadManager's current entries by URL for lookups from this screen.
		List<DownloadInfo> downloadInfos = downloadManager.getInfos();
		map = new HashMap<String, DownloadInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			map.put(downloadInfo.getUrl(), downloadInfo);
		}
		initData();
	}

	private void initByItem() {
		switch (item) {
		case 0:// 课本
			url = "http://api.app.example:8080/service/BookNewServlet?book_query_method=14&type=word";
			
			break;
		default:
			break;
		}
	}

	/**
	 * 数据装载
	 */
	@Override
	public void initData(){
		cache_dir =  FileTool.getDir(this, "/com.shareeducation.android/.cache");
			
		cache_file_path = cache_dir+"/"+cache_file;
		File file = new File(cache_file_path);	
		if (!isFinishing()) {
			showDialog(DIALOG_PROGRESS, null);
		}
		if (!file.exists()) {
			new Thread(networkThread).start();
		} else {
			try {		
				cache_file_path = cache_dir+"/"+cache_file;
				String json = FileTool.read(cache_file_path);	
				// Posting rather than calling handlerMessage directly keeps the parse in the
				// handler path, which also removes the dialog shown above.
				handler.obtainMessage(MSG_INIT,json).sendToTarget();	
				new Thread(checkUpdateThread).start();
			} catch (IOException e) {
				new Thread(networkThread).start();
				e.printStackTrace();
			}
		}		
	}
	@Override
	public void showPopupWindow(String str) {
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);// 获取一个填充器
			View layoutView = inflater.inflate(R.layout.alert_dialog_menu_layout, null);
			
			text = (TextView) layoutView.findViewById(com.talmetra.game.R.id.content);
			
			if (item == 5 || item == 10) {
				popupWindow = new PopupWindow(layoutView, (int) Tools.dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			} else {
				popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			}
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
		text.setText(str);
	}
	
	@Override
	public void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}
	

	/** 点击事件 */
	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
			case (R.id.shop_top_bar_back):// 返回
				finish();
				break;
	
			case (R.id.grade)://年级
				if(menuGrid.getVisibility()==View.VISIBLE){
					menuGrid.setVisibility(View.GONE);
				}else{
					menuGrid.setVisibility(View.VISIBLE);
				}
				break;		
			// Opens the voice screen with request code 0; the spoken key comes back through
			// onActivityResult.
			case (com.norsario.xueban.R.id.btn_record):
				Intent it = new Intent(Train.this,ActVoice.class);
				String tips = "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级";
				it.putExtra("tips",tips);
				startActivityForResult(it,0);
				break;		

			}
		}
	};


	/**
	 * Eight grade labels; a label's position (0 to 7) is what setGrade receives.
	 */
	private String[]grades = {"一年级","二年级","三年级","四年级","五年级","六年级","七年级","八年级"};
	/**
	 * Parses both update lists, printing and ignoring malformed JSON. When the stored copy parses
	 * to null, update.gson is deleted so the next check stores a new baseline; a comparison
	 * happens only when both lists parse.
	 */
	private void compare(String network_json,String local_json){
		try {
			Gson gson = new Gson();
			ArrayList<Update> network_updates = gson.fromJson(network_json,
					new TypeToken<ArrayList<Update>>() {}.getType());
			ArrayList<Update> local_updates = gson.fromJson(local_json,
					new TypeToken<ArrayList<Update>>() {}.getType());
			if(local_updates==null){
				File f = new File(cache_dir+"/update.gson");
				if(f.exists()){
					FileTool.deleteFile(f);
				}
			}
			if (network_updates != null && local_updates != null) {
				compareByItem(network_updates,local_updates);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 比较本地与网络的更新时间，网络较新时重新加载数据
	 * @param network_updates
	 * @param local_updates
	 */
	private void compareByItem(ArrayList<Update> network_updates,ArrayList<Update> local_updates) {
		String item_name= getItemName();	
		Timestamp network_time = null;
		for (int i = 0; i < network_updates.size(); i++) {
			Update network_update = network_updates.get(i);
			if(network_update.getUpdate_item().equals(item_name)){
				network_time = network_update.getUpdate_datetime();
				break;
			}
		}
		Timestamp local_time = null;
		for (int j = 0; j < local_updates.size(); j++) {
			Update local_update = local_updates.get(j);
			if(local_update.getUpdate_item().equals(item_name)){
				local_time = local_update.getUpdate_datetime();
				break;
			}
		}
		if(network_time!=null&&local_time==null){
			handler.sendEmptyMessage(MSG_UPDATE);
			new Thread(networkThread).start();
		}else if(network_time!=null&&local_time!=null){
			if(network_time.after(local_time)){
				handler.sendEmptyMessage(MSG_UPDATE);
				new Thread(networkThread).start();
			}
		}
		
	}


	/**
	 * Maps item to the update_item name used in the update lists; any unlisted item falls back to
	 * "book".
	 */
	private String getItemName() {
		String item_name = null;
		switch (item) {
		case 0:// 课本[字词]
			item_name =  "book_new";
			break;
		case 1:// 听力
			item_name =  "listen";
			break;
		case 2:// 视频
			item_name =  "video";
			break;
		case 5:
			item_name =  "reader";
			break;
		case 7:
			item_name =  "reader_voice";
			
			break;
			
		case 10:
			item_name =  "quickreader";
			break;
		default:
			item_name =  "book";
			break;
		}
		return item_name;
	}

	/**
	 * 初始化view
	 */
	private void initView() {				
		findViewById(com.norsario.xueban.R.id.btn_record).setOnClickListener(clicked);
		findViewById(R.id.shop_top_bar_back).setOnClickListener(clicked);
		mViewPager = (ViewPager) findViewById(com.norsario.xueban.R.id.mViewPager);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		find = false;
		currentIndex=mViewPager.getCurrentItem();
		pos=0;
		if(data!=null&&!fragments.isEmpty()){
			String key = data.getStringExtra("key");
			System.out.println("key===>"+key);
			NewsFragment fragment = (NewsFragment) fragments.get(0);
			fragment.searchBook(key);
			
		}
	}


	
	
	
	
	class ViewHolder{
		@ViewInject(com.norsario.xueban.R.id.book_menu)
		TextView name;		
		private String grade;
		public ViewHolder(View view,String grade){
			this.grade = grade;
			x.view().inject(this, view);
		}
	}
	class MenuAdapter extends BaseAdapter{
		private String[] data;
		private int pos = -1;
		private boolean init = true;
		private MenuAdapter(String[] grades){
			this.data = grades;			
		}
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setPos(int pos){
			this.pos = pos;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String item = data[i];
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(
						  Context.LAYOUT_INFLATER_SERVICE);
				 View view = inflater.inflate(com.norsario.xueban.R.layout.book_menu_item,null);
				holder = new ViewHolder(view,item);
				convertView = view;
				view.setTag(holder);		
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.name.setText(item);		
			TextView name = holder.name;
			holder.name.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setGrade(i);
				}});			
			return convertView;
		}
		
	}
	/**
	 * Sends the grade index to the fragment on the current page and hides the grid. If no fragment
	 * exists yet, the exception is printed and the grid stays visible.
	 */
	private void setGrade(int grade){
		try {
			NewsFragment frag = (NewsFragment) fragments.get(currentIndex);
			frag.setIndex(grade);
			menuGrid.setVisibility(View.GONE);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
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
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.progress_dialog, null);
		TextView dialog_text = (TextView) layout.findViewById(R.id.dialog_text);
		dialog_text.setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * For WORD_EN or WORD_EN_FLASH only the first category is added, otherwise all of them; either
	 * way only the first id becomes the fragment's "item" argument. An empty category list makes
	 * get(0) throw, which handlerMessage catches. The adapter and page listener are replaced on
	 * every rebuild.
	 */
	private void initFragment() {
		
		ArrayList<NewsClassify> list = Constants.getData(item);
		if(resType==WORD_EN||resType==WORD_EN_FLASH){
			newsClassify.add(list.get(0));
		}else{
			newsClassify.addAll(list);
		}
		Bundle data = new Bundle();
		data.putInt("item", newsClassify.get(0).getId());
		NewsFragment newfragment = new NewsFragment();
		newfragment.setArguments(data);
		fragments.add(newfragment);
		NewsFragmentPagerAdapter mAdapetr =new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}


	/**
	 * Keeps currentIndex in step with the selected page so grade choices go to the visible
	 * fragment.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			currentIndex = position;
		}

	};
	
	@Override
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
		}		
		return query_data;
	}

	/**
	 * Only a page model with error code 0 yields entries; otherwise the list is empty. Each
	 * SpeedBook becomes a Resource with its id as a string and its description as bak.
	 */
	private ArrayList<Resource> instanceQuickReader(String json) throws Exception {
		
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		PageModel<SpeedBook> pageModel = JsonParser.parseBookList(json);
		if(pageModel.getErrorCode()==0){
			List<SpeedBook> books = pageModel.getList();
			for(int i=0;i<books.size();i++){
				SpeedBook book = books.get(i);
					Resource res = new Resource(book.getBookURL(), book.getId()+"", book.getBookName(), book.getType()+"","");
					res.setBak(book.getDescription());
					query_data.add(res);
			}
			/**
			 * 	按首字母排序
			 */
			Collections.sort(query_data,new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Resource r1 = (Resource)lhs;
					Resource r2 = (Resource)rhs;
					// Sorts ascending by the difference of the two names' first-letter values, so
					// a smaller first value sorts earlier.
					int pinyin = PinYinTool.getFirstChar(r1.getName())-PinYinTool.getFirstChar(r2.getName());
					return pinyin;
				}
			});
		}		
		return query_data;
	}


	/**
	 * 实例REsource
	 * @param json(包括课本，因材施教，专项练习等等)
	 * @return
	 */
	@Override
	public ArrayList<Resource> instanceBook(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Book> books = gson.fromJson(json,new TypeToken<ArrayList<Book>>() {}.getType());
		
		for(int i=0;i<books.size();i++){
			Book book = books.get(i);
			Resource res = new Resource(book.getBook_image_url(), book.getBook_url(), book.getBook_name(), book.getBook_info(),book.getBook_bak());
			res.setSubject(book.getSubject_id());
			res.setGrade(book.getGrade_id());
			res.setProvince(book.getProvince_id());
			res.setPublish(book.getPublish_id());
			res.setBak(book.getBook_bak());
			res.setIsbn(book.getBook_citys());
			res.setId(book.getBook_id());
			query_data.add(res);
		}
		
		Collections.sort(query_data,new Comparator() {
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
	 * 实例云视频
	 * @param json
	 * @return
	 */
	@Override
	public ArrayList<Resource> instanceVideo(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Video> videos = gson.fromJson(json,new TypeToken<ArrayList<Video>>() {}.getType());
		for(int i=0;i<videos.size();i++){
			Video video = videos.get(i);
			Resource res = new Resource(video.getVideo_image_url(), video.getVideo_url(), video.getVideo_name(), video.getVideo_info(),video.getVideo_bak());
			res.setSubject(video.getSubject_id());
			res.setGrade(video.getGrade_id());
			
			res.setPublish(video.getPublish_id());
			
			res.setBak(video.getVideo_bak());
			query_data.add(res);
		}
		
		return query_data;
	}
	
	
	/**
	 * 实例听力
	 * @param json
	 * @return
	 */
	@Override
	public ArrayList<Resource> instanceListen(String json) throws Exception {
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		
		Gson gson = new Gson();
		ArrayList<Listen> listens = gson.fromJson(json,new TypeToken<ArrayList<Listen>>() {}.getType());
		
		for(int i=0;i<listens.size();i++){
			Listen listen = listens.get(i);
			Resource res = new Resource(listen.getListen_image_url(), listen.getListen_url(), listen.getListen_name(), listen.getListen_info(),listen.getListen_bak());
			res.setSubject(listen.getSubject_id());
			res.setGrade(listen.getGrade_id());
			
			res.setProvince(listen.getProvince_id());
			res.setPublish(listen.getPublish_id());
			res.setBak(listen.getListen_bak());
			query_data.add(res);
		}
				
		
		Collections.sort(query_data,new Comparator() {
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
	 * 实例班级轻松学
	 * @param json
	 * @return
	 */
	@Override
	public ArrayList<Resource> instanceReader(String json) throws Exception {
		
		ArrayList<Resource> query_data = new ArrayList<Resource>();
		Gson gson = new Gson();
		ArrayList<Reader> readers = gson.fromJson(json,new TypeToken<ArrayList<Reader>>() {}.getType());
		
		for(int i=0;i<readers.size();i++){
			Reader reader = readers.get(i);
			Resource res = new Resource(reader.getReader_image_url(), reader.getReader_url(), reader.getReader_name(), reader.getReader_info(),reader.getReader_bak());		
			res.setGrade(reader.getGrade_id());
			res.setBak(reader.getReader_bak());
			query_data.add(res);
		}
		if(item==7){
			Collections.sort(query_data,new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Resource r1 = (Resource)lhs;
					Resource r2 = (Resource)rhs;
					return r1.getGrade()-r2.getGrade();
				}
					
			});
		}else if(item==5){
			Collections.sort(query_data,new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Resource r1 = (Resource)lhs;
					Resource r2 = (Resource)rhs;
					return PinYinTool.getFirstChar(r1.getName())-PinYinTool.getFirstChar(r2.getName());
				}
					
			});
		}
		
		
		
		return query_data; 
	}
	/**
	 * Matches the first two characters of the name against Consts.reader_voice_grades and returns
	 * the matching index, or 0 when none matches. An empty name is compared as is, and a
	 * one-character name makes substring throw.
	 */
	private int getIndex(String name) {
		int index = 0;
		if(name.length()>0){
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
	@Override
	public ArrayList<Resource> instanceReaderVoice(String reader_json) throws Exception {	
		return instanceReader(reader_json);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	 @Override
	public void onDestroy() {
		super.onDestroy();
	}
	

}
