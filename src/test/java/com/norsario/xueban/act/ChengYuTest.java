/*
 * Tests the idiom games: the chain game against the bear from menu through result and a replay,
 * the chain rules one answer at a time, the study pages that jump to a spoken idiom, and the quiz
 * that uncovers a hidden idiom. Spoken input reaches the activities in three ways: Speak.say, a
 * voice activity's result fed back through receiveResult with a key extra, and
 * SpeechRecognizer.hear. Game state lives in each activity's list or pager, so every step in a
 * test depends on the ones before it. The counts checked after each answer are the list's rows.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChengYuTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Builds row i from the adapter and collects its text with Speak.text, so rows can be read
     * without being laid out.
     */
    private static String row(ListView list, int i) {
        return Speak.text(list.getAdapter().getView(i, null, list));
    }

    /** From ChineseFragment's idiom cell, a chain game against the bear up to its result, then again. */
    @Test
    public void chainGameAgainstTheBear() throws Exception {
        Intent cell = new Intent().putExtra("index", 3).putExtra("type_title", "成语接龙");
        ActChengYuMenu menu = Robolectric.buildActivity(ActChengYuMenu.class, cell).setup().get();
        menu.findViewById(R.id.cy_menu_btn_b).performClick();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActChengYuConnect.class.getName(), game.getComponent().getClassName());

        ActChengYuConnect connect = Robolectric.buildActivity(ActChengYuConnect.class, game).setup().get();
        Host.settle(1500);
        ListView list = (ListView) connect.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // Each user turn is a click on the voice button followed by Speak.say with the words.
        connect.findViewById(R.id.btn_voice).performClick();
        Speak.say(connect, "我先说");
        // Saying 我先说 lets the user go first: the one opening row the list held is cleared, leaving
        // it empty.
        assertEquals(0, list.getAdapter().getCount());
        Host.advance(2500);
        Speak.say(connect, "八仙过海");
        // The user's row reads as the idiom followed by 我. After the waits, the bear's reply
        // starts with 海, the last character of 八仙过海.
        assertEquals("八仙过海我", row(list, 0));
        Host.advance(3000);
        Host.settle(1500);
        assertEquals("乐乐熊海阔天空", row(list, 1));

        connect.findViewById(R.id.btn_voice).performClick();
        Speak.say(connect, "空前绝后");
        Host.advance(3000);
        Host.settle(1500);
        // Row 3 comes after two user rows and one bear row: 八仙过海, 海阔天空, 空前绝后. The bear's reply
        // starts with 后, the last character of 空前绝后.
        assertEquals("乐乐熊后来居上", row(list, 3));
        connect.findViewById(R.id.btn_voice).performClick();
        Speak.say(connect, "上行下效");
        Host.advance(3000);
        Host.settle(1500);

        // After the user's third idiom and the waits, the next activity started is the result
        // screen.
        Intent end = shadowOf(connect).getNextStartedActivity();
        assertEquals(ActChengYuResult.class.getName(), end.getComponent().getClassName());
        ActChengYuResult result = Robolectric.buildActivity(ActChengYuResult.class, end).setup().get();
        // The result shows 3 for the user and 2 for the bear, matching the three user idioms and
        // the two bear rows seen above.
        assertEquals("3", ((TextView) result.findViewById(R.id.cy_result_your)).getText().toString());
        assertEquals("2", ((TextView) result.findViewById(R.id.cy_result_bear)).getText().toString());
        result.findViewById(R.id.cy_result_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.about_share_other).performClick();
        // The share button leads to a chooser, and the chooser's wrapped EXTRA_INTENT holds the
        // text to share.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("『3/5』"));

        result.findViewById(R.id.cy_result_again).performClick();
        // The result of the again button is fed back to the game by hand with receiveResult. The
        // game then empties its list and, after settling, holds one opening row again.
        shadowOf(connect).receiveResult(end, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals(0, list.getAdapter().getCount());
        Host.settle(1500);
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Plays one answer: it clicks the voice button and answers the voice activity that starts with
     * result code 0 and the words in the key extra. It returns the list's row count, so each check
     * sees how many rows that answer left.
     */
    private static int answer(ActChengYuConnect connect, String key) {
        connect.findViewById(R.id.btn_voice).performClick();
        Intent voice = shadowOf(connect).getNextStartedActivity();
        shadowOf(connect).receiveResult(voice, 0, new Intent().putExtra("key", key));
        return ((ListView) connect.findViewById(R.id.list)).getAdapter().getCount();
    }

    /**
     * The next idiom must start with the last character or a homophone of it, be new and have four characters;
     * one the server does not know as an idiom takes its point back.
     */
    @Test
    public void chainRule() {
        ActChengYuConnect connect = Robolectric.buildActivity(ActChengYuConnect.class).setup().get();
        Host.settle(1500);
        // 我先说 hands the first turn to the user, which clears the list.
        assertEquals(0, answer(connect, "我先说"));
        Host.advance(2500);
        assertEquals(1, answer(connect, "后来居上"));
        Host.advance(3000);
        Host.settle(1500);
        assertEquals("乐乐熊上行下效", row((ListView) connect.findViewById(R.id.list), 1));
        // 上行下效 was the bear's own idiom in row 1, so it is refused and the count stays 2.
        assertEquals(2, answer(connect, "上行下效"));
        // 一心一意 does not start with 效 or a homophone of it, so it is refused.
        assertEquals(2, answer(connect, "一心一意"));
        // 笑开 has only two characters, so it is refused even though 笑 sounds like 效.
        assertEquals(2, answer(connect, "笑开"));
        // 笑逐颜开 starts with 笑, a homophone of 效, so it is accepted as row 3.
        assertEquals(3, answer(connect, "笑逐颜开"));
        Host.advance(3000);
        Host.settle(1500);
        Intent end = shadowOf(connect).getNextStartedActivity();
        assertEquals(ActChengYuResult.class.getName(), end.getComponent().getClassName());
        // The score comes from the game's extras, not from the rows: two user idioms were listed,
        // yet your_count reads 1.
        assertEquals(1, end.getIntExtra("your_count", -1));
        assertEquals(1, end.getIntExtra("bear_count", -1));
    }

    /**
     * Gets the current page by calling the adapter's instantiateItem for the pager's current
     * index, rather than by child position, whose order can differ from page order.
     */
    private static View page(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.mViewPager);
        return (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The study pages turn to the idiom the user names, with its explanation and story; a non-idiom is told. */
    @Test
    public void studyTheSpokenIdiom() {
        ActChengYuStudy study = Robolectric.buildActivity(ActChengYuStudy.class).setup().get();
        Host.settle(1500);
        study.findViewById(R.id.start_record).performClick();
        // Here speech arrives through SpeechRecognizer.hear, not through a voice activity's
        // result.
        SpeechRecognizer.hear("画蛇添足");
        Host.settle(1500);
        View page = page(study);
        // The current page after settling must be the one for the spoken idiom, with its
        // explanation and story.
        assertEquals("画蛇添足", Speak.text(page.findViewById(R.id.words_container)));
        assertTrue(Speak.text(page.findViewById(R.id.cy_analyze)).contains("比喻做了多余的事"));
        assertTrue(Speak.text(page.findViewById(R.id.cy_story)).startsWith("故事 : 楚国有几个人比赛画蛇"));

        study.findViewById(R.id.start_record).performClick();
        SpeechRecognizer.hear("天下无双");
        Host.settle(1500);
        // A phrase that is not an idiom is reported only by this toast.
        assertEquals("你说的好像不是成语，乐乐熊没有找到！", ShadowToast.getTextOfLatestToast());
    }

    /** Quiz: the spoken idiom uncovers the hidden one; after two misses "芝麻开门" does too, before them it is a miss. */
    @Test
    public void quizRule() {
        ActChengYuTest quiz = Robolectric.buildActivity(ActChengYuTest.class).setup().get();
        Host.settle(1500);
        // Plays two rounds, on pager pages 0 and 1. Each round rebuilds the hidden idiom from the
        // tag on the first child of every tile.
        for (int p = 0; p < 2; p++) {
            ViewGroup tiles = (ViewGroup) page(quiz).findViewById(R.id.words_container_bear);
            StringBuilder idiom = new StringBuilder();
            for (int i = 0; i < tiles.getChildCount(); i++) {
                idiom.append(((ViewGroup) tiles.getChildAt(i)).getChildAt(0).getTag());
            }
            // In round 0, 芝麻开门 is the first and third answer, with 一二三四 as the second miss, so the
            // third answer comes after two misses and must uncover the idiom. Round 1 answers with
            // the idiom itself.
            String[] keys = p == 0 ? new String[]{"芝麻开门", "一二三四", "芝麻开门"} : new String[]{idiom.toString()};
            for (String key : keys) {
                // Before every answer the tiles show no text, so both misses in round 0, including
                // the early 芝麻开门, must leave them hidden.
                assertEquals("", Speak.text(tiles));
                page(quiz).findViewById(R.id.btn_voice).performClick();
                shadowOf(quiz).receiveResult(shadowOf(quiz).getNextStartedActivity(), 0, new Intent().putExtra("key", key));
            }
            // After the round's last answer, the tiles show the whole hidden idiom.
            assertEquals(idiom.toString(), Speak.text(tiles));
            ((ViewPager) quiz.findViewById(R.id.mViewPager)).setCurrentItem(1);
        }
    }
}
