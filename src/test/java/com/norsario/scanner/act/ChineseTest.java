/*
 * Walks a Chinese chapter from its page screen through Menu into the study list, then into
 * reciting and the read-aloud scoring in ZHReader. The static helpers open, text, labels and tap
 * are also imported by EnglishTest and GamesTest. open() builds and sets up an activity, then
 * calls Host.settle(1500) before any view is read. Screens are started by clicking and are then
 * opened from the intent taken from the shadow of the screen that started them, so each screen
 * gets the extras the app itself passed.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.scanner.view.StudyItemView;
import com.talmetra.diandu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Chinese chapter, its study modules, the paragraph list, reciting, and the read-aloud score. */
@RunWith(RobolectricTestRunner.class)
public class ChineseTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        Host.setUp();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Every screen opened here gets the same 1500 ms settle step, so none of the tests waits
        // on its own after open.
        Host.settle(1500);
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of a grid's or list's cells, by the text view id in each cell (0: the cell itself). */
    static List<String> labels(AbsListView list, int id) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // getView(i, null, list) builds each cell fresh from the adapter, so cells that are off
        // screen are read too.
        for (int i = 0; i < a.getCount(); i++) {
            View cell = a.getView(i, null, list);
            // An id of 0 means the cell is itself the TextView. Otherwise the text view is looked
            // up inside the cell, and a cell of another type throws ClassCastException.
            out.add(((TextView) (id == 0 ? cell : cell.findViewById(id))).getText().toString());
        }
        return out;
    }

    /** Taps a cell of a grid or list and returns the screen it starts, or null. */
    static Intent tap(Activity a, AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void chapterOpensItsModulesAndStudyList() throws Exception {
        Chinese chinese = open(Chinese.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=5&cp=1&tp=1"));
        chinese.findViewById(R.id.study_menu).performClick();
        // The menu is built from the intent that the chapter's study_menu click started, so it
        // gets the chapter's own extras.
        Menu menu = open(Menu.class, shadowOf(chinese).getNextStartedActivity());
        AbsListView grid = (AbsListView) menu.findViewById(R.id.grid);
        // the chapter has modules 2, 4, 6 and 7 besides the four every chapter has
        List<String> modules = labels(grid, R.id.name);
        // Eight modules in this order: index 4 is 课文学习 and index 5 is 朗读测评, which the taps below
        // rely on.
        assertEquals("[听写练习, 近义反义, 象形字, 多音字, 课文学习, 朗读测评, 作文指导, 唐诗三百首]", modules.toString());
        Host.shot(menu, "zh_menu");
        assertEquals(ZHReader.class.getName(), tap(menu, grid, 5).getComponent().getClassName());

        ChinesePlayerStudy study = open(ChinesePlayerStudy.class, tap(menu, grid, 4));
        assertEquals("1 天地人", text(study.getWindow().getDecorView(), R.id.book_name));
        ListView list = (ListView) study.findViewById(R.id.book_list);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built before the tap, and its study_item_bei button is what starts
        // ChineseBei.
        StudyItemView row = (StudyItemView) list.getAdapter().getView(0, null, list);
        tap(study, list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.stud_item_bottom).getVisibility());
        row.findViewById(R.id.study_item_bei).performClick();

        ChineseBei bei = open(ChineseBei.class, shadowOf(study).getNextStartedActivity());
        assertEquals("1 天地人", text(bei.getWindow().getDecorView(), R.id.bei_title));
        assertEquals("天地人，你我他。", text(bei.getWindow().getDecorView(), R.id.bei_txt));
        // The first click shows the recording image and the second shows the play button.
        bei.findViewById(R.id.bei_record_btn).performClick();
        assertEquals(View.VISIBLE, bei.findViewById(R.id.bei_record_image).getVisibility());
        bei.findViewById(R.id.bei_record_btn).performClick();
        assertEquals(View.VISIBLE, bei.findViewById(R.id.bei_play_btn).getVisibility());

        // a chapter that has no pages shows none
        Chinese empty = open(Chinese.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=1&cp=1&tp=1"));
        // For id=1 the pager adapter has a count of 0.
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.mViewPager)).getAdapter().getCount());
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // obtain(downTime, eventTime, action, x, y, metaState) puts the touch at (5, 5) inside the
        // button.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** Holds the read button while the reader says text; returns the score of the attempt. */
    private static String readAloud(ZHReader reader, String said) throws InterruptedException {
        View btn = reader.findViewById(R.id.reader_btn);
        // The recognizer is given its result before the press.
        SpeechRecognizer.hear(said);
        touch(btn, MotionEvent.ACTION_DOWN);
        // The hold between down and up is 850 ms of real time from Thread.sleep, not a
        // Host.advance.
        Thread.sleep(850);
        touch(btn, MotionEvent.ACTION_UP);
        Host.advance(100);
        ListView list = (ListView) reader.findViewById(R.id.reader_list);
        List<String> scores = labels(list, R.id.read_score);
        // Each attempt's score is read from the last row of the score list.
        return scores.get(scores.size() - 1);
    }

    @Test
    public void readAloudIsScoredBySentence() throws Exception {
        ZHReader reader = open(ZHReader.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=5&cp=1&tp=17"));
        assertEquals("天地人，你我他。", text(reader.getWindow().getDecorView(), R.id.reader_content_zh));
        // whole sentence; one character left out; half of it (the score falls three times as fast below 85)
        assertEquals("100分", readAloud(reader, "天地人，你我他"));
        // 79 for one character left out and 0 for half the sentence, per the comment above.
        assertEquals("79分", readAloud(reader, "天地人你我"));
        assertEquals("0分", readAloud(reader, "天地人"));
        Host.shot(reader, "zhreader");
        // the long paragraph is read sentence by sentence
        reader.findViewById(R.id.reader_btn_next).performClick();
        // The next button moves on to the next sentence of the long paragraph.
        assertEquals("小鸟在树上唱歌，小鱼在水里游来游去。", text(reader.getWindow().getDecorView(), R.id.reader_content_zh));
    }
}
