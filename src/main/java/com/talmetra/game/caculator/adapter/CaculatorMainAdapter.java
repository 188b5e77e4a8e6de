/*
 * Lists the speed-arithmetic game types by name, one row per string in the given array, with the
 * position as the row id. The array is kept as passed and is never replaced.
 */
package com.talmetra.game.caculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmetra.game.sudoku.R;

/**
 * 数学速算的游戏类型列表
 */
public class CaculatorMainAdapter extends BaseAdapter {
    /**
     * One game name per row; a null array fails on the first count.
     */
    private String[] mData;
    private Context mContext;

    public CaculatorMainAdapter(String[] data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates against the parent without attaching it, so the row gets the list's layout
            // params and the list adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.caculator_game_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.gameName)).setText(mData[position]);
        return convertView;
    }
}
