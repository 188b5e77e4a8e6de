package com.norsario.ui.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level meter shown while the voice widget records: seven bars, tallest in the middle, of which
 * updateProcess(level) lights the first level from the left.
 */
public class RecordAnimView extends View {
    private static final int MAX_LEVEL = 7;
    private static final int HEIGHT_DP = 48;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public RecordAnimView(Context context) {
        this(context, null);
    }

    public RecordAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Shows a recording volume of 0..7; values outside are taken as the nearest end.
     */
    public void updateProcess(int level) {
        int l = Math.max(0, Math.min(MAX_LEVEL, level));
        if (l != this.level) {
            this.level = l;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float slot = Math.min(w / (float) MAX_LEVEL, h / 2f);
        float barWidth = slot * 0.6f;
        float left = (w - slot * MAX_LEVEL) / 2f;
        for (int i = 0; i < MAX_LEVEL; i++) {
            // Bars grow towards the middle one, like a voice wave.
            int rank = MAX_LEVEL / 2 - Math.abs(i - MAX_LEVEL / 2);
            float barHeight = h * (0.4f + 0.6f * rank / (MAX_LEVEL / 2));
            float x = left + slot * i + (slot - barWidth) / 2;
            float top = (h - barHeight) / 2;
            paint.setColor(i < level ? Color.rgb(0, 102, 204) : Color.rgb(200, 200, 200));
            canvas.drawRect(x, top, x + barWidth, top + barHeight, paint);
        }
    }
}
