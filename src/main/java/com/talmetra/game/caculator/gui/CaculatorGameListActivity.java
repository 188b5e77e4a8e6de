/*
 * Shows the menu of calculation game kinds and opens a play screen for the chosen one. onCreate
 * binds the views, fills the list from the game_list_main string array through
 * CaculatorMainAdapter, and starts a sound. The MediaPlayer is released in onDestroy. A tapped
 * row's position is passed on as the game type, so the array order must follow the type numbers
 * that CaculatorUtils.initGameDataByType handles.
 */
package com.talmetra.game.caculator.gui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.game.caculator.adapter.CaculatorMainAdapter;
import com.talmetra.game.sudoku.R;

public class CaculatorGameListActivity extends Activity {
    private TextView titleText;
    private TextView topButtonLeft;
    private CaculatorMainAdapter mCaculatorMainAdapter;
    private ListView mListView;
    private String[] arrayData;
    MediaPlayer mp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caculator_game_list);
        initViews();
        initData();
        play();
    }
    @Override
    protected void onDestroy() {
        // Nulling the field after release means a second pass through onDestroy skips the release
        // call.
        if(mp != null){
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
    /**
     * Takes a View so it can serve as a click handler; it just closes this screen.
     */
    public void exit(View v) {
        finish();
    }
    private void play() {
        mp = MediaPlayer.create(this, R.raw.wjj33);
        mp.start();
    }
    private void initViews() {
        mListView = (ListView) findViewById(R.id.gameList);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("数学速算");
        topButtonLeft = (TextView) findViewById(R.id.topButtonLeft);
        topButtonLeft.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position doubles as the game type, so row 0 becomes type 0, and any row past
                // 4 would produce an empty question list. The row text becomes the play screen's
                // title.
                CaculatorGamePlayActivity.launcherWithExtra(CaculatorGameListActivity.this, position, arrayData[position]);
            }
        });
    }
    private void initData() {
        arrayData = getResources().getStringArray(R.array.game_list_main);
        mCaculatorMainAdapter = new CaculatorMainAdapter(arrayData, this);
        mListView.setAdapter(mCaculatorMainAdapter);
    }

    /**
     * Static entry point that other activities use to open this list.
     */
    public static void launcher(Activity activity) {
        Intent mIntent = new Intent();
        mIntent.setClass(activity, CaculatorGameListActivity.class);
        activity.startActivity(mIntent);
    }
}
