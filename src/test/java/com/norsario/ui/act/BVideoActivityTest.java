/*
 * Exercises the video list screen and the xUtils download manager under Robolectric with native
 * graphics. The first test builds BVideoActivity from grade extras and reads rows through the list
 * adapter's getView. It then follows the play and download buttons and checks that, after a
 * download, the row hides its download button and play switches to the saved local file, which
 * PlayerActivity titles. It then changes the term through the grid filter. The second test drives
 * DownloadManager directly and writes each state a callback sees into one string, so the order of
 * transitions is checked in a single comparison.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.video.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** 初中 from the recommend grid: the grade's videos, the term and grade filters, play, download and local play. */
    @Test
    public void findPlayAndDownload() throws Exception {
        // index, type_title and grade together choose the 初中 list; with these values three rows
        // load.
        Intent start = new Intent().putExtra("index", 2).putExtra("type_title", "初中").putExtra("grade", "junior");
        BVideoActivity act = Robolectric.buildActivity(BVideoActivity.class, start).setup().get();
        Host.settle(1500);
        ListView list = (ListView) act.findViewById(R.id.data);
        assertEquals(3, list.getAdapter().getCount());
        Host.shot(act, "bvideo");
        // Rows are built afresh from the adapter with no convertView, so each call reflects the
        // current download state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第1课 春", text(row, R.id.name));
        assertEquals("上册", text(row, R.id.up_down));
        row.findViewById(R.id.play).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://cdn.videoportal.example/bang/yw71/1.mp4", play.getStringExtra("url"));

        row.findViewById(R.id.down).performClick();
        Host.settle(1500);
        // The expected file keeps the URL's path after the host, placed under a fixed folder on
        // external storage.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "ilesson_shareeducation/邦邦视频/bang/yw71/1.mp4");
        assertTrue(saved.isFile());
        // The row is fetched again because the earlier view was built before the file existed.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.down).getVisibility());
        row.findViewById(R.id.play).performClick();
        Intent local = shadowOf(act).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), local.getStringExtra("url"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, local).setup().get();
        assertEquals("七年级语文上册第1课 春", ((TextView) player.findViewById(R.id.player_name)).getText().toString());

        act.findViewById(R.id.tv_updown).performClick();
        GridView grid = (GridView) act.findViewById(R.id.grid);
        // Opening the term switch shows the grid. performItemClick with position 2 and id 2 picks
        // the third entry, which leaves one row.
        grid.performItemClick(null, 2, 2);
        Host.settle(1000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("第1课 邓稼先", text(list.getAdapter().getView(0, null, list), R.id.name));
    }

    /** The download rule: queued, started, then finished or failed; a stop makes it STOPPED; startDownload2 goes on
     * with a stopped or a failed one; delete drops the record and keeps the file. */
    @Test
    public void downloadStates() throws Exception {
        DownloadManager dm = DownloadManager.getInstance();
        final StringBuilder seen = new StringBuilder();
        // Every callback except onLoading appends the record's state and a space. Progress updates
        // therefore leave no trace, and the string lists the transitions in order.
        DownloadViewHolder row = new DownloadViewHolder(new View(RuntimeEnvironment.getApplication()), null) {
            public void onWaiting() { seen.append(downloadInfo.getState()).append(' '); }
            public void onStarted() { seen.append(downloadInfo.getState()).append(' '); }
            public void onLoading(long total, long current) { }
            public void onSuccess(File result) { seen.append(downloadInfo.getState()).append(' '); }
            public void onError(Throwable ex, boolean isOnCallback) { seen.append(downloadInfo.getState()).append(' '); }
            public void onCancelled(Callback.CancelledException cex) { seen.append(downloadInfo.getState()).append(' '); }
        };
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("dl");
        String url = "http://cdn.videoportal.example/bang/yw71/2.mp4";
        // The trailing boolean and number arguments are passed as they stand. The new record is
        // then read as the last entry of getInfos.
        dm.startDownload(url, "", new File(dir, "2.mp4").getPath(), "第2课", true, true, row, 3, 1);
        DownloadInfo info = dm.getInfos().get(dm.getInfos().size() - 1);
        assertEquals(DownloadState.WAITING, info.getState());
        // Stopping right after queuing must give STOPPED; startDownload2 then resumes the same
        // record through to FINISHED.
        dm.stopDownload(info);
        Host.settle(500);
        assertEquals(DownloadState.STOPPED, info.getState());
        dm.startDownload2(info, row);
        Host.settle(1000);
        assertEquals(DownloadState.FINISHED, info.getState());
        File saved = new File(info.getFileSavePath());
        assertTrue(saved.isFile());

        // This URL has no file behind it, so the download ends in ERROR. startDownload2 retries it
        // through WAITING and STARTED, and it ends in ERROR again.
        dm.startDownload("http://cdn.videoportal.example/bang/none.mp4", "", new File(dir, "x.mp4").getPath(), "无", true, true, row, 3, 1);
        DownloadInfo failed = dm.getInfos().get(dm.getInfos().size() - 1);
        Host.settle(1000);
        assertEquals(DownloadState.ERROR, failed.getState());
        dm.startDownload2(failed, row);
        Host.settle(1000);
        // the first download may start before the stop reaches it: the states from the stop on
        String states = seen.toString();
        // Reading the expected string: the stop, the resumed download finishing, the failed
        // download, then its failed retry.
        assertEquals("STOPPED WAITING STARTED FINISHED WAITING STARTED ERROR WAITING STARTED ERROR ", states.substring(states.indexOf("STOPPED")));

        dm.delete(info);
        // delete removes the record from getInfos; the check after it shows the saved file stays
        // on disk.
        assertFalse(dm.getInfos().contains(info));
        assertTrue(saved.isFile());
    }

    /**
     * Same cast rule as the account tests: the view must be a TextView and must exist.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
