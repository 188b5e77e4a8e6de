/*
 * Shows one page image for the English screen, with tappable hot regions laid over it. The
 * constructor starts a background thread that downloads and decodes the image, then posts a
 * message to a Handler created on the constructing thread. On success the bitmap is shown and
 * faded in. One HotTextView per hot spot is then added, scaled from a 512 by 768 coordinate space
 * to the image view's size. Hot views call setCurrentHotTextView when tapped so only one shows its
 * translation, and recycle frees the bitmap.
 */
package com.norsario.scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsario.scanner.act.English;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.model.Hot;
import com.norsario.scanner.model.Point;
import com.norsario.scanner.net.HTTPTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EnPageView extends FrameLayout  {
	
	public static final int MSG_BITMAP = 0x01;
	public static final int MSG_EXCEPTION = 0x02;

	private English cx;
	private EnPage page;
	private ImageView imageView;
	private Bitmap bitmap;
	private ArrayList<Hot> hots;
	/**
	 * Cleared when a load starts and set by recycle, so callers can tell whether the page must be
	 * loaded again.
	 */
	private boolean isRecycled;
	
	public EnPageView(Context context, EnPage page) {
		super(context);
		cx = (English) context;
		this.page = page;
		init();
		loadImage();
	}

	private void init() {
		imageView = new ImageView(cx);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
	}

	public void loadImage() {
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				try {
					isRecycled = false;
					// The image path from the page is appended to a fixed host and fetched through
					// HTTPTool.
					InputStream in = HTTPTool.getStream("http://media.example" + page.getImage(), null,0);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed download or undecodable data leaves bitmap null and sends
				// MSG_EXCEPTION, which the handler ignores. bitmap is written on the worker thread
				// and read by the handler only after this message.
				if (null != bitmap) {
					handler.sendEmptyMessage(MSG_BITMAP);
				}else
					handler.sendEmptyMessage(MSG_EXCEPTION);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_BITMAP:
				imageView.setImageBitmap(bitmap);
				Animation anim = AnimationUtils.loadAnimation(cx, android.R.anim.fade_in);
				EnPageView.this.startAnimation(anim);
				addView();
				break;
			case MSG_EXCEPTION:

				break;
			}
		}
	};
	private float xScale;
	private float yScale;
	
	private HotTextView current;
	/**
	 * Ensures hot views are added only once per view, even if the image is loaded again after
	 * recycle.
	 */
	boolean flag_added = false;

	private void addView() {
		hots = page.getHots();
		if (null != hots) {
			if (!flag_added) 
			{
				flag_added = true;
				// Hot coordinates use a 512 by 768 grid, and dividing by these scales maps them to
				// view pixels. Example: an image view 1024 px wide gives xScale 0.5, so a start_x
				// of 100 becomes a 200 px left margin.
				xScale = (float) (512 / (double) imageView.getWidth());
				yScale = (float) (768 / (double) imageView.getHeight());
				
				// Adding in reverse makes the first hot the last child, so it draws on top where
				// regions overlap.
				for (int i = hots.size()-1; i >=0; i--) {
					Point pt = hots.get(i).getPoint();
					addView(hots.get(i), pt);
				}
			}
		}
	}
	
	
	public void setCurrentHotTextView(HotTextView current) {
		// Switching to another hot resets the old one's click count, so its next tap starts with
		// English again. The old translation is hidden even when the same hot is tapped again,
		// which happens before that hot's onClick can show it.
		if (null!=this.current) {
			if (this.current!=current) {
				this.current.clickCount=0;
			}
			this.current.showTextZh(View.GONE);
		}else {
			// Called only when no hot has been tapped yet on this page.
			cx.release();
		}
		this.current = current;
	}

	private void addView(Hot hot, Point pt) {
		HotTextView text = new HotTextView(cx);
		text.bind(EnPageView.this, hot);
		int leftMargin = (int) (pt.getStart_x() / xScale);
		int topMargin = (int) (pt.getStart_y() / yScale);
		int mWidth = (int) (pt.getWidth() / xScale);
		int mHeight = (int) (pt.getHeight() / yScale);
		
		text.setLayout(mWidth, mHeight, leftMargin, topMargin);
		addView(text);
	}

	
	public boolean isRecycled() {
		return isRecycled;
	}

	public void recycle() {
		if ( null != bitmap) {
			// The image view drops its references before recycle, so it never draws a recycled
			// bitmap.
			imageView.setImageBitmap(null);
			imageView.setBackgroundDrawable(null);
			bitmap.recycle();
			bitmap = null;
			isRecycled = true;
		}
	}
}
