/*
 * Runs one timed quiz round: questions from CaculatorUtils appear one at a time, and the player
 * types answers on a keypad. A daemon Timer fires MyTimerTask once a second, which posts message 1
 * to the handler on the main thread. The handler advances the countdown bar and moves on once the
 * bar is full. doNext is the single step that cancels the old task, shows the next question and
 * schedules a fresh task, or shows the score once the questions run out.
 */
package com.talmetra.game.caculator.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetra.game.caculator.CaculatorModel;
import com.talmetra.game.caculator.CaculatorUtils;
import com.talmetra.game.sudoku.R;
import com.talmetra.reader.client.widget.MyProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数学游戏 界面
 *
 *
 */
public class CaculatorGamePlayActivity extends Activity {

    private TextView titleText;
    private TextView topButtonLeft;

    /**
     * Intent extra keys that launcherWithExtra writes and initData reads.
     */
    private static final String GAME_TYPE = "gameType";
    private static final String GAME_TYPE_NAME = "gameTypeName";
    private int mGameType = 0;

    private RelativeLayout endLayout;

    private MyProgressBar totalProgress;

    private MyProgressBar progress;

    private TextView scoreText;

    private TextView subjectText;

    private TextView subjectValueText;

    /**
     * Index of the question on screen. It starts at -1 so that the first doNext moves to 0.
     */
    private int currentIndex = -1;

    private StringBuilder currentSujectValue = new StringBuilder("");

    /**
     * Number of correct answers this round; endShow counts each one as 5 points.
     */
    private int allRightNumbers = 0;

    private List<CaculatorModel> gameData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caculator_game_play);
        initViews();
        initData();
        resetGame();
        doNext();
    }

    /**
     * Returns the round to its starting state but keeps gameData, so tryAgain replays the same
     * questions.
     */
    private void resetGame() {
        endLayout.setVisibility(View.GONE);
        totalProgress.setProgress(0);
        progress.setProgress(0);
        removeTask();
        allRightNumbers = 0;
        currentIndex = -1;
        currentProgress = 0;
    }

    private void removeTask() {
        // Both checks are needed because no task exists before the first doNext. Only the task is
        // cancelled, so the Timer stays usable for the next schedule.
        if (timer != null && mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so it posts a message instead of touching views.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    private void doNext() {
        removeTask();
        // Cancelling first stops the previous question's ticks. A cancelled TimerTask cannot be
        // scheduled again, so each question gets a new MyTimerTask. With 20 questions, index 19 is
        // the last one shown, and the next call shows the score.
        if (currentIndex < gameData.size() - 1) {
            currentIndex++;
            initGameData(currentIndex);
            mTimerTask = new MyTimerTask();
            timer.schedule(mTimerTask, 1000, 1000);
        } else {
            endShow();
        }
    }

    private void endShow() {
        endLayout.setVisibility(View.VISIBLE);
        // For example, 17 right answers give 85 out of 100 for a 20-question round.
        scoreText.setText("当前得分：" + allRightNumbers * 5 + "分");
    }

    private void initData() {
        // Falls back to type 0 when the extra is missing.
        mGameType = getIntent().getIntExtra(GAME_TYPE, 0);
        String gameName = getIntent().getStringExtra(GAME_TYPE_NAME);
        titleText.setText(gameName);
        gameData = CaculatorUtils.initGameDataByType(mGameType);
    }

    public void exit(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeTask();
        // Stops the Timer thread for good, since this activity is finishing and never schedules
        // again.
        timer.cancel();
        // A tick already posted must not reach doNext, which would schedule on the cancelled timer.
        handler.removeMessages(1);
    }

    private void initGameData(int index) {
        subjectText.setText(gameData.get(currentIndex).getmSubject());
        // Zeroing the counter restarts the countdown for the new question, and the typed answer is
        // cleared. The overall bar grows by 5 per question and reaches 100 at the 20th.
        currentProgress = 0;
        subjectValueText.setText("");
        currentSujectValue.setLength(0);
        totalProgress.setProgress((index + 1) * 5);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        topButtonLeft = (TextView) findViewById(R.id.topButtonLeft);
        topButtonLeft.setVisibility(View.VISIBLE);
        endLayout = (RelativeLayout) findViewById(R.id.endLayout);
        scoreText = (TextView) findViewById(R.id.scoreText);
        totalProgress = (MyProgressBar) findViewById(R.id.totalProgress);
        progress = (MyProgressBar) findViewById(R.id.progress);
        subjectText = (TextView) findViewById(R.id.subjectText);
        subjectValueText = (TextView) findViewById(R.id.subjectValueText);
        // Keys 0 to 9 are digits, 11 is clear and 12 is confirm. Each key is stored as its
        // button's tag so one shared listener can tell the buttons apart.
        Map<Integer, Button> mNumberButtons = new HashMap<Integer, Button>();
        mNumberButtons.put(1, (Button) findViewById(R.id.button_value_1));
        mNumberButtons.put(2, (Button) findViewById(R.id.button_value_2));
        mNumberButtons.put(3, (Button) findViewById(R.id.button_value_3));
        mNumberButtons.put(4, (Button) findViewById(R.id.button_value_4));
        mNumberButtons.put(5, (Button) findViewById(R.id.button_value_5));
        mNumberButtons.put(6, (Button) findViewById(R.id.button_value_6));
        mNumberButtons.put(7, (Button) findViewById(R.id.button_value_7));
        mNumberButtons.put(8, (Button) findViewById(R.id.button_value_8));
        mNumberButtons.put(9, (Button) findViewById(R.id.button_value_9));
        mNumberButtons.put(0, (Button) findViewById(R.id.button_value_0));
        mNumberButtons.put(11, (Button) findViewById(R.id.button_value_clear));
        mNumberButtons.put(12, (Button) findViewById(R.id.button_value_ok));
        for (Integer num : mNumberButtons.keySet()) {
            Button b = mNumberButtons.get(num);
            b.setTag(num);
            b.setOnClickListener(mNumberButtonClick);
        }
    }

    private Timer timer = new Timer(true);
    private MyTimerTask mTimerTask;
    private int currentProgress = 0;// 当前的超时进度
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each one-second tick adds 5, so the bar is full after 20 ticks, about twenty
                // seconds.
                currentProgress += 5;
                progress.setProgress(currentProgress);
                if (currentProgress >= 100) {
                    // A timeout advances to the next question without counting a right answer.
                    // Past index 19, the task is only cancelled.
                    if (currentIndex > 19) {
                        removeTask();
                    } else {
                        doNext();
                    }
                }
            }
        }
    };
    private View.OnClickListener mNumberButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selNumber = (Integer) v.getTag();
            if (selNumber == 11) {
                // 清空
                currentSujectValue.setLength(0);
            } else if (selNumber == 12) {
                // Confirm does nothing while the input is empty. Otherwise the answer is compared
                // as text, and the round advances whether the answer is right or wrong.
                if (!currentSujectValue.toString().equals("")) {
                    CaculatorModel mCaculatorModel = gameData.get(currentIndex);
                    String value = mCaculatorModel.getmAnswer() + "";
                    if (value.equals(currentSujectValue.toString())) {
                        allRightNumbers++;
                    }
                    doNext();
                }
            } else {
                // A leading zero is dropped before the next digit, so 0 then 7 gives "7", which
                // can match the answer text, whereas "07" never would.
                if (currentSujectValue.toString().startsWith("0")) {
                    currentSujectValue.setLength(0);
                }
                // Input stops at three digits, which is enough for answers up to 100.
                if (currentSujectValue.length() < 3) {
                    currentSujectValue.append(selNumber);
                }
            }
            subjectValueText.setText(currentSujectValue.toString());
        }
    };

    /**
     * Restarts the round from the end overlay with the same question list.
     */
    public void tryAgain(View v) {
        resetGame();
        doNext();
    }

    /**
     * Passes the type and title as extras that initData reads back.
     */
    public static void launcherWithExtra(Activity activity, int type, String name) {
        Intent mIntent = new Intent();
        mIntent.setClass(activity, CaculatorGamePlayActivity.class);
        mIntent.putExtra(GAME_TYPE, type);
        mIntent.putExtra(GAME_TYPE_NAME, name);
        activity.startActivity(mIntent);
    }
}
