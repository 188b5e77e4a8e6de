/*
 * Exercises MusicPlayer in two modes: a stream that ScanSucess starts from a scanned /s/d tp=1
 * code, and a looping read-aloud opened with loop and path extras. The open helper starts the
 * activity, moves time past its startup delay, then waits up to fifty rounds for the time label to
 * leave 0:00. The media helper reaches the MediaPlayer by reflection, through the activity's
 * player field and that object's mp field. Setup comes from AppreciationTest so the played sources
 * can be compared.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsario.scanner.handler.ScanSucess;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Before
    public void setUp() throws Exception {
        new AppreciationTest().setUp();
    }

    private static MusicPlayer open(Intent it) {
        MusicPlayer p = Robolectric.buildActivity(MusicPlayer.class, it).setup().get();
        Host.advance(9000);
        // The loop stops after 50 rounds, so a stream that never shows its length cannot hang the
        // test; the later assertions then fail instead.
        for (int i = 0; i < 50 && ((TextView) p.findViewById(R.id.time)).getText().toString().equals("0:00"); i++) {
            Host.settle(100);
        }
        return p;
    }

    private static MediaPlayer media(MusicPlayer p) throws Exception {
        java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        Object player = f.get(p);
        // Returns null while the activity has not yet created its player object.
        return player == null ? null : (MediaPlayer) player.getClass().getDeclaredField("mp").get(player);
    }

    /** A scanned /s/d tp=1 code streams its mp3 (escaped path) after 9 s; play, seek, and the end closes it. */
    @Test
    public void streamSeekEnd() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ScanSucess(from, "http://d.app.example/s/d?tp=1&k=/mp3/song [1].mp3");
        MusicPlayer p = open(shadowOf(from).getNextStartedActivity());
        // The space and brackets in the scanned path reach the player percent-encoded as %20, %5B
        // and %5D.
        assertEquals(AppreciationTest.sources("http://d.app.example/mp3/song%20%5B1%5D.mp3"), AppreciationTest.played);
        assertEquals("0:02", ((TextView) p.findViewById(R.id.time)).getText().toString());
        MediaPlayer mp = media(p);
        assertFalse(mp.isPlaying());
        ((ToggleButton) p.findViewById(R.id.start)).performClick();
        assertTrue(mp.isPlaying());
        SeekBar seek = (SeekBar) p.findViewById(R.id.seek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1200, true);
        Host.settle(100);
        int at = mp.getCurrentPosition(); // playing on: a few ms past the seek when the clock has moved
        assertTrue(String.valueOf(at), at >= 1200 && at < 1300);
        Host.advance(1000);
        Host.settle(300);
        // The stream lasts 0:02, so after the seek to 1.2 s one more second of play reaches the
        // end, and the end finishes the activity.
        assertTrue(p.isFinishing());
    }

    /** The chapter's read-aloud (loop, as Menu opens it) plays at once and loops; the toggle pauses and resumes. */
    @Test
    public void loop() throws Exception {
        MusicPlayer p = open(new Intent().putExtra("loop", true).putExtra("path", "http://d.learning.example/iphone/tch/zh_book/5/read_voice/1.mp3"));
        MediaPlayer mp = media(p);
        assertTrue(mp.isPlaying());
        assertTrue(mp.isLooping());
        ToggleButton t = (ToggleButton) p.findViewById(R.id.start);
        t.performClick();
        assertFalse(mp.isPlaying());
        t.performClick();
        assertTrue(mp.isPlaying());
        Host.advance(5000);
        Host.settle(300);
        // A looping track never reaches its end, so five seconds later the activity is still open.
        assertFalse(p.isFinishing());
    }
}
