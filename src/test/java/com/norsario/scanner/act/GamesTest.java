/*
 * Plays the word games of one chapter. A tap on each of two related cells is a right pick, and any
 * other pair counts as an error. At the end the again container shows, and the toast gives the
 * error count and the time. pick() taps cells found by their text and then advances the clock past
 * the voice and the removal. cells() sorts the grid's texts so the assertions do not depend on the
 * order in which cells are shown. The tp value appended to URL selects the game: 5 for figures, 7
 * for polyphones and 4 for similar words.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.act.ActOpposite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;

import static com.norsario.scanner.act.ChineseTest.labels;
import static com.norsario.scanner.act.ChineseTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chapter's word games: pick the cells that belong together, errors counted, the time shown at the end. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        Host.setUp();
    }

    /**
     * Each test appends its tp number to this prefix.
     */
    private static final String URL = "http://d.app.example/s/s?id=5&cp=1&tp=";

    /** Taps the cells showing these texts, one after another; a right pick is voiced, then removed. */
    private static void pick(Activity a, int grid, String... texts) {
        AbsListView g = (AbsListView) a.findViewById(grid);
        for (String t : texts) {
            // Each text must be on the grid: indexOf gives -1 otherwise, and the getView call
            // below then receives -1.
            int i = labels(g, R.id.word_textview_comm).indexOf(t);
            g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        }
        // 600 ms, a settle, then 4500 ms: time for the voice of a right pick and for the removal
        // that follows it.
        Host.advance(600);
        Host.settle(100);
        Host.advance(4500);
    }

    private static List<String> cells(Activity a, int grid) {
        List<String> l = labels((AbsListView) a.findViewById(grid), R.id.word_textview_comm);
        // Sorting sorts the list that labels() returned, which is built fresh on each call, so the
        // grid itself is not touched.
        Collections.sort(l);
        return l;
    }

    private static String end(Activity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.again_container).getVisibility());
        // The seconds vary from run to run, so they are replaced by N before the text is compared.
        return ShadowToast.getTextOfLatestToast().replaceAll("\\d+ 秒", "N 秒");
    }

    @Test
    public void figures() throws Exception {
        FigureMain f = open(FigureMain.class, new Intent().putExtra("url", URL + "5"));
        assertEquals("[山, 日, 月, 水]", cells(f, R.id.figure_grid).toString());
        // 日 and 水 make no word, so both stay on the grid and the error count becomes 1.
        pick(f, R.id.figure_grid, "日", "水"); // no word: an error
        pick(f, R.id.figure_grid, "日", "月");
        assertEquals("[山, 水]", cells(f, R.id.figure_grid).toString());
        pick(f, R.id.figure_grid, "山", "水");
        // Once the first four cells are cleared, the grid refills with 木 and 禾.
        assertEquals("[木, 禾]", cells(f, R.id.figure_grid).toString());
        pick(f, R.id.figure_grid, "木", "禾");
        assertEquals("错误次数 1 次，用时 N 秒！", end(f));
        Host.shot(f, "figure");
        // again: the figures in a new order, a round with its own error count
        f.findViewById(R.id.again).performClick();
        // The split makes two-character pairs: 日月, 山水, 木禾, 日月, 山水. A pair whose first cell is not
        // on the grid yet is skipped, and the repeat of the first two pairs catches them on a
        // later screen.
        for (String w : "日月山水木禾日月山水".split("(?<=\\G..)")) {
            if (cells(f, R.id.figure_grid).contains(w.substring(0, 1))) {
                pick(f, R.id.figure_grid, w.substring(0, 1), w.substring(1));
            }
        }
        // Only pairs that are known to be right were picked, so the new round counts 0 errors.
        assertEquals("错误次数 0 次，用时 N 秒！", end(f));
    }

    @Test
    public void polyphonesAndSimilars() throws Exception {
        PolyphoneMain p = open(PolyphoneMain.class, new Intent().putExtra("url", URL + "7"));
        assertEquals("[cháng, zhǎng, 长大, 长短]", cells(p, R.id.figure_grid).toString());
        // cháng with 长大 is the wrong reading, which is the one error in the toast.
        pick(p, R.id.figure_grid, "cháng", "长大");
        pick(p, R.id.figure_grid, "cháng", "长短");
        pick(p, R.id.figure_grid, "长大", "zhǎng");
        assertEquals("错误次数 1 次，用时 N 秒！", end(p));
        p.findViewById(R.id.again).performClick();
        // A single pick after again is enough to restart the clock, which is read from the time
        // view's mStarted field.
        pick(p, R.id.figure_grid, "cháng");
        assertTrue("the clock runs again", ReflectionHelpers.<Boolean>getField(p.findViewById(R.id.time), "mStarted"));

        // similar words: only pairs of words play (大/巨 stays out)
        Similar s = open(Similar.class, new Intent().putExtra("url", URL + "4"));
        assertEquals("1 天地人", ((TextView) s.findViewById(R.id.title)).getText().toString());
        // 大 and 巨 are not on the grid: only the pairs of words play.
        assertEquals("[快乐, 漂亮, 美丽, 高兴]", cells(s, R.id.grid).toString());
        // 美丽 with 快乐 is the one wrong pair, which gives 错了1个.
        pick(s, R.id.grid, "美丽", "快乐");
        pick(s, R.id.grid, "美丽", "漂亮");
        pick(s, R.id.grid, "快乐", "高兴");
        assertEquals("错了1个,用时 N 秒！", end(s));
        s.findViewById(R.id.opposite).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ActOpposite.class.getName(), next.getComponent().getClassName());
        assertEquals("反义词", next.getStringExtra("title"));
        // The opposite screen receives the title 反义词 and a data list of two items.
        assertEquals(2, ((List<?>) next.getSerializableExtra("data")).size());
    }

    @Test
    public void explanations() throws Exception {
        // [no caller] as ScanSucess would start it for tp=6; book 12 of the Idioms data
        AnalyzeMain a = open(AnalyzeMain.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=12&cp=1&tp=6"));
        // Each question text the answer view can show is mapped to its right cell.
        Map<String, String> q = new HashMap<String, String>();
        q.put("穿着，盖在身上。", "披着");
        q.put("向着对方走过去。", "迎上去");
        q.put("单个字不出题。", "蛙");
        TextView answer = (TextView) a.findViewById(R.id.answer);
        // wrong is always a cell other than the right answer, so the first pick adds one error.
        String wrong = q.get(answer.getText().toString()).equals("蛙") ? "披着" : "蛙";
        pick(a, R.id.grid, wrong);
        for (int i = 0; i < 3; i++) {
            pick(a, R.id.grid, q.get(answer.getText().toString()));
            // The grid loses one cell with each right answer: 2, 1, then 0 are left after the
            // three passes.
            assertEquals(2 - i, ((AbsListView) a.findViewById(R.id.grid)).getCount());
        }
        // One error in all, from the deliberate wrong pick.
        assertEquals("错误次数 1 次，用时 N 秒！", end(a));
    }
}
