package cm.nate.ilesson.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.nate.ilesson.ChinesePlayer;

import com.norsario.scanner.model.Page;
import com.norsario.scanner.utils.Player;

import java.io.File;

/**
 * One page picture of a downloaded Chinese book (the book folder plus page.getImage()), read off the
 * main thread and faded in. A tap pauses or resumes the voice; a vertical swipe of more than 20 px
 * goes to the next (down) or previous (up) paragraph of the player.
 */
public class ZhPageImageView extends FrameLayout {

	public static final int MSG_BITMAP = 1;

	public boolean isRecycled;

	private ImageView imageView;
	private Bitmap bitmap;
	private String file;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_BITMAP && !isRecycled) {
				bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			}
		}
	};

	public ZhPageImageView(Context context, String path, Page page) {
		this(context, new File(path, page.getImage()).getPath());
	}

	protected ZhPageImageView(Context context, String file) {
		super(context);
		this.file = file;
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView);
		// Clickable, so that the whole gesture (down, move, up) comes to onTouchEvent.
		setClickable(true);
	}

	public void setResource() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(MSG_BITMAP, BitmapFactory.decodeFile(file)).sendToTarget();
			}
		}).start();
	}

	public boolean isRecycled() {
		return isRecycled;
	}

	public void recycle() {
		imageView.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		isRecycled = true;
	}

	protected void next() {
		((ChinesePlayer) getContext()).next();
	}

	protected void previous() {
		((ChinesePlayer) getContext()).previous();
	}

	/** Starts true, so the first tap pauses. */
	private boolean flag_playing = true;
	private boolean flag_moved;
	private float down;

	private void click() {
		if (flag_playing) {
			Player.newInstance().do_pause();
		} else {
			Player.newInstance().do_continue();
		}
		flag_playing = !flag_playing;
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
			float up = event.getY();
			if (flag_moved && up - down > 20) {
				next();
			} else if (flag_moved && down - up > 20) {
				previous();
			} else {
				click();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
