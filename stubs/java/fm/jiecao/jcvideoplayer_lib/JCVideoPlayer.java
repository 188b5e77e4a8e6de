// Stand-in for the video player view of the library fm.jiecao.jcvideoplayer_lib (the app uses a modified copy
// that no registry serves). A plain player over android.media.MediaPlayer drawing on a SurfaceView: setUp
// takes the URL, the start button plays, pauses and replays, the play progress goes to the subclass
// (onProgress), fullscreen turns the activity to FULLSCREEN_ORIENTATION, and one video plays at a time
// (releaseAllVideos stops it).
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Drives one MediaPlayer per view through the CURRENT_STATE_* values, and setState is the one
 * place that records the state, relabels the start button and starts or stops the progress poll. A
 * tap on the start button goes to play or pause; play resumes a paused player or calls prepare,
 * which first releases the player of the view held in the static current, makes this view current,
 * and prepares asynchronously until onPrepared starts playback. While the state is PLAYING, the
 * poll runs every 300 ms on the main looper and passes onProgress the position in percent: for
 * example, 45000 ms of 180000 ms gives 25. release, onError and releaseAllVideos free the player
 * and fall back to NORMAL or ERROR, and the surface callbacks attach or detach the display while a
 * player exists.
 */
public abstract class JCVideoPlayer extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
    public static final int CURRENT_STATE_ERROR = 5;

    /** The activity's orientation while a video is shown fullscreen. */
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    private static final int PROGRESS_INTERVAL = 300;
    private static JCVideoPlayer current;

    public TextView startButton;
    protected int currentState = CURRENT_STATE_NORMAL;
    protected int currentScreen = SCREEN_LAYOUT_NORMAL;
    protected String url;
    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private int orientationBeforeFullscreen = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    onProgress((int) (mediaPlayer.getCurrentPosition() * 100L / duration));
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        startButton = new TextView(context);
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(18);
        startButton.setPadding(24, 12, 24, 12);
        startButton.setBackgroundColor(0x99000000);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(CURRENT_STATE_NORMAL);
    }

    /** The video to play; objects[0], when given, is its title. */
    public void setUp(String url, int screen, Object... objects) {
        release();
        this.url = url;
        currentScreen = screen;
    }

    /** Told the play position in percent while the video plays. */
    protected abstract void onProgress(int percent);

    @Override
    public void onClick(View v) {
        if (v != startButton) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "没有视频地址", Toast.LENGTH_SHORT).show();
        } else if (currentState == CURRENT_STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    /** Plays from where it stands: resumes a paused video, starts (again) one that is not loaded or ended. */
    public void play() {
        if (currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
        } else if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            prepare();
        }
    }

    public void pause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    private void prepare() {
        if (current != null && current != this) {
            current.release();
        }
        release();
        current = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setState(CURRENT_STATE_PREPARING);
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        setState(CURRENT_STATE_ERROR);
        return true;
    }

    /** Stops the video and frees its player. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (current == this) {
            current = null;
        }
        setState(CURRENT_STATE_NORMAL);
    }

    protected void setState(int state) {
        currentState = state;
        handler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_PLAYING:
                startButton.setText("暂停");
                handler.postDelayed(progressTask, PROGRESS_INTERVAL);
                break;
            case CURRENT_STATE_PREPARING:
                startButton.setText("加载中");
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                startButton.setText("重播");
                break;
            case CURRENT_STATE_ERROR:
                startButton.setText("播放失败，重试");
                break;
            default:
                startButton.setText("播放");
                break;
        }
    }

    /** Shows the video over the whole screen in FULLSCREEN_ORIENTATION. */
    public void startWindowFullscreen() {
        Activity activity = getActivity();
        if (activity != null && currentScreen != SCREEN_WINDOW_FULLSCREEN) {
            orientationBeforeFullscreen = activity.getRequestedOrientation();
            activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
    }

    /** Back from fullscreen to the activity's own orientation and bars. */
    public void quitWindowFullscreen() {
        Activity activity = getActivity();
        if (activity != null && currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            activity.setRequestedOrientation(orientationBeforeFullscreen);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentScreen = SCREEN_LAYOUT_NORMAL;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Stops the video that plays, if any. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
