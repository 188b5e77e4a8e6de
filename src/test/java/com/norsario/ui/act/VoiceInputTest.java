/*
 * Robolectric checks for voice input. ActVoice returns the heard text in "key", and the riddle
 * screen takes it as the answer. A list opens the title it hears, and a spoken command opens the
 * screen its keyword table names. Recognized text is fed in with SpeechRecognizer.hear, and setUp
 * reuses PreschoolContentTest.released so the players behave as they do on a device.
 */
package com.norsario.ui.act;

import android.content.Intent;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static com.norsario.ui.act.PreschoolContentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice input — ActVoice's answer, spoken titles and spoken commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceInputTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreschoolContentTest.released();
    }

    /** ActVoice hands the spoken text back in "key": the riddle screen takes it as the answer. */
    @Test
    public void actVoiceReturnsTheKey() throws Exception {
        NaoJing riddle = VoiceQuizTest.start(NaoJing.class, 4);
        // Two riddles can come up. For the one whose question contains "洗" the answer is "水"; for
        // the other, "冤家" is expected to be completed to "冤家路窄".
        boolean water = text(riddle, R.id.question_textview).contains("洗");
        riddle.findViewById(R.id.record_view).performClick();
        Intent it = shadowOf(riddle).getNextStartedActivity();
        ActVoice voice = Robolectric.buildActivity(ActVoice.class, it).setup().get();
        assertEquals("请说出答案", text(voice, R.id.tips));
        Host.shot(voice, "voice");
        SpeechRecognizer.hear(water ? "水" : "冤家");
        // Hearing the answer finishes ActVoice with a result.
        Host.settle(100);
        assertTrue(voice.isFinishing());
        // Passes ActVoice's own result code and intent back to the riddle screen, as the framework
        // would.
        shadowOf(riddle).receiveResult(it, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        assertEquals(water ? "水" : "冤家路窄", text(riddle, R.id.answer_textview));
    }

    /** A list opens the title it hears; a spoken command opens the screen its table names. */
    @Test
    public void spokenTitlesAndCommands() throws Exception {
        Intent stories = new Intent().putExtra("index", 0).putExtra("type_title", "经典故事").putExtra("type_server", 1);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, stories).setup().get();
        Host.settle(1200);
        menu.findViewById(R.id.start_record).performClick();
        // The heard title 小红帽 opens its detail, with res_id 102.
        SpeechRecognizer.hear("小红帽");
        Host.settle(300);
        Intent story = shadowOf(menu).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(102, story.getIntExtra("res_id", 0));

        menu.findViewById(R.id.start_record).performClick();
        // A command phrase opens the poems detail (type_server 3) with the VOICECMD flag and
        // finishes the list.
        SpeechRecognizer.hear("我想听唐诗");
        Host.settle(300);
        Intent poems = shadowOf(menu).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), poems.getComponent().getClassName());
        assertEquals(3, poems.getIntExtra("type_server", 0));
        assertTrue(poems.getBooleanExtra(Main.VOICECMD, false));
        assertTrue(menu.isFinishing());
    }
}
