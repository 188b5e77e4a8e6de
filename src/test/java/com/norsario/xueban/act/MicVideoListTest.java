/*
 * Tests the micro-lesson and courseware browsers, both run by MicVideoList with a resource type
 * extra that selects the content. The books helper starts the list activity and returns its book
 * list. The tests reach the activity through the list's context and follow a row into the lesson
 * or courseware activity built from the recorded intent. Host.shot is handed an activity and a
 * name at two points, and the class runs with Robolectric's native graphics mode.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.act.ImageActivity;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MicVideoListTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** 微课视频: books by subject tab, a book's lessons (a lesson of two videos shows parts A and B), a lesson plays; a spoken book is found. */
    @Test
    public void microLessons() throws Exception {
        ListView list = books(1, "微课视频");
        // The activity is recovered from the list's context, since books returns only the list.
        MicVideoList books = (MicVideoList) list.getContext();
        assertEquals(2, list.getAdapter().getCount());
        ((LinearLayout) books.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("人教版数学一年级上册微课", text(list.getAdapter().getView(0, null, list), R.id.title));
        ((LinearLayout) books.findViewById(R.id.mRadioGroup_content)).getChildAt(0).performClick();
        Host.shot(books, "micro_books");
        list.performItemClick(null, 0, 0);
        MicVideo lessons = Robolectric.buildActivity(MicVideo.class, shadowOf(books).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        assertEquals("人教版语文一年级上册微课", ((TextView) lessons.findViewById(R.id.train_tittle)).getText().toString());
        list = (ListView) lessons.findViewById(R.id.list_zuowen);
        // There are four rows because a lesson with two videos takes two rows, -A and -B. So row 1
        // is part B of the first lesson, and row 3 is a later lesson.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("识字1 天地人-B", text(list.getAdapter().getView(1, null, list), R.id.name));
        assertEquals("课文1 秋天", text(list.getAdapter().getView(3, null, list), R.id.name));
        // Position 1 is part B, so the url extra that is checked is part B's video.
        list.performItemClick(null, 1, 0);
        assertEquals("http://cdn.coursehub.example/micro/11/1b.mp4",
                shadowOf(lessons).getNextStartedActivity().getStringExtra("url"));

        books.findViewById(R.id.btn_record).performClick();
        // The record button starts its voice activity for a result. The key extra sent back is the
        // spoken text the list searches with.
        Intent ask = shadowOf(books).getNextStartedActivityForResult().intent;
        shadowOf(books).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent().putExtra("key", "人教版语文二年级"));
        list = (ListView) books.findViewById(R.id.list_zuowen);
        // The spoken words narrow the same list to the one second-grade book.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("人教版语文二年级上册微课", text(list.getAdapter().getView(0, null, list), R.id.title));
    }

    /** 教学课件: a book's coursewares; a courseware opens its slides, one page each. */
    @Test
    public void coursewareSlides() throws Exception {
        // Type 0 opens the courseware list, and row 0 starts PPTMenu for that book.
        ListView list = books(0, "教学课件");
        list.performItemClick(null, 0, 0);
        MicVideoList books = (MicVideoList) list.getContext();
        PPTMenu menu = Robolectric.buildActivity(PPTMenu.class, shadowOf(books).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        list = (ListView) menu.findViewById(R.id.list_zuowen);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("识字1 天地人", text(list.getAdapter().getView(0, null, list), R.id.name));
        list.performItemClick(null, 0, 0);
        ImageActivity slides = Robolectric.buildActivity(ImageActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        // The chosen courseware opens as three slides, one pager page each.
        assertEquals(3, ((ViewPager) slides.findViewById(R.id.viewpager)).getAdapter().getCount());
        Host.shot(slides, "slides");
    }

    /**
     * Starts MicVideoList with the title and RES_TYPE extras, waits via Host.settle, and returns
     * its book list.
     */
    private static ListView books(int type, String title) {
        Intent start = new Intent().putExtra("type_title", title).putExtra(MicVideoList.RES_TYPE, type);
        MicVideoList act = Robolectric.buildActivity(MicVideoList.class, start).setup().get();
        Host.settle(1500);
        return (ListView) act.findViewById(R.id.list_zuowen);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
