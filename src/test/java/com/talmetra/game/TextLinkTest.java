/*
 * Exercises the sentence-ordering game. Word chips from a pool are tapped into a chosen row, the
 * tapped word is logged under SpeechSynthesizer, and submitting shows the sentence's Chinese in a
 * dialog only when the order is right. A wrong order opens no new dialog and hides the next button
 * until a retry succeeds. After the last sentence the next button reads 完成.
 */
package com.talmetra.game;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TextLinkTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** EnHandler's tp=5 start loads the chapter (as tp=1); a tapped word is spoken; words put in order show the Chinese, a wrong order does not. */
    @Test
    public void ordersTheWordsOfEachSentence() {
        Intent i = new Intent().putExtra("url", "http://d.learning.example/s/e?id=37&cp=1&tp=5").putExtra("id", "37");
        ActivityController<TextLinkActivity> c = Robolectric.buildActivity(TextLinkActivity.class, i).setup();
        Host.settle(1500);
        // Window focus is given after loading settles and before any chip is read from the pool.
        c.windowFocusChanged(true);
        TextLinkActivity a = c.get();
        ViewGroup pool = (ViewGroup) a.findViewById(R.id.container);
        ViewGroup chosen = (ViewGroup) a.findViewById(R.id.userSelectContainer);
        // Chips are found by view id, so ids 0 to n are the words in their given order, and 0, 1,
        // 2, 3 builds the first sentence correctly.
        tap(pool, 0, 1, 2, 3);
        assertEquals("Good morning, Miss White.", words(chosen));
        List<ShadowLog.LogItem> spoken = ShadowLog.getLogsForTag("SpeechSynthesizer");
        // The last log entry under SpeechSynthesizer is the word of the last chip tapped.
        assertEquals("White.", spoken.get(spoken.size() - 1).msg);
        a.findViewById(R.id.submitButton).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("早上好，怀特老师。", text(shown));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nextButtonBtn).getVisibility());

        a.findViewById(R.id.nextButtonBtn).performClick();
        // Swapping ids 0 and 1 puts "is" before "This", which is a wrong order.
        tap(pool, 1, 0, 2, 3, 4, 5);
        assertEquals("is This my new school bag.", words(chosen));
        a.findViewById(R.id.submitButton).performClick();
        // No new dialog appears for the wrong order, so the latest dialog is still the first
        // sentence's.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, a.findViewById(R.id.nextButtonBtn).getVisibility());
        a.findViewById(R.id.reTryButtonBtn).performClick();
        tap(pool, 0, 1, 2, 3, 4, 5);
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("这是我的新书包。", text(ShadowDialog.getLatestDialog()));
        a.findViewById(R.id.nextButtonBtn).performClick();
        assertEquals("完成", ((Button) a.findViewById(R.id.nextButtonBtn)).getText().toString());
    }

    /**
     * Clicks the pool's chips by view id in the given order, advancing 300 ms after each tap
     * before the next one.
     */
    private static void tap(ViewGroup pool, int... order) {
        for (int id : order) {
            pool.findViewById(id).performClick();
            Host.advance(300);
        }
    }

    /** The chips of the chosen row, left to right. */
    private static String words(ViewGroup chosen) {
        StringBuilder sb = new StringBuilder();
        // Reads the chosen container row by row and each row's chips left to right, joining them
        // with single spaces.
        for (int r = 0; r < chosen.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) chosen.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.getChildAt(k)).getText());
            }
        }
        return sb.toString();
    }

    private static String text(Dialog d) {
        // Takes the first child of the dialog's content view as the TextView that holds the
        // Chinese.
        return ((TextView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
