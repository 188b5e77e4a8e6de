/*
 * Drives the video quiz screens under Robolectric against the stub server that Host.setUp starts,
 * checking what each screen shows and the intents the screens pass along. One test answers a
 * three-question quiz, builds the result screen from the quiz's intent, opens one answer's detail
 * and retries. Another plays a video to its end and follows the button into the quiz, and a third
 * checks the result screen's share and praise rules directly. Host.settle waits in real time for
 * server answers, while Host.advance only moves the looper clock for posted work.
 */
package net.talmetra.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import host.Host;

import static net.talmetra.Taps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTrainTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test gets a started server, a cleared recognizer and
        // media that plays.
        Host.setUp();
    }

    /** The quiz of a chapter's video (as the scanner menu opens it), its result grid, one answer's detail, and a retry. */
    @Test
    public void quizResultDetail() {
        // The url extra is the quiz address the screen loads its questions from, and the settle
        // below waits until those answers reach the screen.
        VideoTrain train = Robolectric.buildActivity(VideoTrain.class, new Intent().putExtra("url",
                "http://api.learning.example:8080/IlessonManager/video/getExciseByBookidAndIndex.do?bookID=5&index=1")).setup().get();
        Host.settle(1500);
        assertEquals("认识图形", text(train, R.id.train_tittle));
        assertEquals("/3", text(train, R.id.train_count_total));
        ListView rows = (ListView) train.findViewById(R.id.train_item_listview);
        // picks[i] is the row tapped for question i and counts[i] is how many answers that
        // question offers; row 0 is recorded as "A" and row 1 as "B", so the picks give A, A, B
        // with two marked right.
        int[] picks = {0, 0, 1};
        int[] counts = {4, 3, 2};
        for (int i = 0; i < picks.length; i++) {
            assertEquals(String.valueOf(i + 1), text(train, R.id.train_current_index));
            assertEquals(counts[i], rows.getAdapter().getCount());
            Host.advance(100);
            tap(rows.getChildAt(picks[i]));
            // Moves the clock past what the screen posts after an answer, so the next question
            // (or, after the last one, the result screen) is in place before the next check.
            Host.advance(3100);
        }
        // Robolectric records the started intent instead of opening the screen, so the test builds
        // the result screen from it.
        Intent done = shadowOf(train).getNextStartedActivity();
        assertEquals(2, done.getIntExtra("train_right", -1));
        assertArrayEquals(new String[]{"A", "A", "B"}, done.getStringArrayExtra("result_list"));

        VideoTrainResult result = Robolectric.buildActivity(VideoTrainResult.class, done).setup().get();
        assertEquals("加油!", text(result, R.id.video_train_result_comment_tv));
        // 38 fits the beatRule rule if two of three right counts as 66 points: 34 below 100 times
        // 1.8 is 61.2, and 100 minus that is 38.8, shown as 38.
        assertEquals("你的成绩击败了全国38%的同学！", text(result, R.id.video_train_result_beat_tv));
        assertEquals("正确：2", text(result, R.id.train_right_count_tv));
        GridView grid = (GridView) result.findViewById(R.id.video_train_answer_grid);
        // Position 1 is the second answer, so the detail screen opens on question 2 and shows that
        // question's explanation.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        VideoTrainDetail detail = Robolectric.buildActivity(VideoTrainDetail.class, shadowOf(result).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        assertEquals("2", text(detail, R.id.train_current_index));
        assertEquals("正方形有4条边，4个角。", text(detail, R.id.video_train_detail));

        result.findViewById(R.id.video_train_result_btn_retrain).performClick();
        // Robolectric does not hand a finished activity's result back, so the test delivers the
        // result screen's result intent to the quiz, which then restarts at question 1.
        shadowOf(train).receiveResult(done, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertEquals("1", text(train, R.id.train_current_index));
    }

    /** The micro-video player (as its callers start it) ends on replay and 去做题, which opens the video's quiz. */
    @Test
    public void playerEndsIntoTheQuiz() {
        MicroVideoActivity player = Robolectric.buildActivity(MicroVideoActivity.class, new Intent()
                .putExtra("url", "http://d.videocourse.example/course-service/download/math_video/5/1.mp4")
                .putExtra("has_excise", true)).setup().get();
        Host.settle(1000);
        // Calls the view's completion listener directly instead of waiting out the 2000 ms media
        // length that Host.setUp reports.
        shadowOf((VideoView) player.findViewById(R.id.vv_videoview)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, player.findViewById(R.id.video_play_view).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_over).getVisibility());
        // The has_excise extra set above is what makes the end view offer the quiz button.
        assertEquals("去做题", text(player, R.id.video_over_totrain));
        player.findViewById(R.id.video_over_totrain).performClick();
        VideoTrain train = Robolectric.buildActivity(VideoTrain.class, shadowOf(player).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        assertEquals("认识图形", text(train, R.id.train_tittle));
    }

    /** The result's "beat" share: 1.8 points a point below 100, at least 1, 0 for 0 and 99 for 100; 80 and up is praised. */
    @Test
    public void beatRule() {
        VideoTrainResult r = Robolectric.buildActivity(VideoTrainResult.class, new Intent()
                .putExtra("result_list", new String[0]).putExtra("answer_list", new String[0])).setup().get();
        String[] beat = new String[5];
        int[] scores = {0, 40, 80, 95, 100};
        for (int i = 0; i < scores.length; i++) {
            // Strips every non-digit, so the share sentence is reduced to its number.
            beat[i] = r.getResult(scores[i]).replaceAll("\\D", "");
        }
        // Traced by the rule: 40 is 60 below 100, which is 108 off and is clamped up to 1; 80 is
        // 36 off, giving 64; 95 is 9 off, giving 91.
        assertEquals(Arrays.asList("0", "1", "64", "91", "99"), Arrays.asList(beat));
        assertEquals("加油!", r.getComment(79));
        assertEquals("真棒!", r.getComment(80));
    }

    /**
     * Casts the found view to TextView, so the id must name one.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
