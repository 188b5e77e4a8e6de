/*
 * Walks one word through the word-learning screens under Robolectric against the stub server,
 * building each next screen from the intent the previous one started. A separate test checks the
 * result screen's answer rule on its own. The speech recognizer is the stub one: hear queues what
 * the user says, and say holds the read button around it. press types letters on the word screen's
 * own keyboard.
 */
package net.talmetra.wordlearn;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;

import net.talmetra.wordlearn.model.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Host;

import static net.talmetra.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordCardsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Card, word list, read-aloud score, memory, typing, result, and on to the next word. */
    @Test
    public void learnsAWord() throws Exception {
        // The controller is kept so that later intents can be delivered to this same card screen
        // with newIntent.
        ActivityController<FlashWordMainActivity> main = Robolectric.buildActivity(FlashWordMainActivity.class,
                new Intent().putExtra("id", 5).putExtra("index", 1)).setup();
        FlashWordMainActivity card = main.get();
        // Waits in real time until the stub server's answers for the book have reached the card.
        Host.settle(2000);
        assertEquals("apple", text(card, R.id.tv_current_word));
        assertEquals("[ˈæpl] n.", text(card, R.id.tv_soundmark));
        assertNotNull(((ImageView) card.findViewById(R.id.word_picture)).getDrawable());

        card.findViewById(R.id.btn_look_words).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.word_menu_grid);
        assertEquals(8, grid.getAdapter().getCount());
        // Position 2 of the menu is orange, the word the card shows after returning.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent back = shadowOf(menu).getNextStartedActivity();
        ActivityInfo info = card.getPackageManager().getActivityInfo(back.getComponent(), 0);
        // singleTask means the existing card screen receives the intent, which the test imitates
        // with newIntent instead of building a new activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        main.newIntent(back);
        Host.settle(1500);
        assertEquals("orange", text(card, R.id.tv_current_word));

        card.findViewById(R.id.voice_view).performClick();
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        assertEquals("orange", text(read, R.id.tv_readview_word));
        say(read, "orange");
        say(read, "apple");
        ViewGroup voices = (ViewGroup) read.findViewById(R.id.listview_voices);
        // Rows appear in recording order: saying the shown word scores 100, and saying another
        // word scores 0.
        assertEquals("100分", text(voices.getChildAt(0), R.id.read_score));
        assertEquals("0分", text(voices.getChildAt(1), R.id.read_score));
        say(read, null); // nothing heard: the engine's error, and the recording listed unscored
        assertEquals("未知", text(voices.getChildAt(2), R.id.read_score));

        read.findViewById(R.id.btn_readview_quick_memory).performClick();
        FlashMemoryActivity memory = Robolectric.buildActivity(FlashMemoryActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
        assertEquals("orange", text(memory, R.id.tv_flash_word));
        memory.findViewById(R.id.btn_flash_confirm).performClick();

        WriteWordActvity write = Robolectric.buildActivity(WriteWordActvity.class, shadowOf(memory).getNextStartedActivity()).setup().get();
        assertEquals("橙子", text(write, R.id.tv_write_word_explain));
        // The field is tapped and the clock moved on before the key grids are searched.
        tap(write.findViewById(R.id.et_write_word));
        Host.settle(100);
        for (char c : "orange".toCharArray()) {
            // Keys are looked up by their upper-case label, yet the field receives the word in
            // lower case, as the check below shows.
            press(write, Character.toUpperCase(c));
        }
        assertEquals("orange", text(write, R.id.et_write_word));
        write.findViewById(R.id.input_btn_confirm).performClick();

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        assertEquals("回答正确！", text(result, R.id.tv_result));
        result.findViewById(R.id.btn_result_next).performClick();
        // The next button's intent goes back to the kept card screen, which moves on to the word
        // after orange.
        main.newIntent(shadowOf(result).getNextStartedActivity());
        Host.settle(1500);
        assertEquals("pear", text(card, R.id.tv_current_word));
    }

    /** The typed word must be the card's word exactly: case, spelling and a missing answer count as wrong. */
    @Test
    public void typedWordCheck() {
        // Sets the static current word directly, so each result screen judges against pear without
        // the card screen having loaded it.
        FlashWordMainActivity.mCurrentWord = new Gson().fromJson("{\"word\":\"pear\",\"chinese\":\"梨\"}", Word.class);
        // Each row holds a typed word and the expected verdict; the last row passes a null
        // submit_word extra.
        String[][] cases = {{"pear", "回答正确！"}, {"Pear", "回答错误！"}, {"pea", "回答错误！"}, {null, "回答错误！"}};
        for (String[] c : cases) {
            ResultActivity r = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("submit_word", c[0])).setup().get();
            // The typed word is the failure message, so a failing row names itself.
            assertEquals(c[0], c[1], text(r, R.id.tv_result));
        }
    }

    /** Holds the read button while the user says the words (null: says nothing). */
    private static void say(ReadActivity read, String words) throws InterruptedException {
        View button = read.findViewById(R.id.start_read);
        long t = SystemClock.uptimeMillis();
        // The down event starts the hold, and the words are queued to the recognizer while the
        // button is still held.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (words != null) {
            SpeechRecognizer.hear(words);
        }
        // Both the looper clock and real time move on, about a second each, while the button is
        // held.
        Host.advance(1000);
        Thread.sleep(850);
        // The up event is stamped a second after the down event, matching the clock moved on
        // above.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the screen score the recording and list it before the caller checks the rows.
        Host.advance(2000);
    }

    /** Presses a letter on the word screen's keyboard. */
    private static void press(WriteWordActvity write, char letter) {
        // Searches the three key grids in order and taps the first key whose label is the letter.
        for (int id : new int[]{R.id.input_gv1, R.id.input_gv2, R.id.input_gv3}) {
            GridView keys = (GridView) write.findViewById(id);
            // Only laid-out children are searched, so a key must be on screen to be found.
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button key = (Button) keys.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(letter))) {
                    tap(key);
                    return;
                }
            }
        }
        // Reached when no grid shows the letter, which fails the test.
        throw new AssertionError("no key " + letter);
    }

    private static String text(Object in, int id) {
        // Accepts either a list row or an activity, since the read scores are looked up inside
        // rows.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
