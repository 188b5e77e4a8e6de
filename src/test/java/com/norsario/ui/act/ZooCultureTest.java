/*
 * Robolectric tests for the animal zoo, the daily essay screen and the culture book screens, each
 * activity built directly from an intent and driven by clicks, speech and host clock advances.
 * Assertions read views, list rows and the media source last set for playback through helpers
 * shared with PreschoolContentTest. The zoo test also recreates activities to check that fragments
 * the system restores still show their data.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static com.norsario.ui.act.PreschoolContentTest.next;
import static com.norsario.ui.act.PreschoolContentTest.row;
import static com.norsario.ui.act.PreschoolContentTest.source;
import static com.norsario.ui.act.PreschoolContentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sound zoo, the daily essay and the culture books. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZooCultureTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        PreschoolContentTest.released();
    }

    /** A hall's tab lists its animals; an animal's page shows its call and plays it, then its voice; a spoken animal opens its page. */
    @Test
    public void zooHallsAndAnimal() throws Exception {
        // Both animal lists are static, so they are cleared first to keep content from an earlier
        // test out of the halls checked below.
        Main.animals.clear();
        com.norsario.ui.fragment.ChatFragment.animals.clear();
        Robolectric.buildActivity(Main.class, new Intent()).setup(); // home -> 早教 -> 动物园
        Host.settle(1000);
        ActivityController<ActAnimalList> zooController = Robolectric.buildActivity(ActAnimalList.class, new Intent()).setup();
        ActAnimalList zoo = zooController.get();
        Host.settle(1500);
        ((ViewGroup) zoo.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        Host.settle(1000);
        ViewPager pager = (ViewPager) zoo.findViewById(R.id.mViewPager);
        FragmentPagerAdapter halls = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals("老虎", row(((ListFragment) halls.getItem(1)).getListView(), 0, R.id.book_name));
        ListView home = ((ListFragment) halls.getItem(0)).getListView();
        // Hall 0 holds two animals, and clicking position 1 opens the cat's page.
        assertEquals(2, home.getAdapter().getCount());
        Host.shot(zoo, "zoo");
        shadowOf(home).performItemClick(1);
        ActAnimal cat = next(zoo, ActAnimal.class);
        assertEquals("喵喵(1/1)", text(cat, R.id.title_txt));
        // The call clip is set first, and after 2100 ms the voice clip replaces it as the media
        // source.
        assertEquals("http://media.animals.example/iphone/res/XB/animal/cat_call.mp3", source());
        Host.advance(2100);
        assertEquals("http://media.animals.example/iphone/res/XB/animal/cat.mp3", source());
        Host.shot(cat, "animal");
        // Recording is started from the zoo list screen, and the spoken animal name becomes the
        // name extra of the page it opens.
        zoo.findViewById(R.id.start_record).performClick();
        SpeechRecognizer.hear("老虎是怎么叫的");
        Host.settle(300);
        assertEquals("老虎", shadowOf(zoo).getNextStartedActivity().getStringExtra("name"));

        // rebuilt by the system (a rotation), a hall keeps its own animals and an animal its picture
        zooController.recreate();
        Host.settle(1500);
        // After recreate, the hall is looked up by the tag FragmentPagerAdapter gives its
        // fragments, built from the pager id and position 1, because the recreated activity holds
        // a restored instance rather than one from getItem.
        ListFragment hall = (ListFragment) zooController.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":1");
        assertEquals("老虎", row(hall.getListView(), 0, R.id.book_name));
        // A fresh ActAnimal is built from the cat page's own intent so that its recreation can be
        // checked on its own.
        ActivityController<ActAnimal> page = Robolectric.buildActivity(ActAnimal.class, cat.getIntent()).setup();
        Host.settle(1200);
        page.recreate();
        Host.settle(1200);
        // A non-null view on the restored first picture fragment shows that it was reattached and
        // inflated again.
        assertNotNull(page.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":0").getView());
    }

    /** 美文 shows the newest essay; 换一篇 loads an older one. */
    @Test
    public void dailyEssay() throws Exception {
        ActExt365 a = Robolectric.buildActivity(ActExt365.class, new Intent().putExtra("type_title", "美文"))
                .setup().get();
        Host.settle(1500);
        assertEquals("秋 落叶", text(a, R.id.content_title));
        // The body is shown with a four-space leading indent.
        assertEquals("    秋风吹过，树叶一片片落下来，像一只只蝴蝶。", text(a, R.id.content));
        Host.shot(a, "essay");
        a.findViewById(R.id.next).performClick();
        Host.settle(1500);
        // 换一篇 accepts either of two older titles, so the test does not depend on which one is
        // loaded.
        assertTrue(text(a, R.id.content_title).matches("春 小草|夏 荷花"));
    }

    /** 国学书院: a book opens its entries; a spoken entry name plays that entry. */
    @Test
    public void cultureBooks() throws Exception {
        ActGxBook books = Robolectric.buildActivity(ActGxBook.class, new Intent()).setup().get();
        Host.settle(1500);
        ListView list = (ListView) books.findViewById(R.id.list);
        assertEquals("三字经", row(list, 1, R.id.book_name));
        // Position 0 is a different book from the one checked in row 1, and its menu lists the 弟子规
        // entries.
        shadowOf(list).performItemClick(0);
        ActGxMenu menu = next(books, ActGxMenu.class);
        assertEquals("弟子规", text(menu, R.id.title));
        assertEquals("入则孝", row((ListView) menu.findViewById(R.id.list), 1, R.id.name));
        Host.shot(menu, "culture_menu");
        menu.findViewById(R.id.start_record).performClick();
        SpeechRecognizer.hear("入则孝");
        Host.settle(300);
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActGxPlayer.class.getName(), play.getComponent().getClassName());
        // 入则孝 is row 1 of the menu, so the player gets position 1; the default of -1 makes a
        // missing extra fail.
        assertEquals(1, play.getIntExtra("position", -1));
    }
}
