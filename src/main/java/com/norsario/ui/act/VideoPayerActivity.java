/*
 * Plays one video named in the launching intent and holds back non-free playback behind a
 * membership check. onCreate reads the stored login phone and member flag, sets up the player with
 * the intent's url and starts it, and for free videos treats the viewer as a member and enters
 * fullscreen. For non-members, checkVip posts the phone to a server and parses the JSON reply with
 * Gson; an unexpired end time leads to verifyMember, otherwise notMember opens the pay screen. The
 * player's needVip callback pauses playback and shows a pay dialog, whose register, login or pay
 * screens report back through onActivityResult.
 */
package com.norsario.ui.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.ui.data.VipDateBase;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoPayerActivity extends BaseActivity {

    private static final String TAG = "VideoPayerActivity";
    private JCVideoPlayerStandard mPlayer;
    /**
     * Screen height in pixels, read once in onCreate; setLayoutParam gives the player 40% of it in
     * portrait.
     */
    private int height;
    private TextView titleTextView;
    /**
     * Starts from the stored "ismember" flag, is forced true for free videos, and is changed by
     * verifyMember and notMember; the player gets each new value through setIsMember.
     */
    private boolean isMember;
    /**
     * Pay dialog, built on the first showPayDialog call and reused after that.
     */
    private AlertDialog dialog;
    /**
     * Read again in checkVip, so a login made through LoginActivity is used by the next query and
     * by the pay dialog's right button.
     */
    private String loginPhone;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        loginPhone = mSharedPreferences.getString("login_phone", "");
        isMember = mSharedPreferences.getBoolean("ismember", false);
        height = ScreenUtils.getScreenHeight(this);
        mPlayer = (JCVideoPlayerStandard) findViewById(R.id.videocontroller);
        // A static field shared by every player, so it is set before setUp; free videos replace it
        // with portrait just below.
        JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        String url = getIntent().getStringExtra("url");
        String videoName = getIntent().getStringExtra("videoName");
        boolean free = getIntent().getBooleanExtra("free", false);
        if (free) {
            isMember = true;
            JCVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mPlayer.setUp(url, JCVideoPlayerStandard.FULLSCREEN_ORIENTATION, "");
        } else {
            mPlayer.setUp(url, 0, "");
        }
        // Playback is started by clicking the player's own start button, so it takes the same path
        // as a user's tap; for free videos fullscreen is entered after that start.
        mPlayer.startButton.performClick();
        if(free){
            mPlayer.startWindowFullscreen();
        }
        titleTextView = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(videoName)) {
            titleTextView.setText(videoName);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPayerActivity.this.finish();
            }
        });
        mPlayer.rigthClose.setVisibility(View.GONE);
        mPlayer.backButton.setVisibility(View.GONE);
        mPlayer.setIsMember(isMember);
        setLayoutParam(true);
        mPlayer.setOnNeedVipListener(onNeedVipListener);
        // Free videos never reach this, because isMember was forced true above.
        if (!isMember) {
            checkVip();
        }
    }

    /**
     * Skips while the dialog is showing. The progress field keeps the last value that opened the
     * dialog, so repeated callbacks at one value open it once. Example: calls with 30, 30, then 45
     * show it at 30 and 45. Since progress starts at 0, a first call with 0 shows nothing.
     */
    private JCVideoPlayerStandard.OnNeedVipListener onNeedVipListener = new JCVideoPlayerStandard.OnNeedVipListener() {
        @Override
        public void needVip(int playProgress) {
            if (dialog == null || !dialog.isShowing()) {
                if (progress != playProgress) {
                    showPayDialog();
                    mPlayer.pause();
                    progress = playProgress;
                }
            }
        }
    };
    private int progress;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; the dialog is dismissed before finish, and the
        // default back handling still runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every button starts its screen with request code 0, so all results come back to
     * onActivityResult. The right button sends users with no stored phone to LoginActivity and the
     * others to PayActivity.
     */
    private void showPayDialog() {
        if (dialog == null) {
            View view = getLayoutInflater().inflate(R.layout.practice_dialog, null);

            dialog = new AlertDialog.Builder(this).setView(view).create();
            view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(VideoPayerActivity.this, RegisterActivity.class), 0);
                }
            });
            view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(loginPhone)) {
                        startActivityForResult(new Intent(VideoPayerActivity.this, LoginActivity.class), 0);
                    } else {
                        startActivityForResult(new Intent(VideoPayerActivity.this, PayActivity.class), 0);
                    }
                }
            });
        }
        // The show is posted one second later through the title view's handler, not called at
        // once.
        titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait brings back the 40%-height layout and landscape fills the parent; any other
        // orientation keeps the current layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setLayoutParam(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutParam(false);
        }
    }

    /**
     * Example: with a screen height of 2000 px, portrait gives a height of 800 px and landscape
     * gives MATCH_PARENT in both directions. Either way the player is anchored below top_view.
     */
    private void setLayoutParam(boolean por) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.MATCH_PARENT;
        if (por) {
            h = (int) (height * 0.4);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.top_view);
        mPlayer.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Result 11 grants membership at once, result 13 asks the
        // server again, and every other result is ignored.
        if (resultCode == 11) {
            verifyMember();
        } else if (resultCode == 13) {
            checkVip();
        }
    }

    /**
     * Changes only the in-memory flag and the player, not the stored preference. The dialog is
     * dismissed only if it was ever built, and then playback resumes.
     */
    private void verifyMember() {
        isMember = true;
        mPlayer.setIsMember(true);
        if (dialog != null) {
            dialog.dismiss();
        }
        mPlayer.play();
    }

    /**
     * Opens PayActivity directly, without the pay dialog.
     */
    private void notMember() {
        isMember = false;
        mPlayer.setIsMember(false);
        startActivityForResult(new Intent(this, PayActivity.class), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static call, so it stops and releases every player, not only this activity's player.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Managed dialog 1 covers the request, and onFinished removes it whatever the outcome.
     */
    private void checkVip() {
        loginPhone = mSharedPreferences.getString("login_phone", "");
        RequestParams params = new RequestParams("http://api.video-service.example:8080/location/suser");
        params.addBodyParameter("action", "vip");
        params.addBodyParameter("a", loginPhone);
        Log.d(TAG, "loadBook: url=" + params.toString());
        showDialog(1, null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // A bad JSON body or a null data object is caught here and leaves membership as it
                // was.
                try {
                    VipDateBase vipDateBase = new Gson().fromJson(result, VipDateBase.class);
                    // Only code 0 is acted on. end is compared with the current epoch
                    // milliseconds. Example: end one minute ahead gives verifyMember, and end one
                    // minute past gives notMember.
                    if (vipDateBase.getCode() == 0) {
                        if (vipDateBase.getData().getEnd() > System.currentTimeMillis()) {
                            verifyMember();
                        } else {
                            notMember();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation change no state; onFinished still removes the
            // dialog.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                removeDialog(1);
            }
        });
    }
}
