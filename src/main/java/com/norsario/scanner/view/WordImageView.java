/*
 * Plays a character's stroke-order animation, built frame by frame from numbered PNGs on the
 * server. bindResource resets the frame index and starts a fetch; each fetch runs on its own
 * thread. On success the handler adds an 800 ms frame and starts the next fetch, until all frames
 * are in and the looping animation starts. Failed fetches retry the same index, and XuebanPlayer's
 * finish callback is forwarded to onStartVoice.
 */
package com.norsario.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmetra.diandu.R;
import com.norsario.scanner.act.Word;
import com.norsario.scanner.model.ZhWord;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.io.IOException;
import java.io.InputStream;

public class WordImageView extends LinearLayout {
	private ImageView image;
	private static final int SUCESS = 1;
	private static final int FAILED = 2;
	private static final int ONECE = 3;
	private int index = 1;
	private AnimationDrawable ad;
	private int count;
	private Word cx;
	private int width;
	public ZhWord zhWord;
	/**
	 * Counts consecutive failures and is reset to 0 on any success.
	 */
	private int failedCount;
	private OnStartVoice onStartVoice; 
	public void setOnStartVoice(OnStartVoice onStartVoice) {
		this.onStartVoice = onStartVoice;
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCESS :
				failedCount = 0;
				// index is incremented before SUCESS is posted, so it passes count only after the
				// last frame. With 3 strokes count is 4; frames 1 to 4 load, index becomes 5,
				// which equals count+1, so playback starts.
				if(index==count+1){
					addFrame((Drawable)msg.obj);
					ad.start();
					handler.removeMessages(ONECE);
					handler.sendEmptyMessageDelayed(ONECE, index*800);
				}
				else {
					addFrame((Drawable)msg.obj);
					getDrawble();
				}
				break;
			case FAILED:
				// Retries while the count is 0, 1 or 2, which gives three retries; the fourth
				// failure in a row ends the fetch chain.
				if(failedCount<3){
					getDrawble();					
				}
				failedCount++;
				break;
			}
		};
	};
	private XuebanPlayer xuebanPlayer;
	public WordImageView(Context context) {
		super(context);
		init(context);
	}

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public WordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	private void init(Context context) {
		// Every constructor requires a Word context.
		cx = (Word) context;
		xuebanPlayer = new XuebanPlayer(cx);
		xuebanPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			@Override
			public void onFinish(int index,boolean right) {
				// onStartVoice must be set with setOnStartVoice before the player finishes.
				onStartVoice.onStartVoice();
			}
			@Override
			public void onStartOnlineVoice() {
				
			}

		});
		int sw = Tools.getScreenWidth(cx);
		// This is 60% of the screen width; for example, 1080 pixels gives 648, and the image
		// inside is 85 pixels smaller, at 563.
		width = (int) (sw*0.6);
		LinearLayout fl = new LinearLayout(cx);
		LayoutParams lp = new LayoutParams(width, width);
		fl.setPadding(40, 40, 40, 30);
		fl.setLayoutParams(lp);
		fl.setBackgroundResource(R.drawable.word_image_bg);
		image = new ImageView(cx);
		LayoutParams lp2 = new LayoutParams(width-85, width-85);
		image.setLayoutParams(lp2);
		fl.addView(image);
		addView(fl);
	}

	public void bindResource(ZhWord zhWord){
		this.zhWord = zhWord;
		ad = new AnimationDrawable();
		// Not one-shot, so the animation loops once started.
		ad.setOneShot(false);
		image.setImageDrawable(ad);
		index = 1;
		// One more than the stroke count gives the number of frames to load.
		count = zhWord.getBihua()+1;
		getDrawble();
	}
	private void addFrame(Drawable frame){
		ad.addFrame(frame, 800);
	}
	private void getDrawble() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// This requests frame index, and index advances for the next fetch only once
					// the frame has decoded.
					InputStream in = HTTPTool.getStream("http://media.example/app-service"+Tools.handerUrl(zhWord.getDir())+"png/"+index+".png", null, 0);
					System.out.println("index="+index);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}
					if (bitmap != null) {
						index++;
						handler.obtainMessage(SUCESS,new BitmapDrawable(bitmap)).sendToTarget();
					} else {
						handler.sendEmptyMessage(FAILED);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(FAILED);
					e.printStackTrace();
				}
			}
		}).start();
	}
	public interface OnStartVoice{
		public void onStartVoice();
	}
	public void stopVoice(){
		xuebanPlayer.stop();;
		handler.removeMessages(FAILED);
		// Removes pending messages so no further frames are added or fetches chained; a fetch
		// already running may still post.
		handler.removeMessages(ONECE);
		handler.removeMessages(SUCESS);
	}
}
