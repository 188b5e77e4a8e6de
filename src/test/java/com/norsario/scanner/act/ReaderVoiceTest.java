/*
 * Walks picture book 1 through ReaderVoice and the screens it leads to. Listen mode turns the
 * pages as each page's audio plays, and read mode records the child's voice and plays it back. The
 * practice quiz scores the answers and can send the reader back to the story. Each launch intent
 * is taken from a button click on the previous screen, so the extras checked are the ones the app
 * builds. The book helper waits for loading before the grade is read, and pick taps one answer.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.scanner.utils.Player;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderVoiceTest {

    @Before
    public void setUp() throws Exception {
        // AppreciationTest's setUp supplies the played list checked in listen mode.
        new AppreciationTest().setUp();
    }

    private static ReaderVoice book() {
        ReaderVoice rv = Robolectric.buildActivity(ReaderVoice.class, new Intent().putExtra("id", "1")).setup().get();
        Host.settle(1500);
        return rv;
    }

    private static Intent click(Activity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks option k of the current question; the quiz moves on 300 ms later. */
    private static void pick(Activity a, int k) {
        ((ViewGroup) a.findViewById(R.id.reader_voice_answer_container)).getChildAt(k).performClick();
        Host.advance(300);
    }

    /** The book's config.xml gives its grade, pages and quiz; listen plays page after page, read records, the quiz scores. */
    @Test
    public void listenReadQuiz() throws Exception {
        ReaderVoice rv = book();
        assertEquals("一年级", text(rv, R.id.reader_voice_grade));

        ActivityController<ReaderVoicePlay> c = Robolectric.buildActivity(ReaderVoicePlay.class, click(rv, rv.findViewById(R.id.reader_voice_listen))).setup();
        ReaderVoicePlay listen = c.get();
        ViewPager pager = (ViewPager) listen.findViewById(R.id.reader_voice_page);
        Host.settle(500);
        Host.advance(2000);
        Host.advance(800);
        Host.settle(500);
        // After 1.mp3 has played, listen mode turns to page 1 and starts 2.mp3, so exactly two
        // sources have played at this point.
        assertEquals(1, pager.getCurrentItem());
        String m = "http://media.example/iphone/res/reader_voice/1/";
        assertEquals(AppreciationTest.sources(m + "1.mp3", m + "2.mp3"), AppreciationTest.played);
        listen.findViewById(R.id.listen_pause).performClick();
        assertEquals(View.VISIBLE, listen.findViewById(R.id.listen_start_container).getVisibility());
        // The listen screen is taken through pause, stop and destroy before read mode opens,
        // leaving one ReaderVoicePlay alive for the recording checks.
        c.pause().stop().destroy();

        ReaderVoicePlay read = Robolectric.buildActivity(ReaderVoicePlay.class, click(rv, rv.findViewById(R.id.reader_voice_reader))).setup().get();
        assertEquals("读 书", text(read, R.id.reader_voice_play_title_name));
        read.findViewById(R.id.listen_pause).performClick();
        read.findViewById(R.id.record).performClick();
        assertEquals("录音开始!", ShadowToast.getTextOfLatestToast());
        read.findViewById(R.id.stop).performClick();
        assertEquals("录音结束!", ShadowToast.getTextOfLatestToast());
        // the recording played back stops with the stop button
        new java.io.File(ReflectionHelpers.<String>getField(read, "recorder_path")).createNewFile();
        read.findViewById(R.id.play).performClick();
        assertTrue(Player.newInstance().isPlaying());
        read.findViewById(R.id.stop).performClick();
        assertFalse(Player.newInstance().isPlaying());
        pager = (ViewPager) read.findViewById(R.id.reader_voice_page);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The quiz is opened from page 2, the last of the three pages.
        Intent quiz = click(read, read.findViewById(R.id.reader_voice_write));
        assertEquals(ReaderVoicePractice.class.getName(), quiz.getComponent().getClassName());

        ReaderVoicePractice p = Robolectric.buildActivity(ReaderVoicePractice.class, quiz).setup().get();
        assertEquals("Who is this man?", text(p, R.id.reader_voice_question));
        pick(p, 0);
        assertEquals("Who is this woman?", text(p, R.id.reader_voice_question));
        pick(p, 0);
        // Option 0 is right for the first question and wrong for the second, so the score is one
        // right and one wrong.
        assertEquals("答对了1道题！", text(p, R.id.reader_voice_practice_title));
        assertEquals("还有1道题答错了，再读一读故事吧。", text(p, R.id.reader_voice_practice_content));
        Intent again = click(p, p.findViewById(R.id.reader_voice_again));
        // Reading again goes back to item 2, with the story's pages passed as a serializable list
        // of two.
        assertEquals(2, again.getIntExtra("item", 0));
        assertEquals(2, ((java.util.List<?>) again.getSerializableExtra("pages")).size());
    }

    /** Scores: all right, and none (OK pressed before any answer). */
    @Test
    public void scores() {
        ReaderVoice rv = book();
        Intent quiz = click(rv, rv.findViewById(R.id.reader_voice_write));
        ReaderVoicePractice p = Robolectric.buildActivity(ReaderVoicePractice.class, quiz).setup().get();
        pick(p, 0);
        // Option 0 and then option 1 are the right answers, so both questions count.
        pick(p, 1);
        assertEquals("答对了2道题！", text(p, R.id.reader_voice_practice_title));
        assertEquals("2道题全部答对，真棒！", text(p, R.id.reader_voice_practice_content));
        // A new practice screen built from the same intent starts with no answers given.
        p = Robolectric.buildActivity(ReaderVoicePractice.class, quiz).setup().get();
        ViewGroup index = (ViewGroup) p.findViewById(R.id.reader_voice_index_container);
        // The last child of the index row acts as the finish button; pressed before any pick, both
        // questions count as wrong.
        index.getChildAt(index.getChildCount() - 1).performClick();
        assertEquals("答对了0道题，要加油哦！", text(p, R.id.reader_voice_practice_title));
        assertEquals("还有2道题答错了，再读一读故事吧。", text(p, R.id.reader_voice_practice_content));
    }
}
