/*
 * Shows the Chinese-subject menu as a grid of twelve tiles, whose titles and icons come from two
 * twelve-entry arrays, and launches the matching screen when a tile is tapped. ItemClick records a
 * class name in IfeyVoiceWidget.CURRENT_CLASS and calls startActivityByIndex. That method picks
 * the target activity and extras from the tile position, starts it, and logs a LearnHistory entry
 * with the current time and tile title through the host Main's history manager. The last two tiles
 * have empty titles and do nothing. The host activity must be Main.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norsario.scanner.act.ZuoWenUI;
import com.norsario.ui.act.ActExt365;
import com.norsario.ui.act.DetailActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.MenuActivity;
import com.norsario.ui.act.PoetryGame;
import com.norsario.ui.data.BD;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActTeacher;
import com.norsario.xueban.act.ShopNew;
import com.norsario.xueban.db.LearnHistory;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;

public class ChineseFragment extends Fragment {

    private GridView mGridView;
    private LayoutInflater inflater;
    private Main mainActivity;
    private int count = 0;
    private ArrayList<BD> bds;
    /**
     * Titles by grid position. startActivityByIndex uses mTitle[position] as the type_title extra
     * and as the history title, so this order must match the switch cases.
     */
    private String mTitle[] = {"语文看听写", "同步作文", "新课标阅读", "成语接龙", "古诗接龙", "古诗欣赏", "诸子百家", "成语典故",
            "世界名著", "智慧美文", "", ""};
    private int img[] = {R.drawable.ico4_04, R.drawable.ico_zuowen, R.drawable.yuedu, R.drawable.ico3_03,
            R.drawable.poetry_dialog, R.drawable.ico2_01, R.drawable.ico2_02, R.drawable.ico2_04, R.drawable.ico2_03,
            R.drawable.meiwen,com.talmetra.diandu.R.drawable.translate,com.talmetra.diandu.R.drawable.translate};
    private static final int ID = 4;

    public static final String SOUTI_URL = "http://d.edu-app.example/iphone/res/XB/otherVideo/";

    public ChineseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainActivity = (Main) getActivity();
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fm_zhushou, null);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mGridView = (GridView) view.findViewById(R.id.grid_zhushou);
        mGridView.setAdapter(new GridAdapter(getActivity(), mTitle, img));
        mGridView.setOnItemClickListener(new ItemClick());
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The class chosen from fromListen is only a default: every case except 5 to 8 calls setClass
     * again, so DetailActivity or MenuActivity is reached only for those four. Cases 5 to 8 differ
     * only in type_server (7, 8, 10 and 9). For example, position 7 with fromListen false opens
     * MenuActivity with type_server 10.
     */
    private void startActivityByIndex(int position, boolean fromListen) {
        Main activity = (Main) getActivity();
        Intent intent = new Intent();
        intent.putExtra("index", position);

        if (fromListen) {
            intent.setClass(getActivity(), DetailActivity.class);
            intent.putExtra(Main.VOICECMD, true);
        } else {
            intent.setClass(getActivity(), MenuActivity.class);
        }
        intent.putExtra("type_title", mTitle[position]);

        switch (position) {
        case 0:
            intent.setClass(getActivity(), ActTeacher.class);
            break;
        case 1:// 同步作文
            intent.setClass(getActivity(), ZuoWenUI.class);
            break;
        case 2:// yuedu
            intent.setClass(getActivity(), ShopNew.class);
            intent.putExtra("item", 5);
            break;
        case 3:// 成语接龙
            intent.setClass(getActivity(), ActChengYuMenu.class);
            break;
        case 4:// 古诗接龙
            intent.setClass(getActivity(), PoetryGame.class);
            break;
        case 5:// 古诗欣赏
            intent.putExtra("type_server", 7);
            break;
        case 6:// 诸子百家
            intent.putExtra("type_server", 8);
            break;
        case 7:// 成语典故
            intent.putExtra("type_server", 10);
            break;
        case 8:// 世界名著
            intent.putExtra("type_server", 9);
            break;
        case 9:// 智慧美文
            intent.setClass(getActivity(), ActExt365.class);
            break;
        // Positions 10 and 11 return before startActivity, so no screen opens and no history entry
        // is added.
        case 10:
            return;
        case 11:
           return;
        }

        startActivity(intent);
        // History is written after the launch, and only for positions that reach this line.
        mainActivity.mHistoryManager.addHistory(new LearnHistory(System.currentTimeMillis(), mTitle[position]));
    }

    class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Main activity = (Main) getActivity();

            // getClass() is called on the ItemClick instance here, so the stored name is that of
            // the inner listener class.
            IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();

            // Grid taps always pass fromListen false, so the MenuActivity default applies.
            startActivityByIndex(position, false);
        }

    }

}
