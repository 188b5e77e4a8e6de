// Stand-in for the lyric view of the library me.wcy.lrcview (the app uses a modified copy that no registry
// serves). Does the real work: loadLrc parses LRC text (LrcUtils), updateTime picks the line being sung, and
// the view draws that line highlighted in its middle with its neighbours above and below; the label shows
// while there are no lyrics. Tapping a line hands its time to the OnPlayClickListener (play from there).
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View {

    /** Told the time of a line the user tapped; returns true when playing goes on from there. */
    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    private static final int LINES_WHEN_WRAPPED = 7;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final int touchSlop;
    private List<LrcUtils.Entry> entries = new ArrayList<LrcUtils.Entry>();
    private int currentLine;
    private String label = "";
    private OnPlayClickListener onPlayClickListener;
    private float downX, downY;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        normalPaint.setTextSize(textSize);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize * 1.15f);
        currentPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        currentPaint.setTextAlign(Paint.Align.CENTER);
        lineHeight = textSize * 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the lyrics in LRC text, from the first line. */
    public void loadLrc(String lrcText) {
        entries = LrcUtils.parse(lrcText);
        currentLine = 0;
        invalidate();
    }

    /** The text shown while no lyrics are loaded. */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        onPlayClickListener = listener;
    }

    /** Moves to the line being sung at the play time (ms): the last line that starts at or before it. */
    public void updateTime(long time) {
        int line = findLine(time);
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    private int findLine(long time) {
        int low = 0;
        int high = entries.size() - 1;
        int found = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (entries.get(mid).time <= time) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (lineHeight * LINES_WHEN_WRAPPED) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (entries.isEmpty()) {
            drawLine(canvas, label, centerX, centerY, currentPaint);
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            float y = centerY + (i - currentLine) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            drawLine(canvas, entries.get(i).text, centerX, y, i == currentLine ? currentPaint : normalPaint);
        }
    }

    private void drawLine(Canvas canvas, String text, float x, float centerY, Paint paint) {
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        String shown = TextUtils.ellipsize(text, new android.text.TextPaint(paint),
                getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END).toString();
        canvas.drawText(shown, x, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.isEmpty() || onPlayClickListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int line = currentLine + Math.round((event.getY() - centerY) / lineHeight);
                    if (line >= 0 && line < entries.size()) {
                        long time = entries.get(line).time;
                        if (onPlayClickListener.onPlayClick(time)) {
                            updateTime(time);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
