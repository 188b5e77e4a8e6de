/*
 * Draws wrapped black text inside a LinearLayout, inset 20 pixels from the top and left, at a
 * fixed measured height.
 */
package com.talmetra.arena.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetailCustomView extends LinearLayout {

	private String mText;
	private int viewWidth;

	public DetailCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailCustomView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	public DetailCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		// LinearLayout skips onDraw by default; without this call the text would never render.
		setWillNotDraw(false);
		viewWidth = getWidth();
	}

	/**
	 * Does not request a redraw, so new text appears on the next draw pass.
	 */
	public void setText(String text) {
		this.mText = text;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width size from the spec in any mode and always reports a height of 1000
		// pixels, so the height does not follow the length of the text.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 1000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mText != null) {

			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(0xff, 0x00, 0x00, 0x00);
			textPaint.setTextSize(50);
			textPaint.setAntiAlias(true);
			// Wrap width is the view width minus 40, matching the 20 pixel shift plus a 20 pixel
			// right margin; a 1080 pixel view wraps at 1040. Line spacing is 1.5 times the font
			// height.
			StaticLayout layout = new StaticLayout(mText, textPaint,
					getWidth() - 40, Layout.Alignment.ALIGN_NORMAL, 1.5f, 0, true);
			// save and restore undo the translate so later drawing on this canvas keeps the
			// original origin.
			canvas.save();
			canvas.translate(20, 20);
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
