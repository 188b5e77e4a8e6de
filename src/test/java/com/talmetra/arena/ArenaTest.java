/*
 * Plays the arena flow end to end: start screen, subject grid, grade and semester choice, a
 * four-question round, and the ranking that follows. Each screen is built from the intent the
 * previous one started, so every step depends on the one before it having started its activity.
 * The second test builds the round's extras by hand and lets the time limit end the round instead.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.arena.module.ItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArenaTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Start screen, subject grid, grade and semester, a round scored 10/8/5/0 by try, the ranking. */
    @Test
    public void playsARoundIntoTheRanking() {
        UserSwitchActivity start = Robolectric.buildActivity(UserSwitchActivity.class, new Intent()).setup().get();
        ((ViewGroup) start.findViewById(R.id.title_bar).getParent()).getChildAt(1).performClick();
        ArenaMainActivity main = Robolectric.buildActivity(ArenaMainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        Host.advance(100);
        // gridWith searches every pager child, so the subject is found on whichever page holds it.
        GridView grid = gridWith(main, "英语擂台");
        grid.performItemClick(null, 2, 2);

        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // 三年级 is preset, and it stays after row 0 of the grade dialog is picked.
        assertEquals("三年级", text(select, R.id.classSelect));
        select.findViewById(R.id.classSelect).performClick();
        Dialog grades = ShadowDialog.getLatestDialog();
        findList(grades.getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertEquals("三年级", text(select, R.id.classSelect));
        // downSelect is clicked before submit, and the round then started has to carry 1 under
        // ArenaMainActivity.LEITAI_LEMETER_ID.
        select.findViewById(R.id.downSelect).performClick();
        select.findViewById(R.id.submitSelect).performClick();
        Intent round = shadowOf(select).getNextStartedActivity();
        assertEquals(1, round.getIntExtra(ArenaMainActivity.LEITAI_LEMETER_ID, -1));

        GamingActivity game = Robolectric.buildActivity(GamingActivity.class, round).setup().get();
        Host.settle(1500);
        Map<String, Integer> right = new HashMap<String, Integer>();
        right.put("How are you? 的回答是？", R.id.aswA);
        right.put("“猫”的英文是？", R.id.aswC);
        right.put("“星期一”的英文是？", R.id.aswB);
        right.put("“冬天”的英文是？", R.id.aswD);
        // Question k (counting from 0) gets k wrong tries before the right answer, and the fourth
        // gets three wrong tries and no right one. Scored 10, 8, 5 and 0, that gives 10 + 8 + 5 +
        // 0 = 23, the score asserted for 我 below.
        for (int wrongTries = 0; wrongTries <= 3; wrongTries++) {
            assertEquals((wrongTries + 1) + "/4", text(game, R.id.questionNumber));
            int ok = right.get(text(game, R.id.questiontext));
            for (int w = 0; w < wrongTries; w++) {
                // Picks an option that is not the right one: aswB when aswA is right, aswA
                // otherwise.
                game.findViewById(ok == R.id.aswA ? R.id.aswB : R.id.aswA).performClick();
            }
            // No right answer is clicked on the fourth question. The third miss has to end the
            // round, or no ranking would be started below.
            if (wrongTries < 3) {
                game.findViewById(ok).performClick();
            }
        }
        Host.settle(1500);
        UserTopActivity top = Robolectric.buildActivity(UserTopActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) top.findViewById(R.id.topListView);
        // getView with a null convertView builds the row straight from the adapter, with no layout
        // pass.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("我", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("23", ((TextView) first.findViewById(R.id.score)).getText().toString());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("小丽", ((TextView) second.findViewById(R.id.name)).getText().toString());
        // Rank 2 in the second row shows that ranks follow list order.
        assertEquals("2", ((TextView) second.findViewById(R.id.rank)).getText().toString());
    }

    /** The 50-second bar ends an unanswered round: 0 points handed in, last in the ranking. */
    @Test
    public void timeUpEndsTheRound() {
        // Builds the extras by hand: the ItemModel is a Parcelable wrapped in a Bundle, with grade
        // 3 and level 0.
        ItemModel english = new ItemModel();
        english.setSubjectID(2);
        english.setSubjectName("英语擂台");
        Bundle b = new Bundle();
        b.putParcelable("LEITAI_ITEM_MODEL", english);
        Intent i = new Intent().putExtra("LEITAI_ITEM_MODEL", b).putExtra("LEITAI_GRADE_ID", 3).putExtra("LEITAI_LEMETER_ID", 0);
        GamingActivity game = Robolectric.buildActivity(GamingActivity.class, i).setup().get();
        Host.settle(1500);
        // After 49000 ms nothing has started yet; the next 1000 ms reaches 50000 and must end the
        // round.
        Host.advance(49000);
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        Host.advance(1000);
        Host.settle(1500);
        UserTopActivity top = Robolectric.buildActivity(UserTopActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) top.findViewById(R.id.topListView);
        // Row 3 is the fourth and last row, where the unanswered round's 0 is expected.
        View last = rows.getAdapter().getView(3, null, rows);
        assertEquals("我", ((TextView) last.findViewById(R.id.name)).getText().toString());
        assertEquals("0", ((TextView) last.findViewById(R.id.score)).getText().toString());
    }

    private static GridView gridWith(Activity a, String subject) {
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.mViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is cast to a GridView of ItemModel items.
            GridView g = (GridView) pager.getChildAt(i);
            for (int k = 0; k < g.getAdapter().getCount(); k++) {
                if (subject.equals(((ItemModel) g.getAdapter().getItem(k)).getSubjectName())) {
                    return g;
                }
            }
        }
        // Fails the test with the subject's name when no grid holds it.
        throw new AssertionError(subject);
    }

    /**
     * Depth-first search that returns the first ListView under v, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
