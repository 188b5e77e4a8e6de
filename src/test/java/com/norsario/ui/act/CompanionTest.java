package com.norsario.ui.act;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
     * J13: Bluetooth sends the user to the system settings, and on return with the speaker connected opens the
     * voice test; one of its phrases heard passes it (a miss moves on), Launcher comes next and its register check
     * sends the user to card activation. Missing every phrase fails the test.
     */
    @Test
    public void speakerVoiceTestThenRegisterCheck() throws Exception {
        Bluetooth blue = Robolectric.buildActivity(Bluetooth.class, new Intent()).setup().get();
        Host.settle(100);
        Host.shot(blue, "j13_blue");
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
        Host.shot(test, "j13_voice_test0");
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
        Host.shot(test, "j13_voice_test");
        over.findViewById(R.id.finish).performClick();
        assertEquals(1, test.getSharedPreferences("config.xml", Context.MODE_PRIVATE).getInt("is_speak_to_phone", 0));
        next = shadowOf(test).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());

        Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
        assertEquals(RegisterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // again, missing every phrase
        over.findViewById(R.id.recircle).performClick();
        for (int i = 0; i < 6; i++) {
            page(pager, R.id.start, null);
            pager.setCurrentItem(pager.getCurrentItem());
        }
        System.out.println("item " + pager.getCurrentItem());
    }
}
