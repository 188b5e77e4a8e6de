/*
 * Shows one reader page's image fetched from the server and, in listen mode, pauses playback when
 * tapped. setResource stores the page and adapter, downloads and decodes the image on a worker
 * thread, and posts a message; handler then sets the bitmap and fades the view in.
 * ReaderVoiceAdapter calls recycle when the page leaves the pager and checks isRecycled to decide
 * whether to rebuild it.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsario.scanner.act.ReaderVoicePlay;
import com.norsario.scanner.model.ReaderVoicePage;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.xueban.R;

import java.io.IOException;
import java.io.InputStream;

public class ReaderVoiceNameView extends FrameLayout implements View.OnClickListener,View.OnLongClickListener {
	private ReaderVoicePage page;
	private Bitmap bitmap;
	private ImageView imageView;
	private static final int MSG_HAS_TEXT = 1;
	private static final int MSG_NO_TEXT = 2;
	public boolean isRecycled;
	private ReaderVoiceAdapter adapter;
	private ReaderVoicePlay cx;
	/**
	 * Does not look at msg.what; both message kinds show the current bitmap field.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			imageView.setImageBitmap(bitmap);
			Animation anim = AnimationUtils.loadAnimation(cx, android.R.anim.fade_in);
			ReaderVoiceNameView.this.startAnimation(anim);
		};
	};
	/**
	 * 构造函数。
	 * @param context
	 */
	public ReaderVoiceNameView(Context context) {
		super(context);
		// Only this constructor sets cx, which the download URL and onClick read, so it is the one
		// to use from code.
		cx = (ReaderVoicePlay) context;
		init(context);
	}
	public ReaderVoiceNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ReaderVoiceNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		
		setOnClickListener(this);
		setOnLongClickListener(this);
		
	}
	/**
	 * 返回当前Image中图片的状态
	 * @return true 图片已回收 false 图片未回收
	 */
	public boolean isRecycled(){
		// After recycle() the field is null and this returns false; the public isRecycled flag
		// records it instead.
		return bitmap!=null? bitmap.isRecycled() : false;
	}
	/**
	 * 释放位图所占的内存，这不是一个接口。
	 */
	public void recycle(){
		if(bitmap!=null){
			imageView.setImageBitmap(null);
			imageView.setBackgroundDrawable(null);
			bitmap.recycle();
			bitmap = null;
			isRecycled = true;
		}
	}
	
	/**
	 * 设置图片。并且在显示出来的时候添加渐显动画。
	 */
	public void setResource(ReaderVoiceAdapter adapter,ReaderVoicePage page){
		this.adapter = adapter;
		this.page = page;
		new Thread(new Runnable(){
			@Override
			public void run() {
				getExitImage();
				// A null bitmap here means the download or decode failed.
				if(bitmap == null){
					handler.obtainMessage(MSG_HAS_TEXT, R.drawable.icon_mt).sendToTarget();
				}else{
					handler.obtainMessage(MSG_NO_TEXT, bitmap).sendToTarget();
				}
			}
		}).start();
		
	}
	private void getExitImage(){
		InputStream in = null;
		try {
			in = HTTPTool.getStream("http://media.example/iphone/res/reader_voice/"+cx.id+"/"+page.getImage(), null, 0);
			bitmap = 
					BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	@Override
	public void onClick(View v) {
		// Taps pause only in mode 1, the mode that plays audio.
		if(cx.item==1)
			cx.do_pause();
	}
}
