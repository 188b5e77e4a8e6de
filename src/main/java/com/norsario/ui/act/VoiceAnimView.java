/*
 * Draws concentric rings that grow outward and then shrink back, as a voice-level animation. Each
 * onDraw paints as many rings as progress counts, centered on half the width. repeat then steps
 * progress and schedules the next frame, so the view keeps redrawing itself.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VoiceAnimView extends View {
    private static final int RADIO_DP = 48; // 圆半径默认值
    private static final int SPEED = 200; // 每隔多少毫秒扩散一次
    /**
     * 声音额最大级别
     */
    protected static final int MAX_LEVEL = 6;
    private Paint paint;
    private int color = Color.rgb(0, 102, 204); // 波纹颜色
    private int alpha = 235; // 波纹透明度
    private Context context;
    private int progress = 0;
    private boolean flag = true;

    public VoiceAnimView(Context context) {
        this(context, null);
    }

    public VoiceAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);

        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(Color.TRANSPARENT);
        int center = getWidth() / 2;
        int innerCircle = dip2px(context, RADIO_DP); // 按图片实际尺寸设置波纹大小
        int ringWidth = 5; // 波纹宽度
        int radio = innerCircle + 1 + 2;

        paint.setColor(color);
        // Example with an inner radius of 96 px and progress 3: the rings are drawn at radii 99,
        // 121 and 149. Each ring also drops alpha by 30 and thins the stroke by one pixel.
        for (int i = 0; i < progress; i++) {
            paint.setAlpha(alpha);
            paint.setStrokeWidth(ringWidth);
            canvas.drawCircle(center, center, radio, paint);
            radio += 6 * i + 22;
            alpha -= 30;
            ringWidth--;
        }
        repeat();
        super.onDraw(canvas);
    }

    private void repeat(){
        int time;
        // flag starts true, so the first frame at 0 flips it and progress climbs every 100 ms. At
        // 6 it flips again and falls every 200 ms back to 0. The alpha reset gives 235 at level 6
        // and 175 at level 0.
        if(progress % (MAX_LEVEL + 1) == MAX_LEVEL || progress == 0){
            flag = !flag;
        }
        if(flag){
            time = SPEED;
            progress--;
        } else {
            time = SPEED/2;
            progress ++;
        }
        alpha = 235 - 10 * (MAX_LEVEL - progress);
        postInvalidateDelayed(time);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; 48 dp at density 2 gives 96 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
