/*
 * Robolectric check for the 学霸搜题 screen. It opens the screen, switches to the second subject tab,
 * clicks a video row and checks the address sent to the player. It then injects a spoken video
 * name from ActVoice and checks that the closest video across all tabs is chosen. Finally it calls
 * a tab's loadData, destroys the screen, and lets the late reply run against the closed screen.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SouTiActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** 学霸搜题: three subject tabs of videos, a row plays; a spoken name plays the closest video of any tab. */
    @Test
    public void tabsRowAndVoicePick() throws Exception {
        Intent start = new Intent().putExtra("index", 1).putExtra("type_title", "学霸搜题");
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<SouTiActivity> screen = Robolectric.buildActivity(SouTiActivity.class, start).setup();
        SouTiActivity act = screen.get();
        Host.settle(1500);
        ((LinearLayout) act.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        Host.settle(1500);
        ViewPager pager = (ViewPager) act.findViewById(R.id.mViewPager);
        assertEquals(1, pager.getCurrentItem());
        Host.advance(1000);
        Host.shot(act, "souti");
        ListView list = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
        // Rows are numbered "n. ", so row 1 reads "2. ".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2. 分数的加法和减法", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // A row click starts the player with the video address in the "url" extra.
        row.performClick();
        assertEquals("http://d.learnhub.example/iphone/res/XB/otherVideo/math2.mp4",
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));

        act.findViewById(R.id.btn_record).performClick();
        Intent voice = shadowOf(act).getNextStartedActivity();
        assertEquals(ActVoice.class.getName(), voice.getComponent().getClassName());
        // "牛顿第一定律" is not on the open math tab, yet it is expected to play the physics video.
        shadowOf(act).receiveResult(voice, 0, new Intent().putExtra("key", "牛顿第一定律"));
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals("牛顿第一定律", play.getStringExtra("videoName"));
        assertEquals("http://media.example/iphone/res/XB/otherVideo/physics1.mp4", play.getStringExtra("url"));

        // a tab's reply that comes after the screen closed changes nothing
        ReflectionHelpers.callInstanceMethod(act.getSupportFragmentManager().getFragments().get(0), "loadData");
        screen.pause().stop().destroy();
        // The test passes as long as running the late reply throws nothing.
        Host.settle(1500);
    }
}
