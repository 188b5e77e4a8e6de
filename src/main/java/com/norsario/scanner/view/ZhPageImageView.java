/*
 * Shows one page image filling the view and turns touches into page turns or playback toggles.
 * setResource decodes the image on a new thread from a stream built from path plus the page's
 * image name, falling back to a cover file under path, then posts MSG_BITMAP to the handler, which
 * sets the bitmap on the inner ImageView and fades the view in. A vertical swipe calls next or
 * previous on the Chinese activity held in cx, while a tap or a short drag pauses or resumes the
 * Player. recycle frees the bitmap once the page is no longer needed.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Player;

import java.io.IOException;
import java.io.InputStream;

public class ZhPageImageView extends FrameLayout implements
		View.OnLongClickListener {
	public static final int MSG_BITMAP = 1;
	private ImageView imageView;
	private Bitmap bitmap;
	private Page page;
	private String path;
	public boolean isRecycled;
	/**
	 * Created on the thread that builds the view, so handleMessage runs there; it reads the bitmap
	 * field rather than msg.obj, so the field must already hold the decoded image when the message
	 * is sent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_BITMAP:
				imageView.setImageBitmap(bitmap);
				Animation anim = AnimationUtils.loadAnimation(cx,
						android.R.anim.fade_in);
				ZhPageImageView.this.startAnimation(anim);
				break;

			default:
				break;
			}
		}
	};
	private Chinese cx;

	public ZhPageImageView(Context context) {
		super(context);
		// The cast requires the hosting context to be a Chinese activity; cx supplies the context
		// for the fade animation and receives the page-turn calls.
		cx = (Chinese) context;
		init(context);
	}

	public ZhPageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZhPageImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ZhPageImageView(Context context, String path, Page page) {
		this(context);
		this.path = path;
		this.page = page;
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		setOnLongClickListener(this);
	}

	public boolean isRecycled() {
		if (bitmap != null) {
			return bitmap.isRecycled();
		}
		return false;
	}

	/**
	 * Detaches the bitmap from the ImageView before recycling it, so the view never draws a
	 * recycled bitmap; a second call does nothing because bitmap is then null.
	 */
	public void recycle() {
		if (bitmap != null) {
			imageView.setImageBitmap(null);
			imageView.setBackgroundDrawable(null);
			bitmap.recycle();
			bitmap = null;
			isRecycled = true;
		}
	}

	public void setResource() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An IOException from opening or closing the stream skips both the cover fallback
				// and the message, so the view stays empty.
				try {
					InputStream in = HTTPTool.getStream(path
							+ page.getImage(), null, 0);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}
					
					// Fall back to the local cover image when the page image cannot be loaded
					if (bitmap == null) {
						bitmap = BitmapFactory
								.decodeFile(path + "picture/cover.jpg");
					}
					handler.obtainMessage(MSG_BITMAP, bitmap).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Starts true, so the first tap pauses playback and the next one resumes it.
	 */
	private boolean flag_playing = true;
	private boolean flag_moved = false;
	private float down, up;

	private void click() {
		if (flag_playing) {
			Player.newInstance().do_pause();
			flag_playing = false;
		} else {
			Player.newInstance().do_continue();
			flag_playing = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			flag_moved = false;
			down = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			flag_moved = true;
			break;
		case MotionEvent.ACTION_UP:
			up = event.getY();
			// Vertical swipe turns the page, otherwise toggle playback
			if (flag_moved) {
				// Screen y grows downward, so a finger that moves down more than 20 pixels goes to
				// the next page and one that moves up more than 20 goes to the previous page. For
				// example, down at 100 and up at 150 gives 50 and calls next, while up at 110
				// gives only 10 and counts as a tap.
				if (up - down > 20) {
					cx.next();
				} else if (down - up > 20) {
					cx.previous();
				} else {
					click();
				}

			} else {
				click();
			}
			break;
		default:
			break;

		}

		// The long-click listener set in init makes the view long-clickable, which lets the
		// superclass claim the gesture so the MOVE and UP events keep reaching this method.
		return super.onTouchEvent(event);
	}
}
