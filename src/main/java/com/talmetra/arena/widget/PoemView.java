/*
 * Draws the string grid returned by StrUtils.getFinalString as a table of cells. Even rows use a
 * smaller plain paint and odd rows a larger bold one, with each string centred horizontally in its
 * cell. Cell size is computed in onSizeChanged from the row and column counts that setText stores,
 * so setText reruns that step once the view has a width.
 */
package com.talmetra.arena.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.talmetra.arena.tools.StrUtils;

public class PoemView extends View {

	private static final int STARTX = 0;
	private static final int STARTY = 0;
	/**
	 * Static, so every PoemView shares the cell size computed by whichever view was sized last.
	 */
	private static float gridWidth, gridHeight;
	private String[][] paintText;// 绘制文字
	private int row, col;

	public void setText(String text) {
		paintText = StrUtils.getFinalString(text);
		if (paintText != null) {
			row = paintText.length;
			// The column count comes from the first row, so a non-null grid must have at least one
			// row.
			col = paintText[0].length;
		}
		// A view already laid out sizes its grid for the new text now and draws again.
		if (getWidth() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		invalidate();
	}

	public PoemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PoemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PoemView(Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cells are w/col wide. They are h/row tall only when rows outnumber columns; otherwise
		// they are square. Example: w 720 and col 8 give 90; with row 4 the height is 90, and with
		// row 10 and h 1000 it is 100.
		gridWidth = w / (col * 1.00f);
		if (row > col) {
			gridHeight = h / (row * 1.00f);
		} else {
			gridHeight = gridWidth;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (paintText != null) {

			Paint chinese = new Paint();
			chinese.setColor(Color.BLACK);
			chinese.setTextAlign(Paint.Align.CENTER);
			chinese.setTextSize(45);
			chinese.setTypeface(Typeface.DEFAULT_BOLD);
			
			Paint pinyin = new Paint();
			pinyin.setColor(Color.BLACK);
			pinyin.setTextAlign(Paint.Align.CENTER);
			pinyin.setTextSize(35);
			
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					float mLeft = STARTX + j * gridWidth;
					float mTop = STARTY + i * gridHeight;
					float mRight = mLeft + gridWidth;
					String str = paintText[i][j];
					
					if(i%2==0){//拼音
						// Even rows use the 35 pixel paint.
						FontMetrics fm2= pinyin.getFontMetrics(); 
						float fontHeight2 = fm2.bottom - fm2.top; 
						// The baseline sits half of the cell height plus the font height below the
						// cell top, truncated to an int by the shift. A cell of 90 and a font
						// height of 40 give 65.
						float textBaseY2 = (int)(gridHeight + fontHeight2)>>1;
						if (str != null){
							// x is the cell centre, truncated to an int, which matches the centre
							// text alignment. Null cells are skipped.
							canvas.drawText(str, (int)(mLeft+mRight)>>1, textBaseY2+mTop, pinyin);
						}
							
					}else{
						// Odd rows use the 45 pixel bold paint, with the same baseline rule based
						// on its own font height.
						FontMetrics fm= chinese.getFontMetrics(); 
						float fontHeight = fm.bottom - fm.top; 
						float textBaseY = (int)(gridHeight + fontHeight)>>1;
						
						if (str != null)
							canvas.drawText(str, (int)(mLeft+mRight)>>1, textBaseY+mTop, chinese);

					}
				}
			}

		}
	}

}
