/*
 * Drives the app's speaking screens under Robolectric. Each test starts an activity from the
 * extras its caller would send, or from the screen ScanSucess opens for a scanned code. Spoken
 * input goes through the say helper, which clicks the screen's voice button and then lets Speak
 * run the voice dialog and hand its result back, so the click has to start that dialog first.
 * Assertions read only visible text through Speak.text, so a hidden container reads as an empty
 * string. Host.setUp runs before every test.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.scanner.act.Listen;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.model.MyString;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Host;
import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Joins the text of the visible TextViews under the view with this id. A hidden container
     * yields "", which several assertions below use to mean that nothing is shown.
     */
    private static String shown(Activity a, int id) {
        return Speak.text(a.findViewById(id));
    }

    /**
     * Order matters here: the click has to start ActVoice before Speak.say takes the caller's next
     * started activity, or its component assertion fails.
     */
    private static void say(Activity a, String text) {
        a.findViewById(R.id.btn_voice).performClick();
        Speak.say(a, text);
    }

    /** The screen a scanned code opens through ScanSucess. */
    private static Intent scan(String code) {
        // A bare, set-up Activity is enough as the context ScanSucess starts from, and its shadow
        // records the intent that ScanSucess started.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        new ScanSucess(scanner, code);
        // Null if ScanSucess started nothing, so a caller reading getComponent on it fails at that
        // point.
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** As Similar starts it: saying the shown word uncovers its partner; the fourth miss uncovers it 6 s later. */
    @Test
    public void oppositePairs() {
        // The list alternates a shown word and its partner, so 高兴/难过 and 大/小 make the two rounds
        // the test walks through.
        ArrayList<MyString> pairs = new ArrayList<MyString>();
        pairs.add(new MyString(1, "高兴", "/v/1.mp3"));
        pairs.add(new MyString(2, "难过", "/v/2.mp3"));
        pairs.add(new MyString(3, "大", "/v/3.mp3"));
        pairs.add(new MyString(4, "小", "/v/4.mp3"));
        Intent start = new Intent().putExtra("type", 1).putExtra("title", "反义词").putExtra("data", pairs);
        ActOpposite a = Robolectric.buildActivity(ActOpposite.class, start).setup().get();
        assertEquals("反义词", shown(a, R.id.title));
        assertEquals("高兴", shown(a, R.id.words_container));
        // Four wrong tries on 高兴. The right word is said straight after, so the partner asserted
        // below comes from that answer and not from a delayed reveal.
        for (int miss = 0; miss < 4; miss++) {
            say(a, "太");
        }
        say(a, "高兴");
        assertEquals("难过", shown(a, R.id.words_container_bear));

        // Moves on while the reveal that 高兴's fourth miss set up is still due.
        a.findViewById(R.id.next).performClick();
        assertEquals("大", shown(a, R.id.words_container));
        Host.advance(6000); // the reveal due for 高兴 does not show the next word's answer
        assertEquals("", shown(a, R.id.words_container_bear));
        for (int miss = 0; miss < 4; miss++) {
            say(a, "太");
        }
        // Right after the fourth miss on 大 its partner is still hidden; only the 6000 ms advance
        // below uncovers 小.
        assertEquals("", shown(a, R.id.words_container_bear));
        Host.advance(6000);
        assertEquals("小", shown(a, R.id.words_container_bear));
        a.findViewById(R.id.next).performClick();
        // After the last pair, the next button has no word left to show and only raises this
        // toast.
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
    }

    /** From the English menu's "url": a sentence said alike enough shows its English; the third miss shows it too. */
    @Test
    public void englishSpeaker() throws Exception {
        // tp=1 with id=37 opens the chapter whose sentences are matched against
        // drills/en_chapters.json below. Two sentences are worked through in turn.
        Intent start = new Intent().putExtra("url", "http://d.learning.example/s/e?id=37&cp=1&tp=1");
        ActEnSpeaker a = Robolectric.buildActivity(ActEnSpeaker.class, start).setup().get();
        Host.settle(1500);
        for (int round = 0; round < 2; round++) {
            // The expected English is found by matching the shown Chinese against every hot's
            // content_zh. If none matches, en stays null and the last assertion compares against
            // null.
            String zh = shown(a, R.id.text);
            String en = null;
            for (JsonElement p : Data.array("drills/en_chapters.json").get(0).getAsJsonObject().getAsJsonArray("pages")) {
                for (JsonElement h : p.getAsJsonObject().getAsJsonArray("hots")) {
                    if (h.getAsJsonObject().getAsJsonObject("detail").get("content_zh").getAsString().equals(zh)) {
                        en = h.getAsJsonObject().getAsJsonObject("detail").get("content_en").getAsString();
                    }
                }
            }
            // Round 0 makes one near miss: the shown sentence with its first character replaced by
            // x, for example 你好吗 becomes x好吗, which must count as said alike enough. Round 1 makes
            // three unrelated 你好 tries to reach the third-miss reveal.
            String[] keys = round == 0 ? new String[]{"x" + zh.substring(1)} : new String[]{"你好", "你好", "你好"};
            for (int i = 0; i < keys.length; i++) {
                // The answer must still be empty before every try, so the English can appear only
                // after the last key of the round.
                assertEquals("", shown(a, R.id.answer));
                say(a, keys[i]);
            }
            assertEquals(en, shown(a, R.id.answer));
            a.findViewById(R.id.next).performClick();
        }
    }

    /** From a scanned word-explanation code (tp=6): reading the word aloud shows its explanation. */
    @Test
    public void analyzeWord() {
        // A tp=6 code has to open ActAnalyze. Which word appears depends on the served data, so
        // the expected explanation is chosen from the word read below.
        Intent start = scan("http://d.app.example/s/s?id=12&cp=1&tp=6");
        assertEquals(ActAnalyze.class.getName(), start.getComponent().getClassName());
        ActAnalyze a = Robolectric.buildActivity(ActAnalyze.class, start).setup().get();
        Host.settle(1500);
        String word = shown(a, R.id.words_container);
        say(a, word);
        // Any word other than 披着 is expected to have the second explanation.
        assertEquals(word.equals("披着") ? "穿着，盖在身上。" : "向着对方走过去。", shown(a, R.id.words_container_bear));
    }

    /** From a scanned barcode: the book's card opens its menu; an unknown code says the lookup failed. */
    @Test
    public void bookCard() {
        // A barcode number, not a url, is expected to open the book card BookInfo.
        Intent start = scan("9787107281234");
        assertEquals(BookInfo.class.getName(), start.getComponent().getClassName());
        BookInfo a = Robolectric.buildActivity(BookInfo.class, start).setup().get();
        Host.settle(1500);
        // The button captions 打开 and 取消 are stripped so that only the title and size are compared.
        assertEquals("《人教版语文二年级上册》12.5M", shown(a, R.id.book_container).replace("打开取消", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.book_cover).getVisibility());
        a.findViewById(R.id.download_btn2).performClick();
        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(ActBookMenu.class.getName(), menu.getComponent().getClassName());
        // subject 2 and id 12 are the extras ActBookMenu has to receive for this book.
        assertEquals(2, menu.getIntExtra("subject", 0));
        assertEquals(12, menu.getIntExtra("id", 0));

        // A second barcode the lookup does not know: the load text reports the failure and the
        // card stays gone.
        a = Robolectric.buildActivity(BookInfo.class, scan("6901234567892")).setup().get();
        Host.settle(1500);
        assertEquals("加载不成功！", shown(a, R.id.load_text));
        assertEquals(View.GONE, a.findViewById(R.id.book_container).getVisibility());
    }

    /** From ChineseFragment's first cell: "听写" picks dictation, a lesson's name opens its dictation
     *  through ScanSucess; a name that is no lesson opens nothing and listening goes on. */
    @Test
    public void tutorOpensLesson() throws Exception {
        // index 0 and this title are the extras the first cell sends.
        Intent cell = new Intent().putExtra("index", 0).putExtra("type_title", "语文看听写");
        ActTeacher a = Robolectric.buildActivity(ActTeacher.class, cell).setup().get();
        assertEquals("语文看听写", shown(a, R.id.title));
        // A settle and a 2100 ms advance come before the first hear and again before the selection
        // check. The lines below depend on that order.
        Host.settle(500);
        Host.advance(2100);
        SpeechRecognizer.hear("听写");
        Host.settle(500);
        Host.advance(2100);
        assertTrue(a.findViewById(R.id.tch_item_listen).isSelected());
        // 月亮 names no lesson, so nothing starts. The next hear is still acted on, which shows that
        // listening went on.
        SpeechRecognizer.hear("我要学月亮");
        Host.settle(1500);
        assertNull(shadowOf(a).getNextStartedActivity());
        SpeechRecognizer.hear("我要学天地人");
        Host.settle(1500);
        // 天地人 is expected to lead to lesson id 5, whose tp=3 url reaches Listen through
        // ScanSucess.
        Intent lesson = shadowOf(a).getNextStartedActivity();
        assertEquals(Listen.class.getName(), lesson.getComponent().getClassName());
        assertEquals("http://d.app.example/s/s?id=5&cp=1&tp=3", lesson.getStringExtra("url"));
    }
}
