package com.norsario.ui.act;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanionTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The newest view of the pager holding the view id (with text, if given). */
    static View page(ViewPager pager, int id, String text) {
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(id);
            if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) {
                found = pager.getChildAt(i);
            }
        }
        return found;
    }

    /**
     * Bluetooth sends the user to the system settings, and on return with the speaker connected opens the
     * voice test; one of its phrases heard passes it (a miss moves on), Launcher comes next and its register check
     * sends the user to card activation. Missing every phrase fails the test.
     */
    @Test
    public void speakerVoiceTestThenRegisterCheck() throws Exception {
        Bluetooth blue = Robolectric.buildActivity(Bluetooth.class, new Intent()).setup().get();
        Host.settle(100);
        blue.findViewById(R.id.connect_bluetooth).performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(blue).getNextStartedActivityForResult().intent.getAction());
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        shadowOf(blue).receiveResult(new Intent("android.settings.BLUETOOTH_SETTINGS"), 0, null);
        Intent next = shadowOf(blue).getNextStartedActivity();
        assertEquals(VoiceTest.class.getName(), next.getComponent().getClassName());
        assertTrue(blue.isFinishing());

        VoiceTest test = Robolectric.buildActivity(VoiceTest.class, next).setup().get();
        ViewPager pager = (ViewPager) test.findViewById(R.id.mViewPager);
        assertEquals("请对乐乐熊说出『你好』", ((TextView) page(pager, R.id.content, "你好").findViewById(R.id.tips)).getText().toString());
        Button start = (Button) page(pager, R.id.content, "你好").findViewById(R.id.start);
        start.performClick();
        assertEquals("正在识别...", start.getText().toString());
        SpeechRecognizer.hear("大家早");
        Host.settle(300);
        assertEquals(1, pager.getCurrentItem());
        page(pager, R.id.content, "大家好").findViewById(R.id.start).performClick();
        SpeechRecognizer.hear("大家好呀");
        Host.settle(300);
        assertEquals(6, pager.getCurrentItem());
        View over = page(pager, R.id.finish, null);
        assertEquals("测试通过，乐乐熊能听清你说话啦！", ((TextView) over.findViewById(R.id.finish_tips)).getText().toString());
        Host.settle(100);
        Host.shot(test, "voice_test");
        over.findViewById(R.id.finish).performClick();
        assertEquals(1, test.getSharedPreferences("config.xml", Context.MODE_PRIVATE).getInt("is_speak_to_phone", 0));
        next = shadowOf(test).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());

        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        assertEquals(RegisterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // a new test, missing every phrase: the over page advises a phone or tablet and remembers it
        test = Robolectric.buildActivity(VoiceTest.class, new Intent(blue, VoiceTest.class)).setup().get();
        pager = (ViewPager) test.findViewById(R.id.mViewPager);
        for (String phrase : new String[]{"你好", "大家好", "新年快乐", "早上好", "晚上好", "元旦快乐"}) {
            page(pager, R.id.content, phrase).findViewById(R.id.start).performClick();
            SpeechRecognizer.hear("嗯");
            Host.settle(300);
        }
        over = page(pager, R.id.finish, null);
        assertEquals("建议您使用手机/平板进行对话。", ((TextView) over.findViewById(R.id.finish_tips)).getText().toString());
        over.findViewById(R.id.finish).performClick();
        assertEquals(2, test.getSharedPreferences("config.xml", Context.MODE_PRIVATE).getInt("is_speak_to_phone", 0));
    }

    /** Launcher's chat page, for a user who holds a number (the licence servlet refuses it on the check). */
    static Launcher chat() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString(Launcher.REGISTER_INFO, "123456").commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent()).setup().get();
        Host.settle(500);
        assertEquals(RegisterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.setIndex(0);
        Host.advance(1000);
        Host.settle(300);
        return launcher;
    }

    static void say(String text) {
        SpeechRecognizer.hear(text);
        Host.settle(400);
    }

    static String said() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechSynthesizer");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg.replaceAll("[ .]+$", "");
    }

    static void assertPlayed(String url) {
        assertEquals(DataSource.toDataSource(url), shadowOf(XuebanPlayer.mediaPlayer).getDataSource());
    }

    /**
     * Behind the register check (the test holds a number; the licence servlet still refuses it): the chat page
     * opens an animal's page, does a sum, asks the robot, plays the idle tips, chats in English and back, opens the
     * music search, a web page and the camera, and shows the photo taken.
     */
    @Test
    public void chatAnswersAndOpensScreens() throws Exception {
        Launcher launcher = chat();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Host.shot(launcher, "chat");
        say("老虎长什么样");
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActAnimal.class.getName(), next.getComponent().getClassName());
        assertEquals("老虎", next.getStringExtra("name"));
        shadowOf(launcher).receiveResult(next, 0, null);
        say("一加一等于几");
        assertPlayed("http://cdn.chatbear.example/iphone/res/XB/shuanshu/2.mp3");
        Host.advance(2100);
        say("你知道恐龙吗");
        assertEquals("恐龙生活在很久很久以前，现在我们只能看到它们的化石啦。", said());
        Host.advance(6000);
        Host.advance(30000);
        Host.settle(400);
        assertEquals("小朋友，乐乐熊给你讲个小知识吧。", said());
        Host.advance(4000);
        assertEquals("蜜蜂跳舞是在告诉同伴花在哪里。", said());
        Host.advance(4000);
        say("英语聊天");
        assertPlayed("http://dict.youdao.com/dictvoice?le=eng&audio=Let's talk in English");
        Host.advance(2100);
        say("good morning");
        assertPlayed("http://dict.youdao.com/dictvoice?le=eng&audio=早上好");
        Host.advance(2100);
        say("bye");
        Host.advance(2100);
        say("我要看动画片");
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://www.babybus.com", next.getStringExtra("url"));
        shadowOf(launcher).receiveResult(next, 0, null);
        say("给我拍张照");
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(launcher).receiveResult(next, -1, new Intent().putExtra("photo", "src/main/res/drawable/animal.png"));
        View photo = launcher.findViewById(R.id.photo_view);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        say("我想听小星星");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小星星", next.getStringExtra("search_key"));
    }

    /** Behind the register check, a module title of the learning page (Launcher's page 1) opens Main, where the modules live. */
    @Test
    public void learningPageOpensMain() {
        Launcher launcher = chat();
        launcher.setIndex(1);
        Host.settle(300);
        ((ViewGroup) launcher.findViewById(R.id.main_model_tabs)).getChildAt(2).performClick();
        assertEquals(Main.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sums: whole results 0..5000 play their clip, others are spoken; × binds before +, - groups from the left; a broken sum is declined. */
    @Test
    public void sums() throws Exception {
        chat();
        say("3+2×4等于几");
        assertPlayed("http://cdn.chatbear.example/iphone/res/XB/shuanshu/11.mp3");
        Host.advance(2100);
        say("7÷2等于几");
        assertEquals("等于3.5", said());
        Host.advance(2000);
        say("2-9等于几");
        assertEquals("等于-7", said());
        Host.advance(2000);
        say("2-9-1等于几");
        assertEquals("等于-8", said());
        Host.advance(2000);
        say("5+等于几");
        assertEquals("这个我不会哦", said());
    }
}
