package com.norsario.ui.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.ListView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActWhy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static com.norsario.ui.act.PreschoolContentTest.row;
import static com.norsario.ui.act.PreschoolContentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quizzes of 四点半课堂, answered by voice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceQuizTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreschoolContentTest.released();
    }

    static <T extends Activity> T start(Class<T> cls, int index) {
        T a = Robolectric.buildActivity(cls, new Intent().putExtra("index", index)).setup().get();
        Host.settle(1200);
        return a;
    }

    /** Says text once the clip playing now has ended (the screen listens after each clip). */
    static void say(String text) {
        SpeechRecognizer.hear(text);
        Host.advance(2100);
        Host.settle(300);
    }

    /**
     * 脑筋急转弯: a wrong answer keeps the answer hidden, one holding the key shows it; on the next
     * riddle "芝麻开门" shows it from the second miss on.
     */
    @Test
    public void riddles() throws Exception {
        NaoJing a = start(NaoJing.class, 4);
        boolean water = text(a, R.id.question_textview).contains("洗");
        say("是石头");
        assertEquals("", text(a, R.id.answer_textview).trim());
        say(water ? "是水" : "冤家");
        assertEquals(water ? "水" : "冤家路窄", text(a, R.id.answer_textview));
        Host.advance(2100);
        Host.settle(1200);
        water = text(a, R.id.question_textview).contains("洗");
        say("芝麻开门");
        assertEquals("", text(a, R.id.answer_textview).trim());
        say("芝麻开门");
        assertEquals(water ? "水" : "冤家路窄", text(a, R.id.answer_textview));
        Host.shot(a, "riddle");
    }

    /** 十万个为什么: a far answer leaves the three choices, the right choice's words leave only it. */
    @Test
    public void whyChoices() throws Exception {
        WhyActivity a = start(WhyActivity.class, 3);
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        boolean sky = text(a, R.id.tv_question).contains("天空");
        say("我猜是小猫");
        assertEquals(3, list.getAdapter().getCount());
        say(sky ? "阳光里的蓝光被空气散射开了" : "它们有翅膀和很轻的骨头");
        Host.advance(2100);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(sky ? "B" : "A", row(list, 0, R.id.tv_item));
        Host.shot(a, "why");
    }

    /**
     * 百问百答: a spoken question gets its answer as a row, then the screen listens again; it listens
     * again after a failed request too, and lets its key receiver go when it closes.
     */
    @Test
    public void askWhy() throws Exception {
        ActivityController<ActWhy> c = Robolectric.buildActivity(ActWhy.class, new Intent().putExtra("index", 2)).setup();
        Host.settle(1200);
        ActWhy a = c.get();
        SpeechRecognizer.hear("小鸟为什么能飞起来");
        Host.settle(1500);
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小鸟为什么会飞？", row(list, 0, R.id.question));
        assertEquals("因为它们有翅膀和很轻的骨头", row(list, 0, R.id.answer));
        Host.shot(a, "askwhy");

        SpeechRecognizer asr = ReflectionHelpers.getField(a, "mAsr");
        asr.cancel();
        ReflectionHelpers.<AsyncHttpResponseHandler>getField(a, "handler").onFailure(new java.io.IOException("no network"));
        assertTrue(asr.isListening());
        c.pause().stop().destroy();
        for (BroadcastReceiver r : shadowOf(a.getApplication()).getReceiversForIntent(new Intent("bear.action.keydown"))) {
            assertFalse(r instanceof ActWhy.KeyEventReceiver);
        }
    }
}
