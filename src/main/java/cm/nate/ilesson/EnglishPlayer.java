/*
 * Shows a book as a swipeable pager of page images and offers a recorder panel and a menu of
 * reading modes. Each page is a PageImageView built on demand from a picture file and a page data
 * file under the path passed in the intent. The chosen mode is written to the "config" shared
 * preferences under reader_model and reader_count: "single" with a repeat count of 1 to 3, or
 * "all". The adapter caches page views by position in a map. onPageSelected pauses the old page
 * and takes the selected page from that map as currentPageImageView, so menu actions work on the
 * selected page. The intent extras count, first, path and index must be read before the adapter is
 * attached in onCreate.
 */
package cm.nate.ilesson;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norsario.scanner.model.Detail;
import com.norsario.scanner.model.Hot;
import cm.nate.ilesson.utils.ConfigTool;
import cm.nate.ilesson.utils.FileTool;
import cm.nate.ilesson.utils.Tools;
import cm.nate.ilesson.view.PageImageView;
import cm.nate.ilesson.view.RecorderView;

import com.talmetra.diandu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EnglishPlayer extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * Static copy of the book path, set in onCreate, so it can be read without a reference to this
	 * activity.
	 */
	public static String SRC_URL;
	
	private ImageView record_icon,recorderMenu,repeatCount;
	private RecorderView recorderView;
	private View menu_container,menu_repeat;
	
	/**
	 * Page views keyed by pager position; instantiateItem fills it and onPageSelected reads it
	 * back.
	 */
	private HashMap<Integer,View> views;
	/**
	 * count is the number of pager pages; first is the book page number at pager position 0, added
	 * to a position to name its picture.
	 */
	private int count,first;
	private ViewPager pager;
	private boolean flag_left_right;
	private PageImageView currentPageImageView;
	private String path;
	public SharedPreferences shared;
	PopupWindow popupWindow;
	/**
	 * Book index from the intent; the pager opens at position - first.
	 */
	private int position;
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// If the recorder panel is gone, it is shown and animated in; otherwise only the
			// closing animation is started and visibility is not changed here.
			if(v.getId() == R.id.record_icon){
				int visiable = recorderView.getVisibility();
				if(View.GONE == visiable){
					recorderView.setVisibility(View.VISIBLE);
					record_icon.setImageResource(R.drawable.reader_voice_record_icon_selected);
					recorderView.startAnimation(true);
				}else{
					recorderView.startAnimation(false);
					record_icon.setImageResource(R.drawable.reader_voice_record_icon);
				}
			}else if (v.getId() == R.id.reader_voice_play_title_image) {
				EnglishPlayer.this.finish();
			}else if(v.getId() == R.id.recorder_menu){
				int visible = menu_container.getVisibility();
				if(visible == View.VISIBLE){
					menu_container.setVisibility(View.GONE);
					if(popupWindow != null){
						popupWindow.dismiss();
					}
				}else{
					menu_container.setVisibility(View.VISIBLE);
				}
			}else if(v.getId() == R.id.p_menu_repeat){
				//显示popupwindow
				findViewById(R.id.p_menu_repeat_icon).performClick();
				// The icon's own click is triggered first. showPopupWindow then shows the popup,
				// or closes the menu if the popup is already up.
				showPopupWindow();
			}else if(v.getId() == R.id.p_menu_all) {
				// readerAll needs currentPageImageView, which instantiateItem sets for the first
				// page it builds.
				readerAll();
				findViewById(R.id.p_menu_all_icon).performClick();
			}else if(v.getId() == R.id.p_menu_listen || v.getId() == R.id.p_menu_evaluation){
			}else if(v.getId() == R.id.repeat_count_one){
				// Each option stores its count and then goes through showPopupWindow, which finds
				// the popup showing and closes the menu.
				changeReadCount(1);
			}else if(v.getId() == R.id.repeat_count_two){
				changeReadCount(2);
			}else if(v.getId() == R.id.repeat_count_three){
				changeReadCount(3);
			}else if(v.getId()==R.id.game_container){
			}
		}

	};
	
	/**
	 * Builds pages on demand: a cached view is reused unless it is missing or recycled, in which
	 * case a fresh PageImageView is made and cached.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is looked up by position, not taken from object. It is removed and its
			// image recycled but kept in the map, which is why instantiateItem checks isRecycled.
			View view = views.get(position);
			container.removeView(view);
			PageImageView image = (PageImageView)view;
			if(!image.isRecycled()){
				image.recycle();
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PageImageView image = (PageImageView)views.get(position);
			if(image == null){
				// The picture name comes from book page first + position, e.g. position 3 with
				// first 4 gives pic007.jpg. The data file comes from getPoint, giving page_2.txt
				// for position 3 when flag_left_right is false.
				image = new PageImageView(EnglishPlayer.this,path);
				image.setResource(path+"/picture/"+getNameByPosition(first+position)+".jpg",
						path+"/json/page_"+getPoint(position,first,flag_left_right)+".txt",
						position,flag_left_right);
				views.put(position,image);
			}
			if(image.isRecycled){
				image = new PageImageView(EnglishPlayer.this,path);
				image.setResource(path+"/picture/"+getNameByPosition(first+position)+".jpg",
						path+"/json/page_"+getPoint(position,first,flag_left_right)+".txt",
						position,flag_left_right);
				views.put(position,image);
			}
			// Only the first page built becomes current here; later changes come from
			// onPageSelected.
			if(currentPageImageView == null){
				currentPageImageView = image;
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
			return count;
		}
		
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the book is open.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_pt_en_player2);
		shared = this.getSharedPreferences("config", MODE_PRIVATE);
		// The repeat count is reset to 1 each time the player opens.
		ConfigTool.putInt(shared, "reader_count", 1);
		setupView();
		Intent intent = getIntent();
		count = intent.getIntExtra("count",0);
		first = intent.getIntExtra("first", 0);
		flag_left_right = intent.getBooleanExtra("flag_left_right",false);
		path = intent.getStringExtra("path");
		SRC_URL = path;
		position = intent.getIntExtra("index",0);
		views = new HashMap<Integer,View>();
		// Attached only after views, path, count and first are set, because instantiateItem reads
		// all of them.
		pager.setAdapter(pagerAdapter);
		// The pager position is the book index minus first, e.g. index 12 with first 10 opens
		// position 2.
		pager.setCurrentItem(position-first,true);
		pager.setOnPageChangeListener(this);
		//自适应
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// In landscape the pager height is width*768/512, e.g. a width of 1024 gives 1536. In
		// portrait it is the screen height minus 50dp.
		if (w > h) {
			pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,w*768/512));
		} else {
			pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,h-Tools.dip2px(this,50)));
		}
	}
	
	private void setupView(){
		record_icon = (ImageView)findViewById(R.id.record_icon);
		
		recorderView = (RecorderView)findViewById(R.id.recorder_view);
		
		recorderMenu = (ImageView)findViewById(R.id.recorder_menu);
		
		record_icon.setOnClickListener(click);
		
		recorderMenu.setOnClickListener(click);
		
		menu_container = findViewById(R.id.menu_container);
		
		findViewById(R.id.reader_voice_play_title_image).setOnClickListener(click);
		
		repeatCount = (ImageView)findViewById(R.id.p_menu_repeat_icon);
		menu_repeat = findViewById(R.id.p_menu_repeat);
		menu_repeat.setOnClickListener(click);
		
		findViewById(R.id.game_container).setOnClickListener(click);
		
		findViewById(R.id.p_menu_all).setOnClickListener(click);
		
		findViewById(R.id.p_menu_listen).setOnClickListener(click);
		
		findViewById(R.id.p_menu_evaluation).setOnClickListener(click);
		
		int id = getIntent().getIntExtra("id", -1);
		
		System.out.println("--->"+id);
		
		// Without an "id" extra, the default -1 hides the scanner menu entry.
		if(id == -1){
			findViewById(R.id.p_menu_scanner).setVisibility(View.GONE);
		}
		
		pager = (ViewPager)findViewById(R.id.reader_voice_page);
	}
	
	/**
	 * Switches to single mode with the given repeat count, updates the repeat icon and shows a
	 * toast. Counts other than 1 to 3 are still stored, but the icon is left unchanged.
	 */
	public void changeReadCount(int count){
		ConfigTool.putString(shared, "reader_model", "single");
		ConfigTool.putInt(shared, "reader_count", count);
		showPopupWindow();
		switch(count){
		case 1:
			repeatCount.setImageResource(R.drawable.repeat_count_one_alive);
			break;
		case 2:
			repeatCount.setImageResource(R.drawable.repeat_count_two_alive);
			break;
		case 3:
			repeatCount.setImageResource(R.drawable.repeat_count_three_alive);
			break;
		}
		Toast.makeText(getApplicationContext(), "切换为复读 "+count+" 次!", Toast.LENGTH_LONG).show();
	}
	
	private void install(){
	}
	
	/**
	 * The current page is reset, the "all" mode is stored, the page is dismissed and hotClick is
	 * called. Clicking the menu button then hides the visible menu.
	 */
	public void readerAll(){
		currentPageImageView.reset();
		ConfigTool.putString(shared, "reader_model", "all");
		currentPageImageView.dismiss();
		currentPageImageView.hotClick();
		recorderMenu.performClick();
	}
	
	/**
	 * The first call creates and shows the popup. Later calls show it if hidden, or, if it is
	 * showing, click the menu button, which hides the menu and dismisses the popup. It sits under
	 * the repeat entry, shifted right by an eighth of the screen width minus 25dp.
	 */
	public void showPopupWindow(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if(popupWindow == null){
			View view = getLayoutInflater().inflate(R.layout.p_menu_repeat_count, null);
			view.findViewById(R.id.repeat_count_one).setOnClickListener(click);
			view.findViewById(R.id.repeat_count_two).setOnClickListener(click);
			view.findViewById(R.id.repeat_count_three).setOnClickListener(click);
			popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			popupWindow.showAsDropDown(menu_repeat,screenWidth/8-FileTool.dip2px(EnglishPlayer.this,25),0);
		}else{
			if(popupWindow.isShowing()){
				recorderMenu.performClick();
			}else{
				popupWindow.showAsDropDown(menu_repeat,screenWidth/8-FileTool.dip2px(EnglishPlayer.this,25),0);
			}
		}
	}

	/**
	 * Keeps the current page's hot items whose English text, with double quotes removed, splits
	 * into more than two space-separated words. Their voice names become mp3 paths under the
	 * page's voice folder; the changes are made on new Detail objects.
	 */
	private ArrayList<Detail> getData(){
		ArrayList<Detail> details = new ArrayList<Detail>();
		ArrayList<Hot> hots = currentPageImageView.getCurrentHots();
		if(!hots.isEmpty()){
			for(int i=0; i<hots.size(); i++){
				Detail d = hots.get(i).getDetail();
				Detail detail = new Detail(d.getContent_en() == null ? null : d.getContent_en().replace("\"", ""),
						d.getContent_zh(),
						d.getVoice_en(),
						d.getVoice_zh());
				String en = detail.getContent_en();
				if(en != null && en.split(" ").length>2){
					detail.setVoice_en(currentPageImageView.path+"/voice/"+detail.getVoice_en()+".mp3");
					detail.setVoice_zh(currentPageImageView.path+"/voice/"+detail.getVoice_zh()+".mp3");
					details.add(detail);
				}
			}
		}
		return details;
	}
	
	/**
	 * Pads to three digits: 7 gives pic007, 42 gives pic042, 123 gives pic123.
	 */
	public String getNameByPosition(int position) {
		String tmp = "pic";
		if (position < 10) {
			tmp += "00" + position;
		} else if (position < 100) {
			tmp += "0" + position;
		} else {
			tmp += position;
		}
		return tmp;
	}
	
	//判断当前的图片是第几张图片
	public int getPoint(int position,int first,boolean flag_left_right){
		// Two pager pages share one data file. With flag_left_right false, positions 0 and 1 map
		// to 1 and positions 2 and 3 map to 2. With it true, position 0 maps to 1 and positions 1
		// and 2 map to 2.
		int index = 0;
		if(flag_left_right){
			index = (position+1)/2+1;
		}else{
			index = position/2+1;
		}
		return index;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// The page leaving view is dismissed and paused before the selected page, taken from the
		// cache, becomes current.
		if(currentPageImageView!=null){
			currentPageImageView.dismiss();
			currentPageImageView.pause();
		}
		currentPageImageView = (PageImageView)views.get(index);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the activity resets the mode to single.
		ConfigTool.putString(shared, "reader_model", "single");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		recorderView.onPause();
		currentPageImageView.pause();
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed so it is not left attached to the closing window.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
	
}
