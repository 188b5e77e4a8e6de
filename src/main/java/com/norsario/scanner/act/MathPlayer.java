/*
 * Downloads a chapter as JSON from the URL in the "url" extra, shows its pages in a ViewPager and
 * reads out each page's voice clips one after another. The response handler fills chapter and
 * pages, installs the adapter and starts the first page; after that, onPageSelected and
 * onCompletion drive playback. currentPage and voice_index are shared state: page changes set
 * them, play() reads them, and next()/previous() move the index. Page views are cached by position
 * in views so that the adapter can reuse or rebuild them.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.MathChapter;
import com.norsario.scanner.model.MathPage;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.MathPageImageView;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class MathPlayer extends Activity implements ViewPager.OnPageChangeListener,MediaPlayer.OnCompletionListener {
	private MathChapter chapter;
	private ViewPager page;
	private ArrayList<MathPage> pages;
	/**
	 * Page position to page view; entries stay after destroyItem recycles them and are replaced in
	 * instantiateItem.
	 */
	private HashMap<Integer,View> views;
	private MathPage currentPage;
	/**
	 * Index into currentPage's voice list; onPageSelected resets it to 0 and next()/previous()
	 * move it.
	 */
	private int voice_index;
	private TextView name;
	/**
	 * Dialog id: onStart shows it, and both onFinish and onFailure remove it.
	 */
	private static final int DIALOG_LONDING = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.talmetra.diandu.R.layout.act_math_player);
		views = new HashMap<Integer, View>();
		setupView();
		
		// The request starts after setupView because onSuccess writes into page and name.
		BaseHttp.client().get(getIntent().getStringExtra("url"), null, handler);
	}
	
	private void setupView(){
		
		findViewById(R.id.math_back).setOnClickListener(click);
		findViewById(R.id.math_menu).setOnClickListener(click);
		name = (TextView)findViewById(R.id.chapter_name);
		page = (ViewPager)findViewById(R.id.math_page);
	}
	
	PopupWindow pw;
	/**
	 * Builds the popup only on the first call and keeps it in pw; each call then dismisses it if
	 * it is currently showing.
	 */
	private void showMenu(){
		if(pw == null){
			View view = getLayoutInflater().inflate(R.layout.math_menu, null);
			view.findViewById(R.id.menu_target).setOnClickListener(click);
			view.findViewById(R.id.menu_cal).setOnClickListener(click);
			pw = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// A PopupWindow needs a background drawable for outside touches to dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setOutsideTouchable(true);
		}
		
		if(pw.isShowing())
			pw.dismiss();
		
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.math_back:
				finish();
				break;
			case R.id.math_menu:
				String url = getIntent().getStringExtra("url");
       			// The menu needs id and cp as ints; parseInt throws NumberFormatException if a
       			// value is absent or not a decimal integer.
       			int id = Integer.parseInt(UrlTool.getValue(url, "id"));
       			int cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
				Intent intent = new Intent();
				intent.setClass(MathPlayer.this, MathsMenu.class);
				intent.putExtra("id", id);
				intent.putExtra("cp", cp);
				startActivity(intent);
				// The player is finished so the menu takes its place instead of stacking on top of
				// it.
				finish();
				break;
			case R.id.menu_target:
				showMenu();
				break;
			case R.id.menu_cal:
				showMenu();
				break;
			}
		}
	};
	/**
	 * Plays the following clip while one exists; for 3 voices at index 2 the index becomes 3,
	 * which is not below 3, so it resets to 0 and playback stops.
	 */
	public void next(){
		voice_index++;
		if(currentPage.getVoices().size() > voice_index){
			play();
		}else{
			voice_index = 0;
		}
	}
	
	/**
	 * Steps back one clip; from index 0 it reaches -1, no clip plays and the index stays at -1.
	 */
	public void previous(){
		voice_index--;
		if(voice_index > -1){
			play();
		}else{
			voice_index = -1;
		}
	}
	
	/**
	 * True only when the chapter's target is neither null nor the empty string.
	 */
	public boolean hasTarget(){
		return chapter.getTarget()!=null&&!"".equals(chapter.getTarget());
	}
	
	public void play(){
		if(currentPage.getVoices() == null || currentPage.getVoices().isEmpty())
			return;
		final Player player = Player.newInstance();
		// Registering this activity as the completion listener means onCompletion calls next(),
		// which chains the page's clips.
		player.registerListener(this);
		// currentPage and voice_index are read when play() is called, not when the thread runs.
		// Spaces in the clip path become %20 before the path is appended to the host.
		final String url = "http://d.studyapp.example"+currentPage.getVoices().get(voice_index).replaceAll(" ", "%20");
		// The clip is started on a new thread rather than on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				player.play(url);
			}
		}).start();
	}
	
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}
		
		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 reply with non-empty JSON and error code 0 is used; any other case falls
			// through to the failure toast.
			if(statusCode == 200){
       			System.out.println("======>"+content);
       			if(!Tools.isEmpty(content)){
       				MathChapter tmp = new Gson().fromJson(content, MathChapter.class);
       				if(tmp != null && tmp.getErrorCode() == 0){
       					chapter = tmp;
       					pages = tmp.getPages();
       					page.setAdapter(new SPageAdapter());
       	       			page.setOnPageChangeListener(MathPlayer.this);
       	       			name.setText(chapter.getName());
       	       			// The first page is set and played here because onPageSelected only runs
       	       			// on page changes; an empty page list makes get(0) throw
       	       			// IndexOutOfBoundsException.
       	       			currentPage = pages.get(0);
       	       			play();
       	       			return;
       				}
       			}
       			
			}
			Tools.showToastShort(MathPlayer.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}
		
		@Override
		public void onFailure(Throwable error) {
			// The dialog is removed here as well as in onFinish.
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(MathPlayer.this, "加载失败！");
			super.onFailure(error);
		}
	};
	
	class SPageAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is recycled but stays in views, so instantiateItem can tell from isRecycled
			// that it must build a new one.
			View view = views.get(position);
			container.removeView(view);
			MathPageImageView temp = (MathPageImageView)view;
			if(!temp.isRecycled()){
				temp.recycle();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Cached views are reused, and new ones are created and stored on first use.
			MathPageImageView view = (MathPageImageView)views.get(position);
			MathPage page = pages.get(position);
			if(view == null){
				view = new MathPageImageView(MathPlayer.this, page);
				view.setResource();
				views.put(position, view);
			}
			// pages recycled in destroyItem are rebuilt
			if(view.isRecycled){
				view = new MathPageImageView(MathPlayer.this, page);
				view.setResource();
				views.put(position, view);
			}
			 
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so identity is the test.
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public int getCount() {
			// pages is assigned before this adapter is installed, so it is set whenever the pager
			// asks.
			return pages.size();
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// A new page restarts from its first clip.
		currentPage = pages.get(arg0);
		voice_index = 0;
		play();
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		next();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops playback when the activity leaves the foreground.
		Player.newInstance().finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;

		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			// Ids other than the loading dialog go to the default handling.
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}
	
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView progressDialogTextView = (TextView) view
				.findViewById(com.talmetra.diandu.R.id.dialog_text);
		progressDialogTextView.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	
}
