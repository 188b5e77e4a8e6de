/*
 * Follows an English chapter from its pages, whose hot areas show English and then Chinese text,
 * into the menu's sentence reading item, then scores one read-aloud attempt. A Word screen is
 * opened on the side to check that a word's voice clears the menu's static player Menu.mp. Last,
 * it calls Menu's onNewIntent by reflection with reader extras and checks that the reading item
 * passes the path on. It uses the static open, tap and labels helpers of ChineseTest.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.scanner.view.HotTextView;
import com.talmetra.diandu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import host.Host;

import static com.norsario.scanner.act.ChineseTest.labels;
import static com.norsario.scanner.act.ChineseTest.open;
import static com.norsario.scanner.act.ChineseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An English chapter's pages with hot areas that speak, its menu's clips, then reading its sentences aloud. */
@RunWith(RobolectricTestRunner.class)
public class EnglishTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        Host.setUp();
    }

    @Test
    public void pagesSpeakThenSentencesAreReadAloud() throws Exception {
        English english = open(English.class, new Intent().putExtra("url", "http://d.app.example/s/e?id=37&cp=1&tp=1"));
        assertEquals("Unit 1 At school", ((TextView) english.findViewById(R.id.title)).getText().toString());
        ViewPager pager = (ViewPager) english.findViewById(R.id.mViewPager);
        // The chapter has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals(3, page.getChildCount()); // the picture and its two hot areas
        // Child 0 is the picture, so child 2 is the second hot area.
        HotTextView hot = (HotTextView) page.getChildAt(2);
        hot.performClick(); // English
        hot.performClick(); // then the Chinese shows
        // Child 1 of the hot area is its Chinese text, which is visible only after the second
        // click.
        TextView zh = (TextView) hot.getChildAt(1);
        assertEquals(View.VISIBLE, zh.getVisibility());
        assertEquals("早上好，怀特老师。", zh.getText().toString());
        Host.shot(english, "english");

        english.findViewById(R.id.study_menu).performClick();
        Menu menu = open(Menu.class, shadowOf(english).getNextStartedActivity());
        AbsListView grid = (AbsListView) menu.findViewById(R.id.grid);
        // Index 7 of the module grid is the sentence reading item that is tapped next.
        assertEquals("句子跟读", labels(grid, R.id.name).get(7));
        PlayerReader reader = open(PlayerReader.class, tap(menu, grid, 7));
        // Menu.mp is a static player, so it can be read without a Menu reference.
        assertTrue("the item's clip", Menu.mp.isPlaying());
        // a word's voice stops the menu's clip
        Word word = open(Word.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=1&cp=1&tp=2"));
        ((ViewGroup) word.findViewById(R.id.words_container)).getChildAt(1).performClick();
        // The settle and the 1500 ms advance let the word's voice start, after which Menu.mp must
        // be null.
        Host.settle(1000);
        Host.advance(1500);
        assertNull(Menu.mp);
        // The reader still shows its first sentence after the detour through the Word screen.
        assertEquals("Good morning, Miss White.", ((TextView) reader.findViewById(R.id.reader_content)).getText().toString());
        assertEquals("早上好，怀特老师。", ((TextView) reader.findViewById(R.id.reader_content_zh)).getText().toString());

        // Robolectric's showDialog asks onCreateDialog(int) alone; the screen makes its recording dialog in the (int, Bundle) form
        ReflectionHelpers.<Map<Integer, Dialog>>getField(shadowOf(reader), "dialogForId").put(1, reader.onCreateDialog(1, null));
        // The same down, 850 ms hold and up sequence as ChineseTest.readAloud, here written inline
        // on this reader.
        View btn = reader.findViewById(R.id.reader_btn);
        SpeechRecognizer.hear("Good morning, Miss White");
        long t = SystemClock.uptimeMillis();
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(850);
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.advance(100);
        // One attempt gives one score row, 100 for the whole sentence.
        assertEquals("[100分]", labels((ListView) reader.findViewById(R.id.reader_list), R.id.read_score).toString());
        reader.findViewById(R.id.reader_btn_next).performClick();
        assertEquals("This is my new school bag.", ((TextView) reader.findViewById(R.id.reader_content)).getText().toString());

        // a new intent's reader extras reach the reading item
        ReflectionHelpers.callInstanceMethod(menu, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent().putExtra("subject", 1).putExtra("type", 1).putExtra("path", "/book/37")));
        // Taps item 7 again on the same menu, now with the extras from onNewIntent.
        Intent read = tap(menu, grid, 7);
        // Compared by name because this PlayerReader is in another package from the one opened
        // above.
        assertEquals("cm.nate.ilesson.act.PlayerReader", read.getComponent().getClassName());
        // The path given through onNewIntent reaches the started reader unchanged.
        assertEquals("/book/37", read.getStringExtra("path"));
    }
}
