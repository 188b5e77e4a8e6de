/*
 * Robolectric tests of the three listening drills: words, sentences and a passage. Each drill
 * plays a sound, shows choices in the same list view, and waits a pause after every tap. After the
 * last question it starts the result screen with a title and a score. listen() gives the sound
 * time to play, pick() taps a chosen or deliberately wrong row, and assertResult reads the result
 * intent.
 */
package net.talmetra.listentrain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static net.talmetra.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenTrainTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Words: the menu's 8 words are asked in order after their sound; 7 right, 1 wrong score 87. */
    @Test
    public void words() {
        WordTrainActivity a = Robolectric.buildActivity(WordTrainActivity.class,
                new Intent().putExtra("id", 5).putExtra("index", 1)).setup().get();
        // Lets the opening delay pass before the words load.
        Host.advance(10000);
        Host.settle(1500);
        String[] words = {"apple", "banana", "orange", "pear", "grape", "peach", "lemon", "melon"};
        for (int i = 0; i < words.length; i++) {
            listen();
            assertEquals((i + 1) + "/8", text(a, R.id.listen_word_count));
            // Only the third word (i == 2) is answered wrong: 7 of 8 gives 87, which is 700 ÷ 8
            // truncated.
            pick(a, R.id.listen_train_item, R.id.listen_train_item_layout, words[i], i != 2);
            Host.advance(3100);
        }
        assertResult(a, "听力训练-单词", 87);
    }

    /** Sentences: each sentence of the chapter is shown with a word blanked; 2 right of 3 score 66. */
    @Test
    public void sentences() {
        SentenceTrainActivity a = Robolectric.buildActivity(SentenceTrainActivity.class,
                new Intent().putExtra("url", "http://d.app.example/s/e?id=37&cp=1&tp=6")).setup().get();
        Host.advance(8000);
        String[] sentences = {"Good morning, Miss White.", "This is my new school bag.", "I have two pencils and a ruler."};
        for (int i = 0; i < sentences.length; i++) {
            Host.settle(800);
            listen();
            // shown and full must split into the same number of tokens, or the index k runs out of
            // range.
            String[] shown = text(a, R.id.listen_sentence_tv).split(" ");
            String[] full = sentences[i].split(" ");
            String answer = null;
            for (int k = 0; k < full.length; k++) {
                if (shown[k].contains("____")) {
                    // The blanked word's answer drops commas and periods, so "bag." becomes "bag".
                    // Every other word must match exactly.
                    answer = full[k].replaceAll("[,.]", "");
                } else {
                    assertEquals(full[k], shown[k]);
                }
            }
            // Only the second sentence is answered wrong: 2 of 3 gives 66.
            pick(a, R.id.listen_train_item, R.id.listen_train_item_layout, answer, i != 1);
            Host.advance(3100);
        }
        assertResult(a, "听力训练-句子", 66);
    }

    /** Passage: the passage plays with all questions shown, then 2 judge and 2 choice questions; 3 of 4 score 75. */
    @Test
    public void passage() {
        PassagesActivity a = Robolectric.buildActivity(PassagesActivity.class,
                new Intent().putExtra("id", 1).putExtra("index", 0)).setup().get();
        Host.advance(8000);
        Host.settle(1500);
        assertEquals("My Family", text(a, R.id.listen_passages));
        // The full question list is visible while the passage plays.
        assertEquals(View.VISIBLE, a.findViewById(R.id.listen_lookall_scroll).getVisibility());
        listen();
        assertEquals("1. Tom has a sister.", text(a, R.id.judge_question));
        // Each label is tapped as written; the expected 75 means exactly one of the four is not
        // the right option.
        String[] picks = {"T(对)", "F(不对)", "B.Four", "C.A driver"};
        for (int i = 0; i < picks.length; i++) {
            // The two choice questions play their own sound before they are answered.
            if (i >= 2) {
                Host.settle(800);
                listen();
            }
            pick(a, R.id.listen_100_item, R.id.listen_100_item_layout, picks[i], true);
            Host.advance(3100);
        }
        assertResult(a, "听力训练-短文", 75);
    }

    /** Lets the sound start on its worker thread and play to its end. */
    private static void listen() {
        Host.settle(300);
        Host.advance(2100);
    }

    /** Taps the row whose text is (or, when right is false, is not) the given one. */
    private static void pick(Activity a, int textId, int rowId, String text, boolean right) {
        // All three drill screens share this list id.
        ListView list = (ListView) a.findViewById(R.id.listen_word_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Comparing to right picks the matching row when right is true and the first
            // non-matching row when it is false.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString()) == right) {
                tap(row.findViewById(rowId));
                return;
            }
        }
        // On failure the message lists every row's text, the judge question and
        // Listen100Adapter.canTouch, to show why no row fit.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append('|');
        }
        throw new AssertionError("no row for " + text + " in " + rows + " q=" + text(a, R.id.judge_question) + " " + Listen100Adapter.canTouch);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the intent that the finished drill started and checks its title and score extras.
     */
    private static void assertResult(Activity a, String title, int score) {
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(title, result.getStringExtra("train_title"));
        assertEquals(score, result.getIntExtra("train_score", -1));
    }
}
