/*
 * Runs an antonym drill over a list of word pairs from the launching intent: the element at an
 * even index is shown one character per box, and the next element is its answer, shown as the same
 * number of blank boxes. A spoken reply from ActVoice is compared with the shown word; a match
 * plays the answer's audio and fills the answer boxes. Misses escalate through spoken prompts
 * until, from the fourth, a delayed handler message reveals the answer. The next button moves to
 * the following pair and resets count and any pending reveal.
 */
package com.norsario.xueban.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.scanner.model.MyString;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;

import java.util.ArrayList;

/**
 * 反义词
 */
public class ActOpposite extends BaseActivity {
    /**
     * Recognised attempts at the current pair; reset to zero on a match or when moving to the next
     * pair, and it picks which prompt plays after a miss.
     */
    private int count;
    private MyString current;
    private LinearLayout words_container, words_container_bear;
    private MyString answer;
    private ArrayList<MyString> datas;
    /**
     * Position of the current word in datas, stepped by two from 0 so it stays even; its answer
     * sits at index + 1.
     */
    private int index;
    /**
     * Read from the "type" extra with default 0; it only chooses the clip played on the fourth and
     * later misses.
     */
    private int type;
    MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_opposite);
        type = getIntent().getIntExtra("type", 0);
        datas = (ArrayList<MyString>) getIntent().getSerializableExtra("data");
        if (datas != null && !datas.isEmpty()) {
            // With null or empty data, current and answer stay null and both box rows stay empty.
            current = datas.get(index);
            answer = datas.get(index + 1);
        }
        initView();
        addView();
        // Passing true makes one blank box per answer character, so the answer's length shows
        // without its text.
        addAnswerView(true);
    }

    private void initView() {
        words_container = (LinearLayout) findViewById(R.id.words_container);
        words_container_bear = (LinearLayout) findViewById(R.id.words_container_bear);
        findViewById(R.id.reader_back).setOnClickListener(clicked);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btn_voice).setOnClickListener(clicked);
        findViewById(R.id.next).setOnClickListener(clicked);
    }

    private void addView() {
        words_container.removeAllViews();
        if (current != null) {
            String content = current.getContent();
            if (!Tools.isEmpty(content)) {
                // checkKey applies the same trim and non-breaking-space removal, so the spoken key
                // is compared with exactly the characters shown.
                content = content.trim().replaceAll("\u00a0", "");
                for (int i = 0; i < content.length(); i++) {
                    words_container.addView(makeView(content.substring(i, i + 1)));
                }
            }
        }
    }

    private void addAnswerView(boolean is_null) {
        if (answer != null) {
            words_container_bear.removeAllViews();
            String content = answer.getContent();
            if (!Tools.isEmpty(content)) {
                content = content.trim().replaceAll("\u00a0", "");
                for (int i = 0; i < content.length(); i++) {
                    String s = is_null ? "" : content.substring(i, i + 1);
                    words_container_bear
                            .addView(makeView(s));
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private FrameLayout makeView(String txt) {
        FrameLayout view = new FrameLayout(this);
        // Each box is 72dp square converted to pixels, while the 5 margins are raw pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Tools.dip2px(this, 72), Tools.dip2px(this, 72));
        params.gravity = Gravity.CENTER;
        params.leftMargin = 5;
        params.rightMargin = 5;
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.word_alive);
        TextView text = new TextView(this);
        text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        text.setTextColor(getResources().getColor(R.color.word_color));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(50);
        text.setText(txt);
        view.addView(text);
        return view;
    }

    View.OnClickListener clicked = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reader_back:
                    finish();
                    break;
                case R.id.btn_voice:
                    // Finish is called on the Player instance and mp is released before the
                    // recording screen opens, so a prompt clip is not left holding a player.
                    Player.newInstance().finish();
                    if(mp!=null){
                        mp.release();
                        mp = null;
                    }
                    Intent it = new Intent(ActOpposite.this, ActVoice.class);
                    startActivityForResult(it, 0);
                    break;
                case R.id.next:
                    next();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String key = data.getStringExtra("key");
            checkKey(key);
        }
    }

    private void checkKey(String key) {
        // Null or empty keys return before count changes, so an empty recording is not counted as
        // a miss.
        if (key == null || key.equals("") || current == null) {
            return;
        }
        // Raised before the comparison and reset on a match, so only misses accumulate: the first
        // three play a_5, a_6 and a_8.
        count++;
        String content = current.getContent();
        content = content.trim().replaceAll("\u00a0", "");
        if (key.equals(content)) {
            count = 0;
            Tools.playInThread("http://media.example" + answer.getVoice());
            addAnswerView(false);
        } else {
            switch (count) {
                case 1:
                    play(R.raw.a_5);
                    break;
                case 2:
                    play(R.raw.a_6);
                    break;
                case 3:
                    play(R.raw.a_8);
                    break;

                default:
                    // Clearing earlier messages first keeps only one delayed reveal queued, due
                    // 6000 ms after this prompt starts.
                    handler.removeCallbacksAndMessages(null);
                    if (type == 0) {
                        play(R.raw.a_10);
                        handler.sendMessageDelayed(handler.obtainMessage(), 6000);
                    } else {
                        play(R.raw.a_11);
                        handler.sendMessageDelayed(handler.obtainMessage(), 6000);
                    }
                    break;
            }
        }

    }

    /**
     * Each message plays the answer's audio and fills the answer boxes, like a correct reply,
     * reading answer at the time it fires.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Tools.playInThread("http://media.example" + answer.getVoice());
            addAnswerView(false);
        }
    };

    private void next() {
        index = index + 2;
        if (datas != null && index < datas.size()) {
            // Dropping a pending reveal stops the previous pair's delayed message from filling the
            // new answer boxes.
            handler.removeCallbacksAndMessages(null);
            count = 0;
            current = datas.get(index);
            answer = datas.get(index + 1);
            addView();
            addAnswerView(true);
        } else {
            play(R.raw.beep);
            Tools.showToastLong(this, "没有更多了！");
        }

    }

    /**
     * The previous player is released first, so a new prompt cuts off the last one.
     */
    private void play(int resId) {
        if (mp != null) {
            mp.release();
        }
        mp = MediaPlayer.create(this, resId);
        mp.start();
    }
}
