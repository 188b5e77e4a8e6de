/*
 * Walks through the app's start: Bootstrap's splash timing and its skip button, then Main's
 * privacy dialog and its four bottom tabs. Time is moved on with Host.advance so each step of the
 * countdown can be checked. The ad view is invisible at first, visible after three seconds, and
 * Main starts after one more second. For each tab, the test sends a touch and then searches the
 * current pager page's view tree for a shown TextView with the expected text.
 */
package com.norsario.ui.act;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The splash counts down into Main (or skips), Main shows its four tabs, each with its page. */
    @Test
    public void splashOpensMainWithItsFourTabs() {
        Bootstrap splash = Robolectric.buildActivity(Bootstrap.class).setup().get();
        Host.settle(1500);
        // netTime must have been set, from a response's Date header, to a value after the fixed
        // threshold.
        assertTrue("time from the Date header", Bootstrap.netTime > 1596211199000L);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ad_view).getVisibility());
        Host.advance(3000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_view).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.advance(1000);
        // The time label comes from another package's R class; it must read 0s when Main is
        // started.
        assertEquals("0s", ((TextView) splash.findViewById(com.talmetra.game.R.id.time)).getText().toString());
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Bootstrap skipped = Robolectric.buildActivity(Bootstrap.class).setup().get();
        Host.advance(500);
        skipped.findViewById(R.id.skip).performClick();
        Intent main = shadowOf(skipped).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        Host.advance(5000);
        // Advancing well past the countdown after a skip starts nothing more.
        assertNull("Main is started once", shadowOf(skipped).getNextStartedActivity());

        Main home = Robolectric.buildActivity(Main.class, main).setup().get();
        Host.settle(3000);
        DialogFragment privacy = (DialogFragment) home.getFragmentManager().findFragmentByTag("PrivacyDialogFragment");
        ((AlertDialog) privacy.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(200);
        // Accepting the privacy dialog must store show_privacy as true.
        assertTrue(home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_privacy", false));
        assertFalse(home.isFinishing());
        assertFalse("animals loaded at the start", Main.animals.isEmpty());

        ViewPager pager = (ViewPager) home.findViewById(R.id.main_pager);
        int[] tabs = {R.id.item_home, R.id.item_new, R.id.item_nearby, R.id.item_my};
        String[] shown = {"同步教材", "暑期阅读活动开始报名", "阳光少儿英语", "登录"};
        // Tabs are visited from last to first, so each touch moves the pager off the page set by
        // the one before. The first step, item_my at index 3, moves away from the opening page.
        for (int i = tabs.length - 1; i >= 0; i--) {
            home.findViewById(tabs[i]).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, 0, 0, 0));
            Host.settle(300);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(home.findViewById(tabs[i]).isSelected());
            assertTrue("tab " + i + " shows " + shown[i], hasText(currentPage(pager), shown[i]));
        }
    }

    /**
     * Takes the adapter's fragment for the current position and returns its root view.
     */
    private static View currentPage(ViewPager pager) {
        android.support.v4.app.FragmentPagerAdapter a = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        return a.getItem(pager.getCurrentItem()).getView();
    }

    /**
     * Searches depth first. A matching TextView counts only when isShown is true; a hidden match
     * returns false for that branch only, so the loop goes on through its siblings.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
