/*
 * Shows one page image downloaded from the server and turns touches on it into playback control.
 * setResource decodes the image on a worker thread and posts to handler, which sets the bitmap and
 * fades the view in. A tap toggles pause and resume on Player, and a vertical drag asks the
 * hosting MathPlayer for the next or previous page.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsario.scanner.act.MathPlayer;
import com.norsario.scanner.model.MathPage;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Player;

import java.io.IOException;
import java.io.InputStream;

public class MathPageImageView extends FrameLayout implements View.OnLongClickListener {
	private MathPage page;
	private Bitmap bitmap;
	private ImageView imageView;
	public static final int MSG_BITMAP = 1;
	public boolean isRecycled;
	private MathPlayer cx;
	/**
	 * Created with no Looper argument, so it runs on the thread that built the view. It reads the
	 * bitmap field, not msg.obj.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_BITMAP:
				imageView.setImageBitmap(bitmap);
				Animation anim = AnimationUtils.loadAnimation(cx, android.R.anim.fade_in);
				MathPageImageView.this.startAnimation(anim);
				break;
			}
		};
	};
	/**
	 * 构造函数。
	 * @param context
	 */
	public MathPageImageView(Context context) {
		super(context);
		// The context must be a MathPlayer; any other context throws ClassCastException here.
		cx = (MathPlayer) context;
		init(context);
	}
	public MathPageImageView(Context context, MathPage page) {
		this(context);
		this.page = page;
	}
	private void init(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		
		setOnLongClickListener(this);
		
	}
	/**
	 * 返回当前Image中图片的状态
	 * @return true 图片已回收 false 图片未回收
	 */
	public boolean isRecycled(){
		// After recycle() the field is null, so this returns false; the public isRecycled flag
		// records that recycle ran.
		return bitmap!=null? bitmap.isRecycled() : false;
	}
	/**
	 * 释放位图所占的内存，这不是一个接口。
	 */
	public void recycle(){
		if(bitmap!=null){
			// The bitmap is detached before it is recycled, since drawing a recycled bitmap
			// throws.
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
	public void setResource(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = HTTPTool.getStream("http://media.example"+page.getImage(), null, 0);
					bitmap = 
							BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// This is posted even after an IOException or a failed decode, so the handler then
				// shows whatever bitmap holds.
				handler.obtainMessage(MSG_BITMAP, bitmap).sendToTarget();
			}
		}).start();
	}
	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	/**
	 * Starts true, so the first tap pauses.
	 */
	private boolean flag_playing = true;
	private float down,up;
	private boolean flag_moved = false;
	private void click(){
		if(flag_playing){
			Player.newInstance().do_pause();
			flag_playing=false;
		}else{
			Player.newInstance().do_continue();
			flag_playing=true;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			flag_moved = false;
			down = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			flag_moved = true;
			break;
		case MotionEvent.ACTION_UP:
			up = event.getY();
			if(!flag_moved){
				click();
			}else{
				// up minus down is positive when the finger moved down. For example, down 100 and
				// up 150 gives 50, which calls next(), while 150 to 100 calls previous(). A move
				// within 20 pixels counts as a tap.
				if(up-down>20){
					cx.next();
				}else if (down-up > 20){
					cx.previous();
				}else {
					click();
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
