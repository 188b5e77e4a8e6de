/*
 * Robolectric test of the poetry module. The poem screen shows the text and its notes in tabbed
 * fragments, and caches the recitation audio when play is checked. Its top-right button passes the
 * poem body to the fill-in exercise. The exercise blanks one character per line and offers
 * characters to pick, and after the last line it starts the result screen with a title and score.
 */
package net.talmetra.poem;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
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
public class PoetryTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The text and its notes in two tabs, the recitation, then the exercise: 3 of 4 lines filled right score 75. */
    @Test
    public void readThenFill() {
        PoetryActivity p = Robolectric.buildActivity(PoetryActivity.class, new Intent().putExtra("id", 1)).setup().get();
        Host.settle(1500);
        RadioGroup tabs = (RadioGroup) p.findViewById(R.id.radios);
        assertEquals("注释翻译", ((TextView) tabs.getChildAt(1)).getText().toString());
        String body = "床前明月光，疑是地上霜。\n举头望明月，低头思故乡。";
        // The read fragment must show the body exactly; any other fragment must contain the
        // translation section.
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            String shown = ((TextView) f.getView().findViewById(R.id.poemContent)).getText().toString();
            assertTrue(shown, f instanceof PoetryReadFragment ? shown.equals(body) : shown.contains("【翻译】\n明亮的月光"));
        }
        ((CheckBox) p.findViewById(R.id.poemPlay)).setChecked(true);
        Host.settle(1000);
        // The audio file is cached under the MD5 of its URL once playback has fetched it.
        assertTrue(new File(CacheHelper.CAHCE_PATH + CacheHelper.ecodeByMD5("http://d.app.example/guoxue/1.mp3")).isFile());
        p.findViewById(R.id.topButtonRight).performClick();

        Intent exercise = shadowOf(p).getNextStartedActivity();
        // The exercise gets the poem body through the POEM_BODY extra.
        assertEquals(body, exercise.getStringExtra(PoetryActivity.POEM_BODY));
        FillPoetryActivity f = Robolectric.buildActivity(FillPoetryActivity.class, exercise).setup().get();
        String[] lines = {"床前明月光", "疑是地上霜", "举头望明月", "低头思故乡"};
        ListView options = (ListView) f.findViewById(R.id.grammar_answer_list);
        for (int i = 0; i < lines.length; i++) {
            String question = ((TextView) f.findViewById(R.id.grammar_question)).getText().toString();
            int blank = question.indexOf("（　）");
            String answer = lines[i].substring(blank, blank + 1);
            assertEquals(lines[i], question.replace("（　）", answer));
            Host.advance(100);
            for (int k = 0; k < options.getChildCount(); k++) {
                View row = options.getChildAt(k);
                // Only the second line (i == 1) taps a wrong character: 3 of 4 gives 75.
                if (answer.equals(((TextView) row.findViewById(R.id.fillpoetry_item_text)).getText().toString()) == (i != 1)) {
                    tap(row);
                    break;
                }
            }
            // Covers the pause before the next line appears.
            Host.advance(1600);
        }
        Intent result = shadowOf(f).getNextStartedActivity();
        assertEquals("国学-填字", result.getStringExtra("train_title"));
        assertEquals(75, result.getIntExtra("train_score", -1));
    }
}
