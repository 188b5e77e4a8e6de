/*
 * Robolectric tests of the single-choice quiz and its result screen. The start helper builds the
 * intent by action name, checks that the manifest resolves it, and launches the quiz with a book
 * id and unit index. Answers are given with raw touch events, and a pause passes between
 * questions. After the last question the quiz starts the result screen with the score. The
 * result's own result can be fed back to restart the quiz. The second test covers a failed load
 * and the share-of-students text the result view derives from a score.
 */
package com.teldalor.singlechoice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** EnHandler's implicit intent opens unit 1 of book 7; 2 of 3 right gives 66 on the result screen. */
    @Test
    public void answersAUnitAndShowsTheScore() throws Exception {
        SingleChoice quiz = start(7, 1);
        assertEquals("1/3", text(quiz, R.id.index_tv));
        assertEquals("—What's your name? —____ name is Gina.", text(quiz, R.id.grammar_question));
        // Row 0 is right, so the correct count becomes 1.
        pick(quiz, 0);
        assertEquals("1", text(quiz, R.id.listen_correct_count));
        Host.advance(3000);
        ListView list = (ListView) quiz.findViewById(R.id.grammar_answer_list);
        // The second question has fewer choices; its spare fourth row stays in the list but is
        // GONE.
        assertEquals(View.GONE, list.getChildAt(3).getVisibility());
        // Row 2 is wrong, so the error count becomes 1.
        pick(quiz, 2);
        assertEquals("1", text(quiz, R.id.listen_error_count));
        Host.advance(3000);
        pick(quiz, 1);
        Host.advance(3000);

        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        // 2 right of 3 gives 66, which is 200 ÷ 3 with the fraction dropped.
        assertEquals(66, next.getIntExtra(ResultActivity.TRAIN_SCORE, -1));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        assertEquals("66分", text(result, R.id.result_tv_time));
        assertEquals("单项选择", text(result, R.id.result_tv_tittle));
        result.findViewById(R.id.result_retry).performClick();
        // Passing the retry result back resets the counters and returns to question 1 of 3.
        shadowOf(quiz).receiveResult(next, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertEquals("0", text(quiz, R.id.listen_correct_count));
        assertEquals("1/3", text(quiz, R.id.index_tv));
    }

    /** An unknown book ends in the load error; the share of students beaten follows the score. */
    @Test
    public void unknownBookAndBeatenShare() throws Exception {
        // Book 99 has no content, so the quiz only shows the load-error toast.
        start(99, 1);
        assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent()).setup().get();
        ResultView view = (ResultView) result.findViewById(R.id.listen_resultview);
        // Pairs of score and expected beaten percentage, each shown with a 12-second time. For
        // example, 80 must show 64%.
        int[][] cases = {{100, 99}, {80, 64}, {50, 10}, {40, 1}};
        for (int[] c : cases) {
            view.setResult(c[0], 12);
            assertEquals("用时12秒,你的成绩击败了全国" + c[1] + "%的同学！", text(result, R.id.result_text));
        }
    }

    /** Starts the quiz as EnHandler.startSelect does: by action name, resolved through the package manager. */
    private static SingleChoice start(int id, int index) {
        Intent i = new Intent();
        i.setAction("com.teldalor.singlechoice.SingleChoice");
        i.putExtra("id", id);
        i.putExtra("index", index);
        // Fails through assertNotNull if no activity in the manifest declares this action.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        assertNotNull(ri);
        // The resolved component is set explicitly, so the launched quiz receives the same intent
        // an implicit start would deliver.
        i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        SingleChoice quiz = (SingleChoice) Robolectric.buildActivity(SingleChoice.class, i).setup().get();
        Host.settle(1500);
        return quiz;
    }

    private static void pick(SingleChoice quiz, int row) {
        // Child index equals adapter position only while the list is unscrolled, which holds for
        // these short lists.
        View item = ((ListView) quiz.findViewById(R.id.grammar_answer_list)).getChildAt(row).findViewById(R.id.singlechoice_item_layout);
        long t = SystemClock.uptimeMillis();
        // Raw down and up events at (1,1) with equal timestamps, since the row reacts to touches
        // rather than to performClick.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets work posted by the tap run before the caller asserts.
        Host.advance(1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
