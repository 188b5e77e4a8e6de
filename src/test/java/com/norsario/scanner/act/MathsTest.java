/*
 * Follows the maths chapter from its page player to its menu. MathPlayer loads the chapter and
 * plays each page's voices as that page is shown. Its menu button finishes it and starts MathsMenu
 * with the chapter's id and cp. The test then taps each of the menu's five rows and checks which
 * screen, and for some rows which URL, each one starts.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;
import com.talmetra.game.caculator.gui.CaculatorGameListActivity;
import com.talmetra.game.sudoku.gui.FolderListActivity;

import net.talmetra.video.VideoTrain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MathsTest {

    @Before
    public void setUp() throws Exception {
        // Reusing AppreciationTest's setUp gives this test the same played list, which is compared
        // with the expected voice sources below.
        new AppreciationTest().setUp();
    }

    /** The maths chapter (tp=1 on /s/m, as MathsHandler opens it) plays each page's voices; its menu's rows open their screens. */
    @Test
    public void bookThenMenu() throws Exception {
        String url = "http://d.app.example/s/m?id=5&cp=1&tp=1";
        MathPlayer player = Robolectric.buildActivity(MathPlayer.class, new Intent().putExtra("url", url)).setup().get();
        Host.settle(1500);
        assertEquals("认识图形", ((TextView) player.findViewById(R.id.chapter_name)).getText().toString());
        ViewPager pages = (ViewPager) player.findViewById(R.id.math_page);
        assertEquals(2, pages.getAdapter().getCount());
        Host.settle(300);
        Host.advance(2000);
        Host.settle(300);
        pages.setCurrentItem(1);
        Host.settle(300);
        String v = "http://d.studyapp.example/iphone/tch/math_book/5/1/";
        // Page 0 plays 1_1 and 1_2 while time passes, and 2_1 plays only after setCurrentItem(1).
        // All three sit under the book's path for id 5 and chapter 1.
        assertEquals(AppreciationTest.sources(v + "1_1.mp3", v + "1_2.mp3", v + "2_1.mp3"), AppreciationTest.played);
        player.findViewById(R.id.math_menu).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        // The player finishes itself when it opens the menu; the id 5 and cp 1 extras are the
        // values from the chapter URL.
        assertTrue(player.isFinishing());
        assertEquals(5, next.getIntExtra("id", 0));
        assertEquals(1, next.getIntExtra("cp", 0));

        MathsMenu menu = Robolectric.buildActivity(MathsMenu.class, next).setup().get();
        Host.settle(1500);
        ListView rows = (ListView) menu.findViewById(com.talmetra.diandu.R.id.list);
        String[] models = {"数学课本", "视频讲解", "真题练习", "数独游戏", "速算练习"};
        // Only the two video rows name a lesson; the book and game rows leave the name empty.
        String[] names = {"", "认识长方形", "认识图形", "", ""};
        Class<?>[] opens = {MathPlayer.class, VideoPayerActivity.class, VideoTrain.class, FolderListActivity.class, CaculatorGameListActivity.class};
        assertEquals(models.length, rows.getAdapter().getCount());
        for (int i = 0; i < models.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(models[i], ((TextView) row.findViewById(R.id.model)).getText().toString());
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // Rows are clicked one after another on the same menu, and each getNextStartedActivity
            // call takes the next recorded intent, so each row must start exactly one activity for
            // the indexes to line up.
            rows.performItemClick(row, i, i);
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(opens[i].getName(), opened.getComponent().getClassName());
            if (i == 0) {
                assertEquals(url, opened.getStringExtra("url"));
            } else if (i == 1) {
                assertEquals("http://d.app.example/mv/5/1.mp4", opened.getStringExtra("url"));
            } else if (i == 2) {
                assertEquals("http://api.studyapp.example:8080/Manager/video/loadExciseByChapterID.do?id=1", opened.getStringExtra("url"));
                // Besides starting VideoTrain, the exercise row starts playback on the menu's own
                // mp player.
                assertTrue("the exercise row's clip", menu.mp.isPlaying());
            }
        }
    }
}
