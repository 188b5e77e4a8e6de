/*
 * Two Robolectric tests of the arithmetic game. The first opens the list screen, follows the
 * intent its first row starts into the play screen, and plays a full 20-question round on the
 * on-screen keypad. The second calls the question generator for each type and checks every stored
 * answer against its subject. Both use valueOf, which recomputes an answer from the subject text
 * alone, so the typed answers and the checks do not depend on the game's own stored answer.
 */
package com.talmetra.game.caculator;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.game.caculator.gui.CaculatorGameListActivity;
import com.talmetra.game.caculator.gui.CaculatorGamePlayActivity;
import com.talmetra.game.sudoku.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaculatorGameTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The list (as MathsMenu opens it) starts a game; right answers score 5, a wrong one nothing. */
    @Test
    public void playsAGameFromTheList() {
        CaculatorGameListActivity list = Robolectric.buildActivity(CaculatorGameListActivity.class, new Intent()).setup().get();
        ListView games = (ListView) list.findViewById(R.id.gameList);
        // Five game types are listed; row 0 is clicked, and the intent it starts becomes the play
        // activity's launch intent.
        assertEquals(5, games.getAdapter().getCount());
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);

        Intent next = shadowOf(list).getNextStartedActivity();
        CaculatorGamePlayActivity play = Robolectric.buildActivity(CaculatorGamePlayActivity.class, next).setup().get();
        assertEquals("20以内加减法", text(play, R.id.titleText));
        for (int i = 0; i < 20; i++) {
            String subject = text(play, R.id.subjectText);
            int value = valueOf(subject);
            // Only question index 1 gets a wrong answer, one more than the true value; for "7+5="
            // it types "13". That leaves 19 right answers.
            type(play, String.valueOf(i == 1 ? value + 1 : value));
            play.findViewById(R.id.button_value_ok).performClick();
            // The twentieth answer ends the round, so the per-question checks only run before it.
            if (i < 19) {
                // After a right answer the subject must change; only on the wrong answer's turn
                // may it stay the same.
                assertTrue(!subject.equals(text(play, R.id.subjectText)) || i == 1);
                assertEquals("", text(play, R.id.subjectValueText));
            }
        }
        assertEquals(View.VISIBLE, play.findViewById(R.id.endLayout).getVisibility());
        // 19 right answers × 5 points = 95; the wrong one adds nothing.
        assertEquals("当前得分：95分", text(play, R.id.scoreText));
    }

    /** Each type's 20 questions keep the answer the subject computes to, within the type's range. */
    @Test
    public void everyAnswerIsTheValueOfItsSubject() {
        // Upper bound per type index: types 0 and 2 stay within 20, and types 1, 3 and 4 stay
        // within 100.
        int[] max = {20, 100, 20, 100, 100};
        // Questions are random, so every type is generated 20 times to cover more subjects.
        for (int round = 0; round < 20; round++) {
            for (int type = 0; type < 5; type++) {
                List<CaculatorModel> questions = CaculatorUtils.initGameDataByType(type);
                assertEquals(20, questions.size());
                for (CaculatorModel q : questions) {
                    assertEquals(q.getmSubject(), valueOf(q.getmSubject()), q.getmAnswer());
                    assertTrue(q.getmSubject(), q.getmAnswer() >= 0 && q.getmAnswer() <= max[type]);
                }
            }
        }
        // An index past the last type yields an empty list rather than an exception.
        assertEquals(0, CaculatorUtils.initGameDataByType(5).size());
    }

    private static void type(CaculatorGamePlayActivity play, String digits) {
        int[] ids = {R.id.button_value_0, R.id.button_value_1, R.id.button_value_2, R.id.button_value_3, R.id.button_value_4,
                R.id.button_value_5, R.id.button_value_6, R.id.button_value_7, R.id.button_value_8, R.id.button_value_9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its button index; only digits fit, since a '-'
            // would fall outside the array.
            play.findViewById(ids[c - '0']).performClick();
        }
    }

    private static String text(CaculatorGamePlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Computes a subject such as "12-3+4=" or "6×4÷8=" from left to right. */
    private static int valueOf(String subject) {
        String s = subject.replace("=", "");
        int value = 0;
        // Starting with '+' adds the first number to 0.
        char op = '+';
        int i = 0;
        while (i < s.length()) {
            int j = i;
            while (j < s.length() && Character.isDigit(s.charAt(j))) {
                j++;
            }
            int n = Integer.parseInt(s.substring(i, j));
            // There is no operator precedence. "6×4÷8=" gives 6×4 = 24, then 24 ÷ 8 = 3. "2+3×4"
            // would give 20, not 14. Division truncates.
            value = op == '+' ? value + n : op == '-' ? value - n : op == '×' ? value * n : value / n;
            if (j < s.length()) {
                // The character after a number is the next operator; i = j + 1 then skips over it.
                op = s.charAt(j);
            }
            i = j + 1;
        }
        return value;
    }
}
