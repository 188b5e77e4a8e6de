/*
 * Shows the pages of a unit or chapter in a ViewPager and plays each paragraph's voice file in
 * turn through the shared Player, moving on to the next page when the current page runs out of
 * paragraphs. The Player's completion callback drives this chain by advancing paragraph_index and
 * calling play() again, while onPageSelected resets the index for the new page. The screen also
 * records the user's voice to one fixed file and plays it back, with a background thread posting
 * progress to a main-thread Handler. flag_record tells onCompletion whether the sound that just
 * ended was the recording or narration.
 */
package cm.nate.ilesson;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Page;
import com.norsario.scanner.model.Paragraph;
import com.norsario.scanner.model.Unit;
import cm.nate.ilesson.utils.FileTool;
import cm.nate.ilesson.utils.Tools;
import cm.nate.ilesson.view.ZhPageImageView;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Recorder;

import com.talmetra.diandu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ChinesePlayer extends Activity implements MediaPlayer.OnCompletionListener,
ViewPager.OnPageChangeListener {

    /**
     * When non-null, pages and the title come from the unit; otherwise they come from chapter,
     * which must then be non-null.
     */
    private Unit unit;

    // 节点
    private Chapter chapter;

    // 语音默认100进度,用于语音播放进度计算
    private volatile int time = 100;

    // 语音时长
    private int length = 1;

    private ViewPager pager;

    private ArrayList<Page> pages;

    /**
     * Page views cached by pager position. instantiateItem reuses them unless destroyItem has
     * recycled them.
     */
    private HashMap<Integer, View> views;

    /**
     * Prefix joined to each paragraph's voice name and handed to every page view.
     */
    public String path;

    // 当前页下标
    private int current_page_index;

    /**
     * Index into paragraphs. It may reach paragraphs.size() to mark the end of the last page, or
     * drop to -1 so the next completion lands on 0.
     */
    private int paragraph_index;

    private TextView name;

    /**
     * Paragraphs of the currently selected page; onPageSelected replaces them.
     */
    private ArrayList<Paragraph> paragraphs;

    private ProgressBar play_progress;

    // 播放语音的底图
    private RelativeLayout reader_voice_icon_container;

    public static final int UPDATE_PROGRESS = 1;

    private View record_container;

    private ImageView record, stop, play, again, send,listen_pause;

    private Chronometer record_time;

    private String recorder_path;

    /**
     * True while the recording is being played back. It keeps the progress loop running and makes
     * further play taps do nothing.
     */
    private volatile boolean playing;

    /**
     * The most recently started progress thread. An older thread exits when it finds it is no
     * longer this one.
     */
    private volatile Thread progress_thread;

    /**
     * True while the Player is playing the recording rather than a paragraph, so onCompletion
     * resets the progress bar instead of advancing.
     */
    private boolean flag_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole reading session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.aact_pt_zh_player);
        Intent intent = getIntent();
        unit = (Unit) intent.getSerializableExtra("unit");
        chapter = (Chapter) intent.getSerializableExtra("chapter");
        path = intent.getStringExtra("path");
        views = new HashMap<Integer, View>();
        setupView();
    }

    private void setupView() {
        findViewById(R.id.reader_voice_play_title_image).setOnClickListener(
                click);
        findViewById(R.id.study_menu).setVisibility(View.GONE);
        findViewById(R.id.chapter_name).setOnClickListener(click);
        name = (TextView) findViewById(R.id.chapter_name);
        listen_pause = (ImageView) findViewById(R.id.listen_pause);
        listen_pause.setOnClickListener(click);
        pager = (ViewPager) findViewById(R.id.reader_voice_page);
        pager.setOnPageChangeListener(this);
        int id = getIntent().getIntExtra("id", -1);
        if (id == -1) {
            findViewById(R.id.study_menu).setVisibility(View.GONE);
        }

        // 判断是节点还是单元
        if (unit != null) {
            // A unit takes priority over a chapter when both extras are present.
            pages = unit.getPages();
            name.setText(unit.getName());
            findViewById(R.id.study_menu).setVisibility(View.GONE);
        } else {
            pages = chapter.getPages();
            name.setText(chapter.getTitle());
        }

        if (pages != null && !pages.isEmpty()) {
            // Loads the first page's paragraphs up front, so that the play() in onResume starts
            // narration on page 0 before any page is selected.
            paragraphs = pages.get(0).getParagraphs();
        }
        pager.setAdapter(new SPagerAdapter());

        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        // In landscape the pager height is 1.5 times the width; for example, w=1024 gives
        // 1024*768/512 = 1536 px. In portrait it is the screen height minus 50dp.
        if (w > h) {
            pager.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, w * 768 / 512));
        } else {
            pager.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, h - Tools.dip2px(this, 50.0F)));
        }

        record_time = (Chronometer) findViewById(R.id.record_time);
        play_progress = (ProgressBar) findViewById(R.id.reader_voice_play_progress);
        reader_voice_icon_container = (RelativeLayout) findViewById(R.id.reader_voice_icon_container);
        record_container = findViewById(R.id.reader_voice_record_container);
        record = (ImageView) findViewById(R.id.record);
        stop = (ImageView) findViewById(R.id.stop);
        play = (ImageView) findViewById(R.id.play);
        again = (ImageView) findViewById(R.id.again);
        send = (ImageView) findViewById(R.id.send);
        record.setOnClickListener(click);

        // The single recording file, overwritten by each new recording. If it already exists at
        // startup, play and send are enabled straight away.
        recorder_path = FileTool.getDir(this, "/.resource_not_delete")
                + "/recorder.mp3";

        // 已有录音时启用播放和收藏按钮
        File file = new File(recorder_path);
        if (file.exists()) {
            send.setImageResource(R.drawable.reader_voice_collection_alive);
            play.setImageResource(R.drawable.reader_voice_play_alive);
            send.setOnClickListener(click);
            play.setOnClickListener(click);
        }
    }

    private void install() {
    }

    /**
     * 开始录音,切换录音图片,底图尺寸变大
     */
    public void startRecord() {
        // Stops any narration so it does not run over the microphone input.
        Player.newInstance().finish();
        ViewGroup.LayoutParams lp = reader_voice_icon_container
                .getLayoutParams();
        // Widens the icon container to 300dp while recording; stopRecord shrinks it back to 260dp.
        lp.width = FileTool.dip2px(this, 300.0F);
        reader_voice_icon_container.setLayoutParams(lp);
        record_time.setVisibility(View.VISIBLE);
        // Resets the chronometer base to now, so the display counts from zero for each recording.
        record_time.setBase(SystemClock.elapsedRealtime());
        record_time.start();
        record.setImageResource(R.drawable.reader_voice_record_selected);
        record.setEnabled(false);
        recorder = Recorder.newInstance();
        recorder.start(recorder_path);
        setupRecorder();
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        ViewGroup.LayoutParams lp = reader_voice_icon_container
                .getLayoutParams();
        lp.width = FileTool.dip2px(this, 260.0F);
        reader_voice_icon_container.setLayoutParams(lp);
        // Marks stop as selected but leaves it enabled after the recorder is released.
        stop.setImageResource(R.drawable.reader_voice_stop_selected);
        stop.setEnabled(true);
        record_time.stop();
        record_time.setVisibility(View.GONE);
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * Null until the first recording starts. It is released on stop, on re-record and in onPause.
     */
    private Recorder recorder;

    /**
     * 准备过程
     */
    public void setupRecorder() {
        // Turns on the stop, play, again and send buttons once recording has begun.
        record_time.setVisibility(View.VISIBLE);
        record_time.start();
        stop.setImageResource(R.drawable.reader_voice_stop_alive);
        play.setImageResource(R.drawable.reader_voice_play_alive);
        again.setImageResource(R.drawable.reader_voice_again_alive);
        send.setImageResource(R.drawable.reader_voice_collection_alive);
        stop.setOnClickListener(click);
        play.setOnClickListener(click);
        again.setOnClickListener(click);
        send.setOnClickListener(click);
    }

    /**
     * 更新播放进度,在新线程中按固定间隔累加时间并发送进度
     */
    public void updateProgress() {
        // Estimates progress by adding 200 ms per tick rather than querying the Player. For
        // example, with length=5000 the first tick gives time=300 and p=1000*300/5000=60, and the
        // loop ends once time reaches 5000.
        progress_thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int delay = 200;
                while (playing && time < length) {
                    int p;
                    // Uses the same lock as the stop button and onCompletion, so a reset of
                    // playing and time cannot interleave with this update.
                    synchronized (ChinesePlayer.this) {
                        // Leaves the loop when playback was stopped or a newer thread has replaced
                        // this one, so two loops never advance time together.
                        if (!playing || progress_thread != Thread.currentThread()) {
                            break;
                        }
                        time = time + delay;
                        p = (int) (1000 * (1.0 * time / length));
                    }
                    // The message is handled on the thread that created hander, the main thread
                    // running the activity, so setProgress touches the view only there.
                    hander.obtainMessage(UPDATE_PROGRESS, p, 0).sendToTarget();
                    long l = delay;
                    try {
                        Thread.sleep(l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progress_thread.start();
    }

    /**
     * Applies progress values sent by the progress thread to play_progress.
     */
    private Handler hander = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_PROGRESS:
                play_progress.setProgress(msg.arg1);

            }
        }
    };

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reader_voice_play_title_image) {
                finish();
            } else if (v.getId() == R.id.listen_pause) {
                // Toggles the recording panel: it slides in and shows at once, or slides out and
                // hides only when the animation finishes.
                int visiable = record_container.getVisibility();
                if (View.GONE == visiable) {
                    record_container.setVisibility(View.VISIBLE);
                    listen_pause.setImageResource(R.drawable.reader_voice_record_icon_selected);
                    Animation anim1 = AnimationUtils.loadAnimation(ChinesePlayer.this, R.anim.right_to_center);
                    record_container.startAnimation(anim1);
                } else {
                    Animation anim1 = AnimationUtils.loadAnimation(ChinesePlayer.this, R.anim.center_to_right);
                    record_container.startAnimation(anim1);
                    // Hiding waits for onAnimationEnd; setting GONE at once would cut off the
                    // slide-out.
                    anim1.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            record_container.setVisibility(View.GONE);
                            listen_pause.setImageResource(R.drawable.reader_voice_record_icon);
                        }
                    });
                }
            } else if (v.getId() == R.id.record) {
                // Releases any earlier recorder before startRecord creates a new one on the same
                // file.
                if(recorder!=null){
                    recorder.release();
                }
                startRecord();
            } else if (v.getId() == R.id.stop) {
                // Clears playing and time under the lock so the progress thread leaves its loop at
                // its next check.
                synchronized (ChinesePlayer.this) {
                    playing = false;
                    time = 100;
                }
                // The Player is stopped only when it holds the recording, so narration keeps going
                // if stop is pressed during recording.
                if (flag_record) {
                    Player.newInstance().finish();
                    play_progress.setVisibility(View.GONE);
                }
                stop.setImageResource(R.drawable.reader_voice_stop_selected);
                stop.setEnabled(false);
                if (recorder != null) {
                    stopRecord();
                }
            } else if (v.getId() == R.id.play) {
                // Setting flag_record first makes the coming completion reset the progress bar
                // rather than advance paragraph_index.
                flag_record = true;
                stop.setImageResource(R.drawable.reader_voice_stop_selected);
                stop.setEnabled(false);
                if (recorder != null) {
                    stopRecord();
                }
                // A second tap during playback is ignored, so no extra progress thread starts.
                if (!playing) {
                    Player player = Player.newInstance();
                    player.registerListener(ChinesePlayer.this);
                    player.play(recorder_path);
                    // The duration is read only after play() has been given the file; the progress
                    // ratio is computed against it.
                    length = player.getDuration();
                    play_progress.setVisibility(View.VISIBLE);
                    // Sets playing and starts the thread under the lock, so the new thread's first
                    // check sees playing as true.
                    synchronized (ChinesePlayer.this) {
                        playing = true;
                        updateProgress();
                    }
                }
            } else if (v.getId() == R.id.again) {
                // Stops any playback progress, ends the current recording and starts a new one
                // over the same file.
                playing = false;
                stopRecord();
                startRecord();
            }

        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished recording resets progress state; a finished paragraph moves to the next
        // paragraph, which may turn the page.
        if (flag_record) {
            synchronized (this) {
                playing = false;
                time = 100;
            }
            play_progress.setVisibility(View.GONE);
        } else {
            paragraph_index++;
            play();
        }
    }

    class SPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recycles the page image when the page leaves the pager. The view stays in views, and
            // instantiateItem sees isRecycled and builds a new one.
            View v = views.get(position);
            container.removeView(v);
            ZhPageImageView image = (ZhPageImageView) v;
            if (!image.isRecycled()) {
                image.recycle();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZhPageImageView view = (ZhPageImageView) views.get(position);
            Page page = pages.get(position);
            if (view == null) {
                view = new ZhPageImageView(ChinesePlayer.this, path, page);
                view.setResource();
                views.put(position, view);
            }

            // A cached view whose image was recycled cannot be shown again, so it is replaced.
            if (view.isRecycled) {
                view = new ZhPageImageView(ChinesePlayer.this, path, page);
                view.setResource();
                views.put(position, view);
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        boolean need_play = true;
        // Swiping forward one page while the old page's last paragraph is still sounding skips the
        // immediate play. On auto-advance, play() has already set current_page_index to position,
        // so this test fails there.
        if (current_page_index + 1 == position) {
            if (Player.newInstance().isPlaying()) {
                if (pages.get(position - 1).getParagraphs().size() == paragraph_index + 1) {
                    need_play = false;
                }
            }
        }
        current_page_index = position;
        paragraph_index = 0;
        flag_record = false;
        if (pages != null && !pages.isEmpty()) {
            paragraphs = pages.get(position).getParagraphs();
            if (need_play) {
                play();
            } else {
                // Leaves the index at -1, so when the still-running audio completes, onCompletion
                // raises it to 0 and plays the new page's first paragraph.
                paragraph_index--;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the current paragraph after onPause stopped the Player.
        play();
    }

    /**
     * Advances one paragraph; past the page's end, play() turns the page.
     */
    public void next() {
        paragraph_index++;
        play();
    }

    public void previous() {
        // At the first paragraph it goes back a page, and onPageSelected then plays that page's
        // first paragraph.
        if (paragraph_index > 0) {
            paragraph_index--;
            play();
        } else if (current_page_index > 0) {
            pager.setCurrentItem(--current_page_index, true);
        }
    }

    private void play() {
        if (paragraphs != null && !paragraphs.isEmpty()) {
            // The index has run past this page's paragraphs.
            if (paragraphs.size() <= paragraph_index) {
                if (current_page_index < pages.size() - 1) {
                    // Pre-increments so that onPageSelected sees current_page_index equal to the
                    // new position and treats the move as an auto-advance.
                    pager.setCurrentItem(++current_page_index, true);
                } else {
                    // On the last page the index is clamped to size, so further next() calls stay
                    // at the end and play nothing.
                    paragraph_index = paragraphs.size();
                }
            } else {
                flag_record = false;
                Player player = Player.newInstance();
                player.registerListener(this);
                // Each paragraph's audio path is path followed by its voice name; completion comes
                // back through onCompletion.
                player.play(path + paragraphs.get(paragraph_index).getVoice());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the microphone and stops the Player when the activity leaves the foreground.
        if (recorder != null) {
            recorder.release();
        }
        Player.newInstance().finish();
    }

}
