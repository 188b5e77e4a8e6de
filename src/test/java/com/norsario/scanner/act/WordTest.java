/*
 * Tests the character screen and the read-aloud scoring it leads to. Word loads a chapter's
 * characters as tiles. Tapping one fills in word_bushou, word_bihua, word_zuci and the pinyin row,
 * and its read button starts ReadWord with that character. The say helper primes the recognizer
 * with the text it will hear, holds the record button for 850 ms through made-up touch events, and
 * returns the score text of the newest row in ReadWord's list. The rating test compares that score
 * with the picture shown.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.talmetra.diandu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** A chapter's word (tp=2, as ScanSucess opens it) shows its characters; one's entry; read it aloud for a score. */
    @Test
    public void wordThenReadAloud() throws Exception {
        Word word = Robolectric.buildActivity(Word.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=1&cp=1&tp=2")).setup().get();
        Host.settle(1500);
        LinearLayout tiles = (LinearLayout) word.findViewById(R.id.words_container);
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(1).performClick();
        Host.settle(1000);
        Host.advance(1500);
        assertEquals(View.VISIBLE, word.findViewById(R.id.word_bottom).getVisibility());
        assertEquals("人", text(word.findViewById(R.id.word_bushou)));
        assertEquals("2", text(word.findViewById(R.id.word_bihua)));
        assertEquals("大人", text(word.findViewById(R.id.word_zuci)));
        assertEquals("rén", text(((LinearLayout) word.findViewById(R.id.word_pinyin_container)).getChildAt(0)));
        word.findViewById(com.norsario.xueban.R.id.word_btn_read).performClick();

        Intent next = shadowOf(word).getNextStartedActivity();
        assertEquals("人", next.getStringExtra("word"));
        ReadWord read = Robolectric.buildActivity(ReadWord.class, next).setup().get();
        // Hearing exactly the expected character gives the full 100 points.
        assertEquals("100分", say(read, "人"));
    }

    /** The rating picture follows the score: above 70 good, 61-70 middle, 60 and below bad. */
    @Test
    public void ratingFollowsTheScore() throws Exception {
        ReadWord read = Robolectric.buildActivity(ReadWord.class, new Intent().putExtra("word", "一二三四五六七八九十")).setup().get();
        // Against ten expected characters, hearing the first eight, seven and six gives 80, 70 and
        // 60: ten points for each matched character in these cases.
        String[] heard = {"一二三四五六七八", "一二三四五六七", "一二三四五六"};
        String[] scores = {"80分", "70分", "60分"};
        // 70 maps to the middle picture and 60 to the bad one, which pins down both edges of the
        // bands.
        int[] pictures = {com.norsario.xueban.R.anim.xueban_good, com.norsario.xueban.R.anim.xueban_well, com.norsario.xueban.R.anim.xueban_bad};
        for (int i = 0; i < heard.length; i++) {
            assertEquals(scores[i], say(read, heard[i]));
            ImageView picture = (ImageView) read.findViewById(com.norsario.xueban.R.id.img_anim);
            assertEquals(View.VISIBLE, picture.getVisibility());
            // getCreatedFromResId reports which animation resource the ImageView's drawable was
            // made from.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }

    /** The score the evaluator gives one attempt, shown as the list's newest row. */
    static String say(ReadWord read, String heard) throws Exception {
        SpeechRecognizer.hear(heard);
        View btn = read.findViewById(R.id.reader_btn);
        touch(btn, MotionEvent.ACTION_DOWN);
        Thread.sleep(850);
        touch(btn, MotionEvent.ACTION_UP);
        Host.advance(100);
        ListView list = (ListView) read.findViewById(R.id.reader_list);
        int n = list.getAdapter().getCount();
        // Each attempt appends a row, so the newest score is at index count minus one.
        return text(list.getAdapter().getView(n - 1, null, list).findViewById(R.id.read_score));
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are both the current uptime, the touch point is (1,1) and there is
        // no meta state.
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        // recycle hands the event back to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
