/*
 * Runs a voice-driven screen in which the IfeyVoiceWidget listens and hands recognized text first
 * to KeyWordUtils and otherwise to handlerMessage, which maps keywords to an online audio clip.
 * Before a clip plays, the widget is stopped, and the player's finish listener starts it again, so
 * listening and playback alternate. The flag field tracks whether the widget's key-event receiver
 * is registered, which keeps registration paired across onCreate, onPause and onResume.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.Random;

public class Manager extends BaseActivity {
    private IfeyVoiceWidget ifeyBtn;
    private XuebanPlayer mPlayer;
    /**
     * Read from the Main.VOICECMD intent extra; when true, the screen opens by playing a clip
     * instead of listening.
     */
    private boolean voiceCmd;

    /**
     * True while the key-event receiver is registered, so onPause unregisters only once and
     * onResume registers only when it is not already registered.
     */
    boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manager);

        mPlayer = new XuebanPlayer(this);
        findViewById(R.id.xueban_btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Restarts listening after every playback, whatever the tag or result, which closes the
        // listen-then-play loop.
        mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
            @Override
            public void onFinish(int tag, boolean res) {
                Manager.this.ifeyBtn.start();
            }

            @Override
            public void onStartOnlineVoice() {
            }
        });

        TextView tv = (TextView) findViewById(R.id.xueban_classify_tittle);
        String title = getIntent().getStringExtra("type_title");
        // A missing or empty extra keeps the title from the layout.
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        }

        ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
        // Installs the message listener before the first start call below.
        initIfey();
        Intent intent = getIntent();
        voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
        // When launched by a voice command, item 15 plays first, and listening begins from the
        // finish listener once it ends.
        if (voiceCmd) {
            mPlayer.playItem(15, voiceCmd);
        } else {
            ifeyBtn.start();
        }
        ifeyBtn.registerKeyEventReceiver();
        flag = true;
        ifeyBtn.setClassType(this.getClass().getName());
    }

    public void onPause() {
        if (flag) {
            flag = false;
            ifeyBtn.unregist();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the current one each time it returns to the foreground.
        IfeyVoiceWidget.CURRENT_CLASS = this.getClass().getName();
        if (!flag) {
            ifeyBtn.registerKeyEventReceiver();
            flag = true;
        }
    }

    private void initIfey() {
        ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
            @Override
            public void onReceiverMessage(String s) {
                // KeyWordUtils gets the first chance; true means it handled the text, so local
                // matching is skipped and otherModel is set.
                boolean b = KeyWordUtils.handlerKeyWord(Manager.this, s);
                if (!b) {
                    handlerMessage(s);
                } else {
                    otherModel = true;
                }
            }

            @Override
            public void onStateChanged(boolean b) {
                // Stops any playing clip whenever the widget reports a true state.
                if (b) {
                    mPlayer.stop();
                }
            }
        }, null, false);
    }

    // Plays a reply clip matching the recognized keyword, otherwise listens again
    private void handlerMessage(String s) {

        // Branches are tried in order by substring, and the first match wins; text that matches
        // none restarts listening so recognition keeps going.
        if (s.contains("起床") || s.contains("叫醒")) {

            playCMD(getRandom("jiaoqichuang"));
        } else if (s.contains("吃饭") || s.contains("挑食")) {

            playCMD(getRandom("jiaochifan"));
        } else if (s.contains("洗澡") || s.contains("冲凉")) {

            playCMD(getRandom("jiaoxizhao"));
        } else if (s.contains("吃药")) {

            playCMD(getRandom("jiaochiyao"));
        } else if (s.contains("打针") || s.contains("吊针")
                || s.contains("打疫苗") || s.contains("注射")) {

            playCMD(getRandom("jiaodazhen"));
        } else if (s.contains("电视")) {

            playCMD(getRandom("jiaobukandianshi"));
        } else if (s.contains("游戏") || s.contains("打怪兽")) {

            playCMD(getRandom("jiaobuwanyouxi"));
        } else if (s.contains("睡觉") || s.contains("午睡") || s.contains("休息")) {

            playCMD(getRandom("jiaoshuijiao"));
        } else if (s.contains("睡觉") || s.contains("午睡") || s.contains("休息")) {

            playCMD(getRandom("jiaoshuijiao"));
        } else if (s.contains("作业")) {

            playCMD(getRandom("zuozuoye0"));
        } else if (s.contains("刷牙")) {

            playCMD(getRandom("shuaya0"));
        } else if (s.contains("抽烟")) {

            playCMD(getRandom("buchouyuan0"));
        } else if (s.contains("上学")) {

            playCMD(getRandom("shangxue0"));
        } else {
            ifeyBtn.start();
        }
    }

    // Appends a random variant number (1 or 2) to the clip name
    private String getRandom(String path) {
        // For example, nextInt(2) returning 1 turns "jiaochifan" into "jiaochifan2".
        Random r = new Random();
        int i = r.nextInt(2);
        return path + (i+1);
    }
    private void playCMD(String s) {
        // Listening stops before playback, and the finish listener restarts it; "jiaochiyao1"
        // plays from .../questions/jiaochiyao1.mp3.
        ifeyBtn.stop();
        mPlayer.playOnline(1, "http://media.example/iphone/res/XB/questions/" + s + ".mp3",false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When KeyWordUtils handled a message, the player is left alone here; otherwise any
        // playing clip is stopped.
        if (!otherModel) {
            mPlayer.stop();
        }

        ifeyBtn.destroy();
    }
}
