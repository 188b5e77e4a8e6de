/*
 * Grid adapter for the pair-matching game. It shows the shared word list as tiles coloured by each
 * word's slot while memorising, and as blank cards while guessing. Per-position flags in mMap mark
 * which tiles are turned up. Touches during guessing flip a tile and collect two positions, then
 * compare their words. The result is sent to the activity's Handler as SELECT_RIGHT, SELECT_ERROR
 * or SELECT_COMPLETE, and guessing is switched off until the activity turns it back on.
 */
package net.talmetra.wordlearn;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastMemoryAdapter extends BaseAdapter {

	/**
	 * Message codes the owning activity's handler switches on.
	 */
	public static final int SELECT_RIGHT = 0;

	public static final int SELECT_ERROR = 1;

	public static final int SELECT_COMPLETE = 2;

	/**
	 * True means tiles are drawn face down and touches are accepted. The adapter clears it after
	 * each pair, and the activity sets it again.
	 */
	public boolean guess = false;

	public boolean startgame = false;

	private Context mContext;

	/**
	 * Positions touched in the current attempt; cleared once it reaches two.
	 */
	private List<Integer> mSelect;

	/**
	 * Number of tiles matched this round; equal to the list size means the round is solved.
	 */
	private int mComleteCount;

	private Map<String, Integer> mColors;

	private List<String> mTrainWords;

	private Handler mHandler;

	/**
	 * Six colour backgrounds, indexed by mColors, so a round may hold at most six distinct words.
	 */
	private int[] mItemBG = { R.drawable.fastmemory_item_bg,
			R.drawable.fastmemory_item_bg1, R.drawable.fastmemory_item_bg2,
			R.drawable.fastmemory_item_bg3, R.drawable.fastmemory_item_bg4,
			R.drawable.fastmemory_item_bg5 };

	/**
	 * Position to flag: 1 means turned up, 0 means hidden. Every position must be present, because
	 * a missing entry unboxes null and throws in getView.
	 */
	private Map<Integer, Integer> mMap;

	private ScaleAnimation animation1, animation2;

	public FastMemoryAdapter(Context context, Map<String, Integer> colors,
			List<String> train, Handler handler) {
		super();
		this.mContext = context;
		this.mColors = colors;
		this.mTrainWords = train;
		this.mHandler = handler;
		mMap = new HashMap<Integer, Integer>();
		mSelect = new ArrayList<Integer>();

		// Together the two animations make a flip: shrink to zero width around the centre, then
		// grow back.
		animation1 = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 水平方向从1倍缩小到0
		animation1.setDuration(100);
		animation2 = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 水平方向从0放大到1倍
		animation2.setDuration(100);
	}

	/**
	 * Must be called whenever the word list changes and before the grid redraws.
	 */
	public void initFlags() {
		mComleteCount = 0;
		mMap.clear();
		for (int i = 0; i < mTrainWords.size(); i++) {
			mMap.put(i, 0);
		}
	}

	@Override
	public int getCount() {
		return mTrainWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mTrainWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fastmemory_grid_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.fastmemory_item_tv);
			holder.layout = convertView.findViewById(R.id.fastmemory_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String text = mTrainWords.get(position);
		holder.textView.setText(text);
		final TextView tv = holder.textView;
		final View layout = holder.layout;
		// Guessing hides the word behind the normal card face.
		if (guess) {
			holder.textView.setText("");
			holder.textView.setBackgroundResource(R.drawable.fastmemory_normal);
			holder.layout.setBackgroundResource(R.drawable.fastmemory_item_bg_defualt);
		} else {
			holder.textView.setBackgroundColor(0);
			holder.layout.setBackgroundResource(mItemBG[mColors
			                                                	.get(text)]);
		}
		// Tiles already turned up stay visible and coloured even while guessing.
		if (1 == mMap.get(position)) {
			holder.textView.setText(text);
			holder.textView.setBackgroundColor(0);
			holder.layout.setBackgroundResource(mItemBG[mColors
			                                                	.get(text)]);
		}
		holder.textView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are consumed only while guessing and on hidden tiles; otherwise false
				// lets the event pass through.
				if (guess && 1 != mMap.get(position)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mMap.get(position) == 0) {
							tv.setBackgroundResource(R.drawable.fastmemory_click);
							tv.setText("");
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						tv.setBackgroundResource(R.drawable.fastmemory_normal);
						break;
					case MotionEvent.ACTION_UP:
						// Flips the tile to show its word and records it as one half of the
						// attempt.
						turnBack(layout, tv, text);
						mSelect.add(position);
						mMap.put(position, 1);
						if (2 == mSelect.size()) {
							int prePos = mSelect.get(0);
							int curPos = mSelect.get(1);
							// Each word appears at exactly two positions, so equal strings mean a
							// real pair.
							if (mTrainWords.get(prePos).equals(
									mTrainWords.get(curPos))) {
								// Example: 6 words make 12 tiles; the sixth matching pair brings
								// the count to 12 and sends COMPLETE instead of RIGHT.
								mComleteCount += 2;
								if (mComleteCount == mTrainWords.size()) {
									mHandler.sendEmptyMessage(SELECT_COMPLETE);
								} else {
									mHandler.sendEmptyMessage(SELECT_RIGHT);
								}
								mMap.put(prePos, 1);
								mMap.put(curPos, 1);
							} else {
								mHandler.sendEmptyMessage(SELECT_ERROR);
								// Both tiles go back to hidden; they are redrawn face down when
								// the activity's delayed refresh runs.
								mMap.put(prePos, 0);
								mMap.put(curPos, 0);
							}
							// Blocks further picks until the activity handles the message.
							guess = false;
							mSelect.clear();
						}
						break;
					}
					return true;
				} else {
					return false;
				}
			}
		});
		return convertView;
	}

	/**
	 * animation1 is shared, so each call replaces its listener. When the shrink ends, the colour
	 * and word are set and the grow animation shows them.
	 */
	private void turnBack(final View layout, final TextView tv, final String text) {
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onAnimationEnd(Animation animation) {
				tv.setBackgroundColor(0);
				layout.setBackgroundResource(mItemBG[mColors
						.get(text)]);
				tv.setText(text);
				layout.startAnimation(animation2);
			}
		});
		layout.startAnimation(animation1);
	}

	/**
	 * Shrinks the tile and clears its text when the shrink ends; no grow animation follows.
	 */
	private void turnFront(final View layout, final TextView tv, final String text) {
		animation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onAnimationEnd(Animation animation) {
				tv.setText("");
			}
		});
		layout.startAnimation(animation1);

	}

	/**
	 * Caches the tile's views on the recycled convertView.
	 */
	class ViewHolder {
		private TextView textView;
		private View layout;
	}
}
