/*
 * Opens one poem by id and checks its tabs, author page and audio playback. It then follows the
 * exercise button into a two-question quiz. One right and one wrong answer check the question
 * counter, the correct-answer toast and the final summary.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmetra.arena.fragment.PoemAuthorAboutFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoemTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The poem (extra id, as PoemsActivity opens it) shows three tabs, plays its reading and leads to its exercise. */
    @Test
    public void showsThePoemAndItsExercise() {
        PoemActivity poem = Robolectric.buildActivity(PoemActivity.class, new Intent().putExtra("id", 12)).setup().get();
        // The poem's data has to be loaded before the tab bar and the title are read.
        Host.settle(2000);
        assertEquals(View.VISIBLE, poem.findViewById(R.id.rl_tab).getVisibility());
        assertEquals("静夜思", text(poem, R.id.poemTitle));
        RadioGroup radios = (RadioGroup) poem.findViewById(R.id.radios);
        assertEquals("关于作者", ((RadioButton) radios.getChildAt(2)).getText().toString());
        // Radio child 2 is the third tab, and the pager is expected to follow it to item 2.
        radios.getChildAt(2).performClick();
        Host.advance(100);
        assertEquals(2, ((ViewPager) poem.findViewById(R.id.mViewPager)).getCurrentItem());
        // Only a PoemAuthorAboutFragment found among the attached fragments is checked; with none
        // attached the loop asserts nothing.
        for (Fragment f : poem.getSupportFragmentManager().getFragments()) {
            if (f instanceof PoemAuthorAboutFragment) {
                assertTrue(((TextView) f.getView().findViewById(R.id.poemText)).getText().toString().startsWith("李白\n"));
            }
        }
        poem.findViewById(R.id.poemPlay).performClick();
        // Two separate 10 ms advances come before playback is checked on the activity's
        // mediaPlayer field.
        Host.advance(10);
        Host.advance(10);
        assertTrue(poem.mediaPlayer.isPlaying());

        poem.findViewById(R.id.topButtonRight).performClick();
        PoemGamingActivity game = Robolectric.buildActivity(PoemGamingActivity.class, shadowOf(poem).getNextStartedActivity()).setup().get();
        assertEquals("《静夜思》的作者是谁？", text(game, R.id.questiontext));
        // The summary's 答对 1 道 together with the toast after the second answer means aswB is the
        // right answer to the first question.
        game.findViewById(R.id.aswB).performClick();
        assertEquals("2/2", text(game, R.id.questionNumber));
        game.findViewById(R.id.aswA).performClick();
        assertEquals("正确答案是：C", ShadowToast.getTextOfLatestToast());
        assertEquals("答题 2 道，答对 1 道", text(game, R.id.questiontext));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
