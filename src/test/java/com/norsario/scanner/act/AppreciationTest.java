/*
 * Plays the Appreciation screen for one chapter and records, through ShadowMediaPlayer's media
 * info provider, each data source the screen asks for. The test can then check which voices play,
 * in what order, and what the rows show as the previous and next buttons move between them.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.widget.TextView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppreciationTest {
    /** The sources the screen played, in order. */
    static final List<DataSource> played = new ArrayList<DataSource>();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The list is static and shared by all tests, so it is emptied before each test.
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                // Each source reports a 2000 ms duration, which is the length of the advance(2000)
                // in rowsThenVoices that lets the first voice end before the second starts.
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    static List<DataSource> sources(String... urls) {
        List<DataSource> out = new ArrayList<DataSource>();
        for (String u : urls) {
            // Converts each URL the same way ShadowMediaPlayer builds its sources, so that list
            // equality against played compares like with like.
            out.add(DataSource.toDataSource(u));
        }
        return out;
    }

    /** The rows of a chapter (tp=18, as ScanSucess opens it): a row's sentence voice after 10 s, then its explanation. */
    @Test
    public void rowsThenVoices() throws Exception {
        Appreciation a = Robolectric.buildActivity(Appreciation.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=1&cp=1&tp=18")).setup().get();
        Host.settle(1500);
        assertEquals("春风又绿江南岸。", text(a, R.id.appreciation_jiaju));
        // Nothing plays during the first 1500 ms, because the sentence voice waits 10 s.
        assertEquals(0, played.size());
        // Trace: 10000 ms reaches the sentence voice jj/1.mp3, and the next 2000 ms covers its
        // length, so that jjsx/1.mp3 (the explanation) is asked for next.
        Host.advance(10000);
        Host.settle(300);
        Host.advance(2000);
        Host.settle(300);
        String base = "http://media.example/iphone/tch/zh_book/1/";
        assertEquals(sources(base + "jj/1.mp3", base + "jjsx/1.mp3"), played);
        a.findViewById(R.id.apprecia_next).performClick();
        assertEquals("小荷才露尖尖角。", text(a, R.id.appreciation_jiaju));
        assertEquals("“露”字写出了小荷叶刚刚长出水面的样子。", text(a, R.id.appreciation_sxi));
        // A second next on the last of the two rows leaves the second row in place.
        a.findViewById(R.id.apprecia_next).performClick();
        assertEquals("小荷才露尖尖角。", text(a, R.id.appreciation_jiaju));
        a.findViewById(R.id.apprecia_pre).performClick();
        assertEquals("春风又绿江南岸。", text(a, R.id.appreciation_jiaju));
    }

    private static String text(Appreciation a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
