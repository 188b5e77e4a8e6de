/*
 * Robolectric test of the grammar module. The lesson screen loads lesson text by id, and its
 * listen button fetches the lesson audio into the cache. Its train button starts the quiz screen.
 * The quiz is answered with taps, with a pause after each, and its last answer starts the result
 * screen with a title and score.
 */
package net.talmetra.grammar;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;

import net.talmetra.listentrain.util.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

import static net.talmetra.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrammarTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The lesson loads and its mp3 is fetched to play; the quiz scores 2 right of 3 as 66. */
    @Test
    public void lessonThenQuiz() {
        GrammarActivity a = Robolectric.buildActivity(GrammarActivity.class, new Intent().putExtra("id", 1)).setup().get();
        Host.settle(1500);
        assertTrue(((TextView) a.findViewById(R.id.grammar_content)).getText().toString().startsWith("一般现在时"));
        a.findViewById(R.id.grammar_listen).performClick();
        Host.settle(1000);
        // The cache file is named by the MD5 encoding of the audio URL under CAHCE_PATH; its
        // existence shows the download completed.
        assertTrue(new File(CacheHelper.CAHCE_PATH + CacheHelper.ecodeByMD5("http://d.app.example/grammar/1.mp3")).isFile());
        a.findViewById(R.id.grammar_totrain).performClick();

        GrammarTrain t = Robolectric.buildActivity(GrammarTrain.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) t.findViewById(R.id.grammar_answer_list);
        // Row picks for the three questions; exactly two of them are right, giving 66, which is
        // 200 ÷ 3 truncated.
        int[] picks = {1, 3, 2};
        for (int i = 0; i < picks.length; i++) {
            assertEquals((i + 1) + "/3", ((TextView) t.findViewById(R.id.index_tv)).getText().toString());
            Host.advance(100);
            tap(list.getChildAt(picks[i]));
            if (i == 0) {
                tap(list.getChildAt(picks[i])); // a second tap on an answered question counts for nothing
            }
            // Covers the pause before the next question appears.
            Host.advance(3100);
        }
        assertEquals("2", ((TextView) t.findViewById(R.id.listen_correct_count)).getText().toString());
        // The last answer starts the result screen with its title and score as extras.
        Intent result = shadowOf(t).getNextStartedActivity();
        assertEquals("英语-语法", result.getStringExtra("train_title"));
        assertEquals(66, result.getIntExtra("train_score", -1));
    }
}
