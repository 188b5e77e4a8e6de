/*
 * Robolectric checks for the culture screens: the 唐诗接龙 poetry game, the camera screen, the
 * culture-book player and the stroke-order screen. Each test builds its activity from an intent,
 * drives it through clicks or injected activity results, and asserts on the text the screen then
 * shows. Host.setUp runs before each test, and the tests move time forward with Host.advance or
 * Host.settle before reading views that fill in later. nextLine reads the expected answer from the
 * same PoetryService poem data, so the game test does not depend on which line is drawn.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.ui.data.GxMenu;
import com.norsario.ui.data.GxTxt;

import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.service.PoetryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import host.Host;
import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class CultureScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or is not a TextView fails the
     * test with an exception.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The line after the one shown, from the poems PoetryService holds. */
    private static String nextLine(Activity a, String line) {
        // A fresh PoetryService loaded with the activity as context, so the answer comes from the
        // same poem map the game reads.
        PoetryService poems = new PoetryService();
        poems.loadPoetry(a);
        for (String v : poems.getPoetryMap().values()) {
            // The line must be followed by "，" or, failing that, "。". A line that ends a poem can
            // still match. Example: v = "床前明月光，疑是地上霜。" and line = "床前明月光" give i = 0; substring(6)
            // is "疑是地上霜。", and the split returns "疑是地上霜".
            int i = v.indexOf(line + "，");
            i = i < 0 ? v.indexOf(line + "。") : i;
            if (i >= 0) {
                return v.substring(i + line.length() + 1).split("[，。]")[0];
            }
        }
        // If no poem holds the line, the test fails with the line as the message.
        throw new AssertionError(line);
    }

    /** A round of 唐诗接龙 as the voice command opens it: a right answer counts, a wrong one shows the line. */
    @Test
    public void poetryGameRound() {
        // Extras as the voice command opens the game; index, item and type_server are -1 and
        // voicecmd is true.
        Intent start = new Intent().putExtra("type_title", "唐诗接龙").putExtra("index", -1)
                .putExtra("item", -1).putExtra("type_server", -1).putExtra("voicecmd", true);
        PoetryGame game = Robolectric.buildActivity(PoetryGame.class, start).setup().get();
        assertEquals("唐诗接龙", text(game, R.id.title));
        // The comma is stripped so the shown line can be looked up with the punctuation nextLine
        // adds.
        String line = text(game, R.id.poem_line).replace("，", "");
        game.findViewById(R.id.btn_voice).performClick();
        // Only the intent that starts ActVoice is checked; ActVoice itself is never run, and its
        // result is injected below.
        Intent voice = shadowOf(game).getNextStartedActivity();
        assertEquals(ActVoice.class.getName(), voice.getComponent().getClassName());
        String expect = nextLine(game, line);
        // The answer carries a trailing "。". The check expects it to count as right, with a score
        // of 1 right out of 1.
        shadowOf(game).receiveResult(voice, 0, new Intent().putExtra("key", expect + "。"));
        assertEquals("答对了！" + expect, text(game, R.id.poem_answer));
        assertEquals("答对 1 / 1", text(game, R.id.poem_score));

        // After 3000 ms of simulated time the game is expected to show a new line, which is read
        // again here.
        Host.advance(3000);
        expect = nextLine(game, text(game, R.id.poem_line).replace("，", ""));
        // "小白兔" matches no line, so the round counts as wrong and the score becomes 1 of 2.
        shadowOf(game).receiveResult(voice, 0, new Intent().putExtra("key", "小白兔"));
        assertEquals("不对哦，下一句是：" + expect, text(game, R.id.poem_answer));
        assertEquals("答对 1 / 2", text(game, R.id.poem_score));
    }

    /** The spoken answer is right when it holds the line or misses it by one character in five. */
    @Test
    public void poetryAnswerRule() {
        // An exact match, a match with punctuation in the answer, and an answer that contains the
        // line are all right.
        assertTrue(PoetryGame.isRight("疑是地上霜", "疑是地上霜"));
        assertTrue(PoetryGame.isRight("疑是，地上霜！", "疑是地上霜"));
        assertTrue(PoetryGame.isRight("床前明月光疑是地上霜", "疑是地上霜"));
        // "疑似地上霜" differs in one character of five, so it is right; "疑似地上双" differs in two, so it
        // is wrong.
        assertTrue(PoetryGame.isRight("疑似地上霜", "疑是地上霜"));
        assertFalse(PoetryGame.isRight("疑似地上双", "疑是地上霜"));
    }

    /** ChatFragment's "拍照" opens the camera; the shutter returns the saved photo's path in "photo". */
    @Test
    public void cameraReturnsThePhoto() {
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        cam.findViewById(R.id.take_photo).performClick();
        // The shutter finishes the screen with RESULT_OK, and the "photo" extra must name an
        // existing file.
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        assertTrue(new File(shadowOf(cam).getResultIntent().getStringExtra("photo")).isFile());
    }

    /** An entry of a culture book, as ActGxMenu opens it: its audio plays, its timed text shows, next steps on. */
    @Test
    public void gxPlayerPlaysTheEntry() throws Exception {
        // Data.where keeps only the stub menu entries whose "book" is "1". The TypeToken keeps the
        // generic list type for Gson.
        ArrayList<GxMenu> datas = new Gson().fromJson(Data.where(Data.array("preschool/gx_menus.json"), "book", "1"),
                new TypeToken<ArrayList<GxMenu>>() { }.getType());
        Intent it = new Intent().putExtra("book_name", "弟子规").putExtra("menu", datas.get(0))
                .putExtra("position", 0).putExtra("datas", datas);
        ActGxPlayer p = Robolectric.buildActivity(ActGxPlayer.class, it).setup().get();
        // Lets the entry's text and audio load before the views are read.
        Host.settle(1500);
        assertEquals("总叙", text(p, R.id.content_title));
        ListView list = (ListView) p.findViewById(R.id.list);
        // The first entry, 总叙, is split into 3 timed lines, and its audio is 2 seconds long
        // ("00:02").
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("弟子规，圣人训", ((GxTxt) list.getAdapter().getItem(0)).getContent());
        assertEquals("00:02", text(p, R.id.progress_length));
        // 1200 ms of playback followed by a settle is expected to show one elapsed second,
        // "00:01".
        Host.advance(1200);
        Host.settle(600);
        assertEquals("00:01", text(p, R.id.progress_txt));
        p.findViewById(R.id.next).performClick();
        Host.settle(1000);
        assertEquals("入则孝", text(p, R.id.content_title));
        assertEquals(2, list.getAdapter().getCount());
        // The second entry is the last in datas, so next only shows the toast.
        p.findViewById(R.id.next).performClick();
        assertEquals("已经是最后一篇了", getTextOfLatestToast());
    }

    /** 汉字笔画 (ZaoJiaoActivity's cell 7) loads a character and builds it stroke by stroke. */
    @Test
    public void wordAddBuildsTheStrokes() {
        // index 7 with the 汉字笔画 title, as that grid cell opens it.
        ActWordAdd w = Robolectric.buildActivity(ActWordAdd.class, new Intent().putExtra("index", 7)
                .putExtra("type_title", "汉字笔画")).setup().get();
        Host.settle(1500);
        // The first character loaded reads "yī".
        assertEquals("yī", text(w, R.id.word_pinyin));
        ((LinearLayout) w.findViewById(R.id.words_container)).getChildAt(3).performClick();
        // Child 3 of words_container is expected to hold a character of 3 strokes.
        Host.settle(1500);
        assertEquals("共3笔，点“下一笔”开始写", text(w, R.id.word_stroke));
        // Three clicks on next draw strokes 1 to 3; a fourth click past the last stroke only shows
        // the toast.
        for (int i = 0; i < 3; i++) {
            w.findViewById(R.id.next).performClick();
        }
        assertEquals("第3笔 / 共3笔", text(w, R.id.word_stroke));
        w.findViewById(R.id.next).performClick();
        assertEquals("写完啦，真棒！", getTextOfLatestToast());
        // pre steps back one stroke, from 3 to 2.
        w.findViewById(R.id.pre).performClick();
        assertEquals("第2笔 / 共3笔", text(w, R.id.word_stroke));
        // Lets drawing still queued after the last click run before the activity is torn down.
        Host.settle(500);
    }
}
