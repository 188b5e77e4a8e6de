/*
 * Robolectric tests of the reading module. A unit screen opened with an id extra loads its text
 * into a WebView and highlights words through javascript calls while it plays. It also serves a
 * multiple-choice quiz whose picks are scored and summed up at the end. The book screen lists the
 * units and loads the quiz of whichever unit is picked. The assertions depend on the served unit
 * content: titles, words and questions.
 */
package com.talmetra.reader.client;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.reader.client.widget.MyProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastReaderTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** EnHandler's tp=10 start (extra id) loads the unit, lights it word by word; the quiz marks right and wrong picks. */
    @Test
    public void readsAUnitAndAnswersItsQuiz() {
        FastReaderQRMainActivity a = Robolectric.buildActivity(FastReaderQRMainActivity.class,
                new Intent().putExtra("id", 301)).setup().get();
        // Given time to load before the title and page are checked.
        Host.settle(1500);
        assertEquals("Unit 1 My School", text(a, R.id.titleText));
        ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.contentID));
        // Each word of the page is wrapped in an anchor with a numbered id such as w13, which the
        // highlighting calls address.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<a id=\"w13\">it.</a>"));
        assertEquals("速度：200 字/分钟", text(a, R.id.perWordMinutes));
        ((CheckBox) a.findViewById(R.id.textPlay)).performClick();
        // Starting playback lights word 1 at once.
        assertEquals("javascript:changeColor(1)", web.getLastLoadedUrl());
        Host.settle(800);
        // After 800 ms more the lit index must have moved to some word from 2 to 9, which checks
        // progress without fixing the exact pace.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches("javascript:changeColor\\([2-9]\\)"));
        assertTrue(((MyProgressBar) a.findViewById(R.id.progress)).getProgress() > 0);

        a.findViewById(R.id.exciseTab).performClick();
        Host.advance(10);
        assertEquals("Is the school big?", text(a, R.id.questionTitle));
        ViewGroup items = (ViewGroup) a.findViewById(R.id.itemContainer);
        // The first question offers two choices.
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        Host.advance(500);
        // item2 is blank: item3 moves up to number 2, the right answer; "Shops" (now C) is wrong.
        assertEquals(3, items.getChildCount());
        assertEquals("Trees and flowers", ((TextView) items.getChildAt(1).findViewById(R.id.itemText)).getText().toString());
        items.getChildAt(2).performClick();
        assertEquals("正确答案是： B", ShadowToast.getTextOfLatestToast());
        Host.advance(500);
        // Two questions answered with one right, so the first pick (choice A) was the correct one.
        assertEquals("答题 2 道，正确 1 道", text(a, R.id.endText));
        // One entry per answered question.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.showCurrent)).getChildCount());
    }

    /** The book screen (started directly with the book id) lists the units; each unit picked loads its own quiz. */
    @Test
    public void bookListOpensEachUnitsQuiz() {
        FastReaderMainActivity a = Robolectric.buildActivity(FastReaderMainActivity.class,
                new Intent().putExtra("id", 3)).setup().get();
        Host.settle(2000);
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(3 + 2, list.getAdapter().getCount());
        assertEquals("Is the school big?", text(a, R.id.questionTitle));
        // Clicks row 2 with position and id both 2, which must replace the quiz with that unit's.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Host.settle(1500);
        assertEquals("How many people are in the family?", text(a, R.id.questionTitle));
        assertEquals("0/1", text(a, R.id.titleText));
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
