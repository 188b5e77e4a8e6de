package net.talmetra.listentrain.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.xueban.R;

/**
 * Head of the listening drills: a headphone that shakes while a question runs, the right and
 * wrong counts, and the seconds left. The timer ticks once a second; while a question runs
 * (startElement to endElement) each tick counts down and shows the seconds left in mTime, and at
 * 0 the question stops and the OnTimeOutListener is told. setPlayTime sets the seconds of the next
 * countdown; the display keeps the last value until the timer shows the new one, so the screens
 * read the seconds left of the question just answered.
 */
public class HeadView extends LinearLayout {
	public TextView mTime;
	private TextView mRightTV, mErrorTV;
	private ImageView mElement;
	private Animation mShake;
	private int mLeft;
	private boolean mStarted;
	private boolean mTimerOn;
	private OnTimeOutListener mOnTimeOutListener;

	public interface OnTimeOutListener {
		void OnTimeOut();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.parseColor("#16C1A2"));
		int pad = dp(4);
		setPadding(pad, pad, pad, pad);
		mElement = new ImageView(context);
		mElement.setImageResource(R.drawable.listen_toggle_start);
		addView(mElement, new LayoutParams(dp(32), dp(32)));
		mRightTV = label(context, "#FFFFFF");
		mErrorTV = label(context, "#FFE0E0");
		mTime = label(context, "#FFFF66");
		mTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		mShake = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mShake.setDuration(150);
		mShake.setRepeatMode(Animation.REVERSE);
		mShake.setRepeatCount(Animation.INFINITE);
	}

	private TextView label(Context context, String color) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.parseColor(color));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public void setRightCount(int count) {
		mRightTV.setText("对 " + count);
	}

	public void setErrorCount(int count) {
		mErrorTV.setText("错 " + count);
	}

	/** Seconds of the next countdown. */
	public void setPlayTime(int sec) {
		mLeft = sec;
	}

	public void setOnTimeOutListener(OnTimeOutListener listener) {
		mOnTimeOutListener = listener;
	}

	/** Starts the once-a-second timer (once) and shows the seconds left. */
	public void startTimer() {
		mTime.setText(String.valueOf(mLeft));
		if (!mTimerOn) {
			mTimerOn = true;
			postDelayed(mTick, 1000);
		}
	}

	/** A question runs: the headphone shakes and the countdown goes on. */
	public void startElement() {
		mStarted = true;
		mElement.startAnimation(mShake);
	}

	/** The question stops: the countdown holds. */
	public void endElement() {
		mStarted = false;
		mElement.clearAnimation();
	}

	public boolean isStarted() {
		return mStarted;
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mTimerOn) {
				return;
			}
			if (mStarted) {
				mLeft = Math.max(0, mLeft - 1);
				mTime.setText(String.valueOf(mLeft));
				if (mLeft == 0) {
					endElement();
					if (mOnTimeOutListener != null) {
						mOnTimeOutListener.OnTimeOut();
					}
				}
			}
			postDelayed(this, 1000);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		mTimerOn = false;
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}
}
