/*
 * Shows a math chapter, passed as a serializable intent extra, as a pager of MathPageImageView
 * pages and plays each page's voice clips in turn. Selecting a page makes it current, resets
 * voice_index to 0 and plays. Each clip's completion calls next, which advances until the page's
 * clips run out. A popup menu, reachable only when the chapter has a target, has a target entry
 * and a calculator launcher. Playback is finished in onPause and restarted in onResume.
 */
package cm.nate.ilesson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsario.scanner.model.MathChapter;
import com.norsario.scanner.model.MathPage;
import cm.nate.ilesson.utils.Tools;
import cm.nate.ilesson.view.MathPageImageView;
import com.norsario.scanner.utils.Player;

import com.talmetra.diandu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MathPlayer extends Activity implements ViewPager.OnPageChangeListener,MediaPlayer.OnCompletionListener{

	private MathChapter chapter;//章节
	private ArrayList<MathPage> pages;
	private ViewPager page;
	private String path;
	private HashMap<Integer,View> views;
	private View menu;
	PopupWindow pw;
	private MathPage currentPage;//当前页
	/**
	 * Position in currentPage's voice list; next resets it to 0 after the last clip and previous
	 * stops at -1.
	 */
	private int voice_index;//语音索引
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.math_back){
				MathPlayer.this.finish();
			}else if(v.getId() == R.id.math_menu){
				showMenu();
			}else if(v.getId() == R.id.menu_target){
				//目标
				showMenu();
			}else if(v.getId() == R.id.menu_cal){
				showMenu();
				try {
					Intent intent = new Intent();
					// Starts the platform calculator by explicit class name. The catch keeps the
					// player running when that activity cannot be started.
					intent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
					MathPlayer.this.startActivity(intent);
					MathPlayer.this.overridePendingTransition(R.anim.right_to_center,R.anim.center_to_left); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_math_player1);
    	// The chapter extra must be present, since its pages are read right away.
    	chapter = (MathChapter)getIntent().getSerializableExtra("chapter");
    	path = getIntent().getStringExtra("path");
    	pages = chapter.getPages();
    	views = new HashMap<Integer,View>();
		setupView();
	}
	
	private void setupView(){
		findViewById(R.id.math_back).setOnClickListener(click);
		menu = findViewById(R.id.math_menu);
		// The menu button is wired only when the chapter has a target; otherwise it is hidden.
		if(hasTarget()){
			menu.setOnClickListener(click);
		}else{
			menu.setVisibility(View.GONE);
		}
		TextView name = (TextView)findViewById(R.id.chapter_name);
		name.setText(chapter.getName());
		
		page = (ViewPager)findViewById(R.id.math_page);
		page.setAdapter(new SPageAdapter());
		page.setOnPageChangeListener(this);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		if (w > h) {
			// Same sizing as the English player: width*768/512 in landscape, screen height minus
			// 50dp in portrait.
			page.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,w*768/512));
		} else {
			page.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,h-Tools.dip2px(this,50)));
		}
	}

	private void install(){
		
	}
	
	private void showMenu(){
		// The popup is built once. The BitmapDrawable background together with outside-touchable
		// lets a touch outside dismiss it; later calls toggle it.
		if(pw == null){
			View view = getLayoutInflater().inflate(R.layout.math_menu, null);
			view.findViewById(R.id.menu_target).setOnClickListener(click);
			view.findViewById(R.id.menu_cal).setOnClickListener(click);
			pw = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
		}
		if(pw.isShowing()){
			pw.dismiss();
		}else{
			pw.showAsDropDown(menu,0,0);
		}
	}
	
	public void next(){
		// After the last clip the index returns to 0 without playing, so playback stops. For
		// example, with 3 clips the end of clip 2 makes the index 3, which resets it to 0.
		++voice_index;
		if(currentPage.getVoices().size()>voice_index){
			play();
		}else{
			voice_index = 0;
		}
	}
	
	public void previous(){
		// From index 0 the index becomes -1 and nothing plays; a following next then plays clip 0.
		--voice_index;
		if(voice_index>-1){
			play();
		}else{
			voice_index = -1;
		}
	}
	
	public boolean hasTarget(){
		// A target counts only when it is non-null and not empty.
		return chapter.getTarget()!=null && !"".equals(chapter.getTarget());
	}
	
	public void play(){
		// Plays the clip at voice_index, with path and clip name joined with no separator added.
		// This activity is registered for the completion callback.
		if(currentPage.getVoices()!=null && !currentPage.getVoices().isEmpty()){
			Player player = Player.newInstance();
			player.registerListener(this);
			player.play(path+currentPage.getVoices().get(voice_index));
			
		}
	}
	
	class SPageAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = views.get(position);
			container.removeView(view);
			MathPageImageView image = (MathPageImageView)view;
			if(!image.isRecycled()){
				image.recycle();
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same caching as the English player: views missing from the map or recycled by
			// destroyItem are rebuilt from the page and cached.
			MathPageImageView image = (MathPageImageView)views.get(position);
			MathPage page = pages.get(position);
			if(image == null){
				image = new MathPageImageView(MathPlayer.this,path,page);
				image.setResource();
				views.put(position,image);
			}
			if(image.isRecycled){
				image = new MathPageImageView(MathPlayer.this,path,page);
				image.setResource();
				views.put(position,image);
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
			return pages.size();
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Each newly selected page starts from its first clip.
		currentPage = pages.get(position);
		voice_index = 0;
		//播放
		play();
	}

	//播放完毕回调		

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion chains to the next clip on the same page.
		next();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is finished when the activity leaves the foreground.
		Player.newInstance().finish();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first page is never reported through onPageSelected, so resume makes the pager's
		// current page current and plays from the current voice_index.
		currentPage = pages.get(page.getCurrentItem());
		play();
	}
	
	@Override
	protected void onDestroy() {
		// The menu popup is dismissed so it is not left attached to the closing window.
		if(pw != null){
			pw.dismiss();
		}
		super.onDestroy();
	}
}
