/*
 * Robolectric tests that open each voice tool the way a spoken command would. open() asks
 * KeyWordUtils for the intent a command word maps to, checks that it targets the expected screen,
 * builds that screen with it and lets the host clock run. Each test then feeds recognized speech
 * through SpeechRecognizer.hear or VoiceQuizTest.say and checks the text, list rows or media
 * source the screen ends up with. Host.setUp and PreschoolContentTest.released run before every
 * test.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.KeyWordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static com.norsario.ui.act.PreschoolContentTest.source;
import static com.norsario.ui.act.PreschoolContentTest.row;
import static com.norsario.ui.act.PreschoolContentTest.text;
import static com.norsario.ui.act.VoiceQuizTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice tools a spoken command opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceToolsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreschoolContentTest.released();
    }

    /** The screen the command names, started with the extras KeyWordUtils gives it. */
    static <T extends Activity> T open(Class<T> cls, String command) {
        // The intent comes from the same keyword lookup the app uses, so a change in KeyWordUtils'
        // mapping fails here before any screen is built.
        Intent it = KeyWordUtils.getIntentForKeyWord(RuntimeEnvironment.getApplication(), command);
        // Checking the component first turns a wrong mapping into a plain class-name mismatch
        // instead of building the wrong activity.
        assertEquals(cls.getName(), it.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, it).setup().get();
        // The settle lets work queued during setup run before the caller starts speaking.
        Host.settle(1200);
        return a;
    }

    /** 管家: a spoken chore plays its clip. */
    @Test
    public void managerPlaysTheChore() throws Exception {
        Manager a = open(Manager.class, "管家");
        say("我还不想睡觉");
        // Either of the two numbered clips matches the pattern, so the test does not depend on
        // which one the screen picks.
        assertTrue(source().matches("http://media.example/iphone/res/XB/questions/jiaoshuijiao[12].mp3"));
    }

    /** 翻译: Chinese comes back in English, English in Chinese; the English word is played. */
    @Test
    public void translateBothWays() throws Exception {
        Translate a = open(Translate.class, "翻译");
        SpeechRecognizer.hear("苹果");
        // hear does not advance the clock, so 9000 ms plus a settle give the translation and its
        // playback time to finish before the assertions.
        Host.advance(9000);
        Host.settle(1200);
        assertEquals("苹果", text(a, R.id.question));
        assertEquals("apple", text(a, R.id.answer));
        // The dictionary voice URL carries the translated English word, not the spoken Chinese, so
        // the answer is what gets played.
        assertTrue(source().startsWith("http://dict.youdao.com/dictvoice?audio=apple&"));
        Host.shot(a, "translate");
        // say first waits 2100 ms, so the English utterance is heard after the first answer's clip
        // has ended.
        say("cat");
        Host.settle(1200);
        assertEquals("小猫", text(a, R.id.answer));
    }

    /** 练口语: a grade, then a unit, asks that unit's question; "翻译" adds its Chinese. */
    @Test
    public void oralAsksTheUnit() throws Exception {
        OralActivity a = open(OralActivity.class, "练口语");
        Host.settle(300);
        say("一年级");
        // The unit only means something once a grade is chosen, so the two commands must come in
        // this order.
        say("第二单元");
        Host.advance(1100);
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals("How old are you?", row(list, 0, R.id.text));
        say("什么意思");
        // The Chinese meaning is appended as row 1 below the question rather than replacing it.
        assertEquals("你几岁了？", row(list, 1, R.id.text));
        Host.shot(a, "oral");
    }

    /** 音乐: a spoken song is searched, its two versions play in turn with their names and lyrics. */
    @Test
    public void musicSearchAndPlay() throws Exception {
        MusicActivity a = open(MusicActivity.class, "音乐");
        SpeechRecognizer.hear("我要听拔萝卜");
        Host.settle(1500);
        ListView list = (ListView) a.findViewById(R.id.music_listview);
        // One song name gives two hits, and they are played in list order, b1 first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小蜜蜂童声-拔萝卜", row(list, 0, me.wcy.lrcview.R.id.song_name));
        Host.shot(a, "music");
        // After the list appears, another 2100 ms lets the screen start the player for the first
        // hit.
        Host.advance(2100);
        Intent song = shadowOf(a).getNextStartedActivity();
        assertEquals("b1", song.getStringExtra("song"));
        LrcPlayActivity player = Robolectric.buildActivity(LrcPlayActivity.class, song).setup().get();
        Host.settle(1500);
        assertEquals("拔萝卜", text(player, R.id.song_name));
        Host.shot(player, "lyrics");
        Host.advance(2100);
        // The player finishes itself once its clip ends.
        assertTrue(player.isFinishing());
        // Feeding the player's result back to the list screen is what makes it start the second
        // version.
        shadowOf(a).receiveResult(song, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("b2", shadowOf(a).getNextStartedActivity().getStringExtra("song"));
    }
}
