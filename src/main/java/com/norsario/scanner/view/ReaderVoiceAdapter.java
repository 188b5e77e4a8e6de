/*
 * Supplies ViewPager pages for a voice reader whose mode is item. Mode 1 plays each page's audio
 * as it is selected and, once a clip ends, waits 800 ms and calls cx.next(). Mode 2 adds a
 * trailing finish page whose buttons reopen the book in another mode, and other values show the
 * pages only. Page views are cached by position in views and rebuilt once their bitmap has been
 * recycled.
 */
package com.norsario.scanner.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.ReaderVoicePlay;
import com.norsario.scanner.act.ReaderVoicePractice;
import com.norsario.scanner.model.ReaderVoicePage;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderVoiceAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,MediaPlayer.OnCompletionListener{
	private HashMap<Integer, View> views;
	private ArrayList<ReaderVoicePage> pages;
	private ReaderVoicePlay cx;
	private int item;
	/**
	 * This is only assigned when item is 1, so do_pause, do_continue and finish need mode 1.
	 */
	private Player player;
	private int current;
	/**
	 * Runs cx.next() on the thread that built the adapter, and is skipped if cx is null.
	 */
	private Handler hander = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(cx!=null)
				cx.next();
		};
	};
	public ReaderVoiceAdapter(ReaderVoicePlay listen, ArrayList<ReaderVoicePage> pages,int item) {
		cx = listen;
		this.item = item;
		this.pages = pages;
		views = new HashMap<Integer, View>();
		if(item == 1){
			Player p = player;
			player = Player.newInstance();
			Tools.playInThread("http://media.example/iphone/res/reader_voice/"+cx.id+"/"+pages.get(0).getVoice());
			player.registerListener(this);
		}
	}
	@Override
	public int getCount() {
		// With 5 pages, mode 2 gives 6 items, and position 5 is the finish view.
		return item==2 ? pages.size()+1 : pages.size();
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the map after removal and only its bitmap is released, so
		// instantiateItem can reuse or rebuild it.
		View view = views.get(position);
		container.removeView(view);
		if(view instanceof ReaderVoiceNameView){
			ReaderVoiceNameView image = (ReaderVoiceNameView) view;
			if (!image.isRecycled())
				image.recycle();
		}
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// A new finish view is inflated each time this position is created; its map entry is only
		// read by destroyItem.
		if(item==2 && position==pages.size()){
			view = makeReaderFinishView();
			views.put(position, view);
			container.addView(view);
		}else {
			ReaderVoiceNameView image = (ReaderVoiceNameView) views.get(position);
			if(image==null){
				image = new ReaderVoiceNameView(cx);
				image.setResource(this, pages.get(position));
				views.put(position, image);
			}
			// A view whose recycle() ran has no bitmap, so it is replaced with a fresh one that
			// downloads its image again.
			if(image.isRecycled){
				image = new ReaderVoiceNameView(cx);
				image.setResource(this, pages.get(position));
				views.put(position, image);
			}
			container.addView(image);
			view = image;
		}
		return view;
	}
	/**
	 * 制作故事结束页
	 * @return
	 */
	public View makeReaderFinishView(){
		View view = LayoutInflater.from(cx).inflate(R.layout.reader_voice_reader_finish, null);
		view.findViewById(R.id.reader_voice_listen).setOnClickListener(click);
		view.findViewById(R.id.reader_voice_reader).setOnClickListener(click);
		view.findViewById(R.id.reader_voice_write).setOnClickListener(click);
		return view;
	}
	/**
	 * Each button reopens the same book (id, pages, practice) in the chosen mode, then finishes the
	 * current screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Copying the current intent keeps its other extras; item then picks the mode the next
			// screen opens in.
			Intent intent = new Intent(cx.getIntent());
			intent.putExtra("id", cx.id);
			switch(v.getId()){
			case R.id.reader_voice_listen:
				intent.setClass(cx, ReaderVoicePlay.class);
				intent.putExtra("item", 1);
				break;
			case R.id.reader_voice_reader:
				intent.setClass(cx, ReaderVoicePlay.class);
				intent.putExtra("item", 2);
				break;
			case R.id.reader_voice_write:
				intent.setClass(cx, ReaderVoicePractice.class);
				intent.putExtra("item", 3);
				break;
			}
			cx.startActivity(intent);
			cx.overridePendingTransition(com.norsario.xueban.R.anim.right_to_center, com.norsario.xueban.R.anim.center_to_left);
			cx.finish();
		}
	}; 
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so comparing identities is
		// enough.
		return arg0 == arg1;
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		// In mode 1 the selected page's audio starts; the bound check excludes any position past
		// the last page.
		current = arg0;
		if(item==1 && arg0<pages.size())
			Tools.playInThread("http://media.example/iphone/res/reader_voice/"+cx.id+"/"+pages.get(arg0).getVoice());
	}
	
	public void do_pause(){
		player.do_pause();
	}
	
	public void do_continue(){
		player.do_continue();
	}
	
	public void finish(){
		player.finish();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Leaves an 800 ms pause after a clip ends before moving to the next page.
		hander.sendEmptyMessageDelayed(0, 800);
	}
	
}
