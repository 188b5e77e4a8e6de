/*
 * Plays a song whose hash arrives as the "song" intent extra. The hash is posted to a remote
 * song-info endpoint, and an .mp3 address is pulled from the reply with a regex, or from its JSON
 * as SongContentBase when the regex fails. That address is handed to Player. Player callbacks fill
 * in the duration, elapsed time and seek bar maximum, while a runnable reposted every 300 ms
 * pushes the playback position into the LrcView and seek bar. The pause button, lyric taps and
 * seek bar all act on player.mediaPlayer directly. Completion returns result 11, and onDestroy
 * stops the player.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.ui.data.Player;
import com.norsario.ui.data.SongContent;
import com.norsario.ui.data.SongContentBase;
import com.norsario.xueban.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LrcPlayActivity extends BaseActivity implements Player.OnStateChangeListener {
    private static final String TAG = "LrcPlayActivity";
    private TextView progressTxt, progressLength,song_name;
    private LrcView lrcView;
    private SeekBar seekBar;
    private Player player;
    private TextView pause,title,currentContent,currentDescription;
    private int current=0;
    private MediaPlayer mediaPlayer=new MediaPlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player_layout);
        progressTxt = (TextView) findViewById(R.id.progress_txt);
        progressLength = (TextView) findViewById(R.id.progress_length);
        lrcView = (LrcView) findViewById(R.id.lrc_view);
        seekBar = (SeekBar) findViewById(R.id.progress);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        player = new Player(new SeekBar(this), this);
        pause = (TextView) findViewById(R.id.pause);
        song_name= (TextView)findViewById(R.id.song_name);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When playing, this pauses, shows the play icon and stops the polling loop;
                // otherwise it resumes, shows the pause icon and restarts the loop.
                if (player.mediaPlayer.isPlaying()) {
                    player.pause();
                    pause.setBackgroundResource(R.drawable.pla_05);
                    handler.removeCallbacks(runnable);
                } else {
                    player.start();
                    pause.setBackgroundResource(R.drawable.pla_03);
                    handler.post(runnable);
                }
            }
        });
        lrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                // The tapped lyric time is in milliseconds, the unit seekTo takes; if playback was
                // paused, it is resumed and the polling loop restarted.
                player.mediaPlayer.seekTo((int) time);
                if (!player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.start();
                    handler.post(runnable);
                }
                return true;
            }
        });
        String song=getIntent().getStringExtra("song");
        // With a missing or empty extra no request is made, and the screen stays idle.
        if (!TextUtils.isEmpty(song)) {
            startSong(song);
        }
        }

    private Handler handler = new Handler();
    /**
     * The position is in milliseconds, the same unit onReceivedDuration uses for the seek bar
     * maximum, so it maps straight onto the progress. The runnable reposts itself whether or not
     * playback is running; only removeCallbacks or an exception ends the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (player.mediaPlayer.isPlaying()) {
                    long time = player.mediaPlayer.getCurrentPosition();
                    lrcView.updateTime(time);
                    seekBar.setProgress((int) time);
                }
                handler.postDelayed(this, 300);//每周期执行间隔时间300毫秒
            } catch (Exception e) {
            }

        }
    };


    @Override
    public void onTimeChange(int time) {
        // Converts milliseconds to whole seconds before formatting: 83500 becomes 83, which
        // displays as "01:23".
        time = time / 1000;
        progressTxt.setText(convertTimeToText(time));
    }

    @Override
    public void onReceivedDuration(int time) {
        seekBar.setMax(time);
        progressLength.setText(convertTimeToText(time / 1000));
        // Receiving the duration is taken to mean playback has begun, so polling starts and the
        // pause icon is shown.
        handler.post(runnable);
        pause.setBackgroundResource(R.drawable.pla_03);
    }
    @Override
    public void onCompletion() {
        lrcView.updateTime(0);
        seekBar.setProgress(0);
        Intent intent = new Intent();

        // 11 tells the caller the song finished; the empty intent carries no extras.
        setResult(11, intent);
        finish();
    }

    /**
     * Formats seconds as mm:ss, zero-padding each part below 10. Minutes are not capped at 59, so
     * 3725 gives mm 62 and ss 5, which displays as "62:05".
     */
    private String convertTimeToText(int time) {
        int mm = time / 60;
        int ss = time % 60;
        String text;
        if (mm < 10) {
            text = "0" + mm + ":";
        } else {
            text = mm + ":";
        }
        if (ss < 10) {
            text = text + "0" + ss;
        } else {
            text = text + ss;
        }
        return text;
    }

    /**
     * Remembers the latest progress, including changes made by the polling runnable, since
     * fromUser is ignored. It seeks only when the finger lifts, so dragging does not seek on every
     * step.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            player.mediaPlayer.seekTo(progress);
            lrcView.updateTime(progress);
        }
    }

    AsyncHttpResponseHandler songPathHandler= new AsyncHttpResponseHandler(){
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // Only a 200 status with a non-empty body is parsed; in every case the super call at
            // the end still runs.
            if(statusCode==200){
                if(content!=null&&!"".equals(content)){
                    try {
                        Gson gson = new Gson();
                        SongContentBase base=gson.fromJson(content, new TypeToken<SongContentBase>() {}.getType());
                        System.out.println(content);
                        // Status 1 means the data is usable. Missing lyrics show the no-lyrics
                        // label instead of loading, and a missing URL or song name simply leaves
                        // that part unchanged.
                        if (base.getStatus()==1){
                            SongContent sc = base.getData();

                            if(sc!=null){
                                String url = sc.getPlay_url();

                                if (!TextUtils.isEmpty(url))
                                    player.playUrl(url);
                                if (!TextUtils.isEmpty(sc.getSong_name()))
                                    song_name.setText(sc.getSong_name());
                                if (!TextUtils.isEmpty(sc.getLyrics()))
                                lrcView.loadLrc(sc.getLyrics());
                                else
                                    lrcView.setLabel("暂无歌词(@_@)");
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {

        }
    };
    private void startSong(final String song) {
        String songUrl = "http://www.kugou.com/yy/index.php?r=play/getdata&hash="+song;

        // Posts the hash under "hash" with "cmd" set to "playInfo"; the reply is handled as text,
        // not through songPathHandler.
        RequestParams params = new RequestParams("http://m.kugou.com/app/i/getSongInfo.php");
        params.addBodyParameter("cmd", "playInfo");
        params.addBodyParameter("hash", song);
        Log.d(TAG, "startSong: "+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                // The lazy group captures everything after "url":" up to the first .mp3 followed
                // by a quote, and the dot before mp3 is unescaped, so it matches any character.
                // For example, "url":"x\/y.mp3" gives group "x\/y"; the path becomes "x\/y.mp3"
                // and, once the backslashes are stripped, "x/y.mp3".
                Pattern pattern = Pattern.compile("\"url\":\"(.*?).mp3\"");
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    String path = matcher.group(1) + ".mp3";
                    // An empty capture, as in "url":".mp3", shows a label instead of attempting
                    // playback.
                    if (TextUtils.isEmpty(matcher.group(1))) {
                        lrcView.setLabel("没有版权");
                    } else {
                        path = path.replace("\\", "");
                        player.playUrl(path);
                        // On this path no lyrics are fetched, so the no-lyrics label is shown
                        // alongside playback.
                        lrcView.setLabel("暂无歌词(@_@)");
                        Log.d(TAG, "onSuccess: path=" + path);
                    }
                }else{
                    // The label is set before the JSON fallback, so a parse that succeeds can
                    // still replace it with lyrics or the no-lyrics label, and can start playback.
                    lrcView.setLabel("没有版权");
                    try {
                        Gson gson = new Gson();
                        SongContentBase base=gson.fromJson(result, new TypeToken<SongContentBase>() {}.getType());
                        if (base.getStatus()==1){
                            SongContent sc = base.getData();

                            if(sc!=null){
                                String url = sc.getPlay_url();

                                if (!TextUtils.isEmpty(url))
                                    player.playUrl(url);
                                if (!TextUtils.isEmpty(sc.getSong_name()))
                                    song_name.setText(sc.getSong_name());
                                if (!TextUtils.isEmpty(sc.getLyrics()))
                                    lrcView.loadLrc(sc.getLyrics());
                                else
                                    lrcView.setLabel("暂无歌词(@_@)");
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or request errors show a load-failure label; nothing is retried.
                ex.printStackTrace();
                lrcView.setLabel("加载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    protected void onDestroy() {
        // The player is stopped before the local MediaPlayer is released and the superclass
        // teardown runs.
        if (player != null)
            player.stop();
        mediaPlayer.release();
        super.onDestroy();

    }

}
