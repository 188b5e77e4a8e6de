// Stand-in for the entry screen (the puzzle folder list) of the sudoku game that the maths menu opens. The game
// comes from an outside project that no registry serves and is not rebuilt here: this plain screen only says
// which screen it stands for.
package com.talmetra.game.sudoku.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class FolderListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数独游戏：题库列表");
        TextView title = new TextView(this);
        title.setText("数独游戏：题库列表");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }
}
