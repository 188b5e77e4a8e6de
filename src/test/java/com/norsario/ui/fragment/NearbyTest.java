/*
 * Drives the nearby-schools flow end to end under Robolectric. A touch on the main activity's
 * nearby tab fills a list of schools, and a tapped row starts the school page with the school's
 * id. That page's website and phone controls each start a further activity. Each step builds the
 * next activity from the intent the previous one recorded as started, so the checks must run in
 * this order.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.scanner.act.MyWebView;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.SchoolActivity;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The nearby tab lists the schools; a school opens its page, whose site and phone lead on. */
    @Test
    public void schoolListOpensTheSchoolsPage() {
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        // A lone ACTION_UP event with down time 0 at point (0, 0) is dispatched straight to the
        // tab item instead of calling performClick, so the rest of the test depends on the tab
        // reacting to that event alone.
        main.findViewById(R.id.item_nearby).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0));
        // The list is read only after Host.settle, so the count check below depends on what that
        // call lets run first.
        Host.settle(2000);
        ListView schools = (ListView) main.findViewById(R.id.listview);
        assertEquals(2, schools.getAdapter().getCount());
        // Position 1 is the second of the two rows, so the started intent must carry school id 2.
        schools.performItemClick(null, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(2, open.getIntExtra(SchoolActivity.SCHOOL_ID, 0));

        // The school page is built from the recorded intent, so it reads the same SCHOOL_ID extra
        // that was just checked.
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, open).setup().get();
        Host.settle(1500);
        assertEquals("小书童国学馆", ((TextView) school.findViewById(R.id.train_tittle)).getText().toString());
        assertEquals("文化街 8 号", ((TextView) school.findViewById(R.id.address)).getText().toString());
        school.findViewById(R.id.web).performClick();
        Intent site = shadowOf(school).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), site.getComponent().getClassName());
        assertEquals("http://www.edu-app.example/school/2.html", site.getStringExtra("url"));
        school.findViewById(R.id.phone).performClick();
        // getNextStartedActivity returns started intents one at a time in order, so the website
        // intent was already taken above and this one is the dialer's.
        assertEquals(Uri.parse("tel:01087654321"), shadowOf(school).getNextStartedActivity().getData());
    }
}
