/*
 * Plays one illustrated audio item fetched from a servlet: loadData issues the request, the
 * handler parses a JSON ListBack of Ext365, and loadSucess shows the first item's image, title and
 * text before startPlay streams its voice through Player. Player reports back through the
 * OnStateChangeListener callbacks, which update the elapsed and total time labels and restart the
 * same item when it completes. The index and current fields carry the item number between the
 * response and the next request, and destroyed stops playback from starting once the activity is
 * gone.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.Ext365;
import com.norsario.ui.data.ListBack;
import com.norsario.ui.data.Player;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class ActExt365 extends Activity implements Player.OnStateChangeListener {

    /**
     * Created lazily on the first startPlay and reused afterwards; it stays null until an item has
     * loaded.
     */
    private Player player;
    private ImageView pause, image;
    private TextView progressTxt, progressLength, content, title;
    private SeekBar seekBar;
    private Ext365 ext;
    /**
     * index is the number of the last loaded item; a non-zero current is sent as the requested
     * item, and 0 means no index is sent.
     */
    private int index = 0, current = 0;
    private boolean destroyed = false;
    private final String URL = "http://api.studyapp.example:8080/data-manager/Ext365Servlet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while audio plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(com.norsario.xueban.R.layout.act_ext365);
        setupViews();
        loadData();
    }

    private void setupViews() {
        findViewById(R.id.content_back).setOnClickListener(clicked);
        image = (ImageView) findViewById(com.talmetra.game.R.id.image);
        title = (TextView) findViewById(com.norsario.xueban.R.id.content_title);
        content = (TextView) findViewById(com.talmetra.game.R.id.content);
        String tt = getIntent().getStringExtra("type_title");
        if (!TextUtils.isEmpty(tt))
            this.title.setText(tt);
        progressTxt = (TextView) findViewById(com.norsario.xueban.R.id.progress_txt);
        progressLength = (TextView) findViewById(com.norsario.xueban.R.id.progress_length);
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        findViewById(com.norsario.xueban.R.id.pre).setOnClickListener(clicked);
        pause = (ImageView) findViewById(com.norsario.xueban.R.id.pause);
        pause.setOnClickListener(clicked);
        findViewById(com.norsario.xueban.R.id.next).setOnClickListener(clicked);
    }

    View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The pause button does nothing before the first item has loaded. The next button
            // draws a number through Tools.random bounded by 1 and index − 1 and requests that
            // item.
            switch (v.getId()) {
                case com.norsario.xueban.R.id.pause:
                    if (player == null)
                        break;
                    if (player.mediaPlayer.isPlaying()) {
                        player.pause();
                        pause.setImageResource(com.norsario.xueban.R.drawable.gx_player_btn_start);
                    } else {
                        player.start();
                        pause.setImageResource(com.norsario.xueban.R.drawable.gx_player_pause_alive);
                    }
                    break;
                case com.norsario.xueban.R.id.next:
                    current = Tools.random(1, index - 1);
                    loadData();
                    break;
                case R.id.content_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Responses or completions that arrive after onDestroy are dropped here. Resetting current to
     * 0 means a later loadData sends no index unless next picks a new one first.
     */
    private void startPlay() {
        if (destroyed)
            return;
        current = 0;
        seekBar.setProgress(0);
        if (player == null)
            player = new Player(seekBar, this);
        // playUrl runs off the UI thread; the media host is prefixed to the item's relative voice
        // path.
        new Thread(new Runnable() {

            @Override
            public void run() {
                player.playUrl("http://media.studyapp.example" + ext.getVoice());
            }
        }).start();
    }

    /**
     * With current 0 the request carries no parameters.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        if (current != 0)
            params.put("index", "" + current);
        BaseHttp.client().get(URL, params, handler);
    }

    /**
     * Only the first element of a non-empty list is used, and its index becomes the upper bound
     * for the next random pick.
     */
    private void loadSucess(ArrayList<Ext365> datas) {
        if (datas != null && !datas.isEmpty()) {
            Ext365 ext = datas.get(0);
            index = ext.getIndex();
            current = index;
            this.ext = ext;
            ImageLoader.getInstance().displayImage(
                    "http://media.studyapp.example" + ext.getImage(), image);
            // Enumeration commas in the title are shown as spaces, and four leading spaces indent
            // the body text.
            String t = ext.getTitle().replace("、", " ");
            title.setText(t);
            content.setText("    " + ext.getContent());
            startPlay();
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int paramInt, Header[] headers, String content) {
            // Data is loaded only for HTTP 200 with errorCode 0; anything else leaves the screen
            // unchanged without a message, and only onFailure shows a toast.
            if (paramInt == 200 && content != null) {
                Gson gson = new Gson();
                ListBack<Ext365> back = gson.fromJson(content,
                        new TypeToken<ListBack<Ext365>>() {
                        }.getType());
                if (back != null) {
                    int code = back.getErrorCode();
                    if (code == 0) {
                        ArrayList<Ext365> datas = back.getDatas();
                        loadSucess(datas);
                    }
                }
            }
            super.onSuccess(paramInt, headers, content);
        }

        @Override
        public void onFailure(Throwable paramThrowable) {
            Tools.showToastShort(ActExt365.this, "加载失败！");
            super.onFailure(paramThrowable);
        }
    };

    /**
     * Player reports milliseconds, which are converted to whole seconds before formatting.
     */
    @Override
    public void onTimeChange(int time) {
        time = time / 1000;
        String localTime = convertTimeToText(time);
        progressTxt.setText(localTime);
    }

    /**
     * Formats seconds as zero-padded minutes and seconds with no hour field: 125 gives "02:05",
     * and 3725 gives "62:05".
     */
    private String convertTimeToText(int time) {
        int mm = time / 60;
        int ss = time % 60;
        String localTime = "";
        if (mm < 10) {
            localTime = localTime + "0" + mm + ":";
        } else {
            localTime = localTime + mm + ":";
        }
        if (ss < 10) {
            localTime = localTime + "0" + ss;
        } else {
            localTime = localTime + ss;
        }
        return localTime;
    }

    @Override
    public void onReceivedDuration(int time) {
        String localTime = convertTimeToText(time / 1000);
        progressLength.setText(localTime);
    }

    /**
     * Converts bar positions to milliseconds and seeks only when the drag ends. For example,
     * progress 50 of max 100 on a 200000 ms track stores 100000.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // fromUser is not checked, so changes made in code, such as setProgress(0), also
            // overwrite the stored target.
            if (player != null && player.mediaPlayer != null)
                this.progress = progress * player.mediaPlayer.getDuration()
                        / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null)
                player.mediaPlayer.seekTo(progress);
        }
    }


    /**
     * When the audio finishes, the same item plays again from the start.
     */
    @Override
    public void onCompletion() {
        seekBar.setProgress(0);
        startPlay();
    }


    @Override
    protected void onDestroy() {
        // Set before stopping so any callback still in flight sees the activity as gone.
        destroyed = true;
        if (player != null) {
            player.stop();
        }
        super.onDestroy();
    }

}
