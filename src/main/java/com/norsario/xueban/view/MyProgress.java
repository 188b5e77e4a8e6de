/*
 * Draws fifteen equal bars side by side, the first progress of them green and the rest grey;
 * setProgress stores a clamped count and requests a redraw, and onDraw paints from that count.
 */
package com.norsario.xueban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording volume meter: a row of MAX bars, the first "progress" of them lit.
 */
public class MyProgress extends View {

	private static final int MAX = 15;
	private int progress;
	private final Paint on = new Paint();
	private final Paint off = new Paint();

	public MyProgress(Context context) {
		this(context, null);
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		on.setColor(Color.rgb(0x4c, 0xaf, 0x50));
		off.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
	}

	/** Lights the first progress bars; values outside 0..15 are clamped. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is 12 dp in pixels, e.g. 24 px at density 2; resolveSize lets a smaller or
		// exact parent size win.
		int height = (int) (12 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = (float) getWidth() / MAX;
		// Each bar fills three quarters of its slot: width 300 gives step 20, gap 5, and bar 0
		// spans 2.5 to 17.5.
		float gap = step / 4;
		for (int i = 0; i < MAX; i++) {
			canvas.drawRect(i * step + gap / 2, 0, (i + 1) * step - gap / 2, getHeight(),
					i < progress ? on : off);
		}
	}
}
