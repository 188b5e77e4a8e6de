// Stand-in for the standard player of the library fm.jiecao.jcvideoplayer_lib, in the modified form the app
// uses (no registry serves it): the plain player of JCVideoPlayer with a top bar (back, title, close), a
// progress bar and the member check: a viewer who is not a member sees the first FREE_PERCENT of a video;
// from there each progress step asks the OnNeedVipListener (the screen pauses and offers membership), or,
// with no listener, the player pauses itself.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** Told the play progress (percent) when a viewer who is not a member reaches the end of the free part. */
    public interface OnNeedVipListener {
        void needVip(int playProgress);
    }

    /** How much of a video (percent) a viewer who is not a member may see. */
    public static final int FREE_PERCENT = 20;

    public TextView backButton;
    public TextView titleTextView;
    public TextView rigthClose;
    public ProgressBar bottomProgressBar;
    private boolean isMember;
    private OnNeedVipListener onNeedVipListener;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x66000000);
        backButton = barText(context, "返回");
        titleTextView = barText(context, "");
        rigthClose = barText(context, "关闭");
        top.addView(backButton);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(rigthClose);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setMax(100);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        backButton.setOnClickListener(this);
        rigthClose.setOnClickListener(this);
    }

    private static TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setSingleLine(true);
        view.setPadding(16, 12, 16, 12);
        return view;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        bottomProgressBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            quitWindowFullscreen();
        } else if (v == rigthClose) {
            release();
        } else {
            super.onClick(v);
        }
    }

    public void setIsMember(boolean isMember) {
        this.isMember = isMember;
    }

    public void setOnNeedVipListener(OnNeedVipListener listener) {
        onNeedVipListener = listener;
    }

    @Override
    protected void onProgress(int percent) {
        bottomProgressBar.setProgress(percent);
        if (!isMember && percent >= FREE_PERCENT) {
            if (onNeedVipListener != null) {
                onNeedVipListener.needVip(percent);
            } else {
                pause();
            }
        }
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        super.onCompletion(mp);
        bottomProgressBar.setProgress(100);
    }
}
