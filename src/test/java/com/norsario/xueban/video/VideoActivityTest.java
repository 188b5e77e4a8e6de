/*
 * Covers the video search screen that the spoken keyword 我想看视频 opens through KeyWordUtils, and how
 * downloads behave in its rows. The search is narrowed by feeding ActVoice results straight into
 * the activity with receiveResult under "key", without building the dialog. The second test sets
 * up a stopped download in the shared DownloadManager before the screen opens, and deletes it at
 * the end.
 */
package com.norsario.xueban.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.utils.KeyWordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** "看视频" opens the video search on 人教版语文一年级上册; a spoken book and lesson narrows it, a row plays. */
    @Test
    public void voiceSearchAndPlay() throws Exception {
        // A plain created Activity is the context KeyWordUtils starts the search from.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        KeyWordUtils.handlerKeyWord(host, "我想看视频");
        Intent start = shadowOf(host).getNextStartedActivity();
        VideoActivity act = Robolectric.buildActivity(VideoActivity.class, start).setup().get();
        Host.settle(1500);
        ListView list = (ListView) act.findViewById(R.id.data);
        // The default book 人教版语文一年级上册 holds exactly one lesson in the served data.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("识字1 天地人", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals("人民教育出版社", ((TextView) act.findViewById(R.id.publish)).getText().toString());

        act.findViewById(R.id.btn_record).performClick();
        Intent voice = shadowOf(act).getNextStartedActivity();
        assertEquals(ActVoice.class.getName(), voice.getComponent().getClassName());
        // Only a result code of 0 and the key extra are supplied; the voice dialog itself never
        // runs.
        shadowOf(act).receiveResult(voice, 0, new Intent().putExtra("key", "人教版语文七年级上册"));
        Host.settle(1500);
        assertEquals(2, list.getAdapter().getCount()); // 春 and 济南的冬天, not the 下册's 邓稼先
        // Grade plus lesson name, 七年级 with 邓稼先, must narrow the list to that single lesson, which
        // the assertion above places in the 下册.
        shadowOf(act).receiveResult(voice, 0, new Intent().putExtra("key", "人教版语文七年级邓稼先"));
        Host.settle(1500);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第1课 邓稼先", text(row, R.id.name));
        // The row is built fresh by getView, so its play button's click still has to reach the
        // activity and start PlayerActivity.
        row.findViewById(R.id.play).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v.video.example:8080/bang/yw72/1.mp4", play.getStringExtra("url"));
        Host.shot(act, "video_search");
    }

    /** A stopped download stays stopped when its row is drawn; the row's download button starts it again. */
    @Test
    public void stoppedDownloadWaitsForItsButton() throws Exception {
        DownloadManager dm = DownloadManager.getInstance();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("dl");
        // Queues 春 from the 上册. The info taken below is the last one in the list, which is
        // expected to be this new entry.
        dm.startDownload("http://v.video.example:8080/bang/yw71/1.mp4", "", new File(dir, "1.mp4").getPath(), "七年级语文上册第1课 春", true, true, null, 3, 1);
        DownloadInfo info = dm.getInfos().get(dm.getInfos().size() - 1);
        // Stopped before the screen opens, so the test can check that drawing its row leaves it
        // stopped.
        dm.stopDownload(info);
        Host.settle(500);
        assertEquals(DownloadState.STOPPED, info.getState());

        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        KeyWordUtils.handlerKeyWord(host, "我想看视频");
        VideoActivity act = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        act.findViewById(R.id.btn_record).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), 0, new Intent().putExtra("key", "人教版语文七年级上册"));
        Host.settle(1500);
        ListView list = (ListView) act.findViewById(R.id.data);
        // getChildAt reads the row the list actually laid out, unlike getView, so the binding done
        // while drawing is what the state check covers.
        View row = list.getChildAt(0);
        assertEquals("第1课 春", text(row, R.id.name));
        assertEquals(DownloadState.STOPPED, info.getState());
        row.findViewById(R.id.down).performClick();
        Host.settle(1500);
        assertEquals(DownloadState.FINISHED, info.getState());
        // Removes the download so the shared DownloadManager does not carry it into other tests.
        dm.delete(info);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
