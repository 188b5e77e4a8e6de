/*
 * Checks four list screens opened without extras. Each must show its title and exactly the
 * expected rows, and a click on one row must start the matching detail screen carrying that row's
 * id or URL. The shared open helper builds the activity and waits for its list to fill. It
 * compares every row's text, clicks row i and returns the intent Robolectric recorded as the next
 * started activity.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.xueban.R;
import com.talmetra.arena.PoemActivity;

import net.talmetra.grammar.GrammarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Opens the screen as Menu does (no extras), returns its rows' text (title id, second id or 0) and clicks row i. */
    private static Intent open(Class<? extends Activity> c, String title, int first, int second, String[] rows, int i) {
        Activity a = Robolectric.buildActivity(c, new Intent()).setup().get();
        Host.settle(1500);
        assertEquals(title, ((TextView) a.findViewById(R.id.train_tittle)).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.list_zuowen);
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int k = 0; k < rows.length; k++) {
            View row = list.getAdapter().getView(k, null, list);
            String t = ((TextView) row.findViewById(first)).getText().toString();
            // With a second view id the expected text reads first/second, for example 静夜思/李白 for
            // the poem row; with 0 only the first view's text is compared.
            assertEquals(rows[k], second == 0 ? t : t + "/" + ((TextView) row.findViewById(second)).getText());
        }
        // Passing the row view and i as both position and id acts like a tap on that row;
        // getNextStartedActivity then returns the intent the click fired, or null if it started
        // nothing.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Grammar, poems, compositions and picture books list their items; a row opens its screen. */
    @Test
    public void listsOpenTheirItems() {
        Intent it = open(GrammarsActivity.class, "语法大全", R.id.title, 0, new String[]{"一般现在时"}, 0);
        assertEquals(GrammarActivity.class.getName(), it.getComponent().getClassName());
        // The grammar screen receives its id as an int extra, while the picture-book row below
        // passes its id as a String.
        assertEquals(1, it.getIntExtra("id", 0));

        it = open(PoemsActivity.class, "唐诗三百首", R.id.model, R.id.name, new String[]{"静夜思/李白"}, 0);
        assertEquals(PoemActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(12, it.getIntExtra("id", 0));

        // The composition list has an empty title and two rows; clicking row 1 hands that
        // composition's video URL to the video player.
        it = open(ZuoWenUI.class, "", R.id.model, R.id.name, new String[]{"我的妈妈/写人：抓住外貌和小事", "美丽的秋天/写景：按顺序观察"}, 1);
        assertEquals(VideoPayerActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("http://d.kidsapp.example/zuowen/2.mp4", it.getStringExtra("url"));

        // picture books: Chinese ones and songs left out, by grade
        it = open(ReadListActivity.class, "", R.id.title, 0, new String[]{"My Family", "The Little Cat"}, 1);
        assertEquals(ReaderVoice.class.getName(), it.getComponent().getClassName());
        assertEquals("2", it.getStringExtra("id"));
    }
}
