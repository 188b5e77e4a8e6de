/*
 * Robolectric checks for the 习题精讲 video flow. One test goes from books by grade to a book's
 * chapters to a chapter's videos, then plays a video as a logged-in user and follows the pay
 * dialog to PayActivity. A second test shows a free video playing past the free part. A third
 * downloads a chapter video through xUtils' DownloadManager, checks that TrainActivity lists the
 * downloaded book and that the chapter plays from the local file, then checks the address
 * X5PlayerActivity sends to the system video player and fetches it. Downloads persist between
 * tests, so the first test clears them before it starts.
 */
package com.norsario.ui.act;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TrainVideoTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** 习题精讲: books by grade, a book's chapters, a chapter's videos; a non-member's video stops for the pay dialog. */
    @Test
    public void bookChapterVideoPay() throws Exception {
        // Not downloaded: a download left by another test of this class would play from its file.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(DownloadManager.getInstance().getInfos())) {
            // Loops over a copy, because delete changes the manager's own list.
            DownloadManager.getInstance().delete(info);
        }
        Intent start = new Intent().putExtra("index", 4).putExtra("type_title", "习题精讲");
        TrainVideo books = Robolectric.buildActivity(TrainVideo.class, start).setup().get();
        Host.settle(1500);
        ListView list = (ListView) books.findViewById(R.id.list_zuowen);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("五年级数学上册习题精讲", text(list.getAdapter().getView(0, null, list), R.id.title));
        Host.shot(books, "train_video");
        // Calls the item click listener for position 1 with no view, which opens the second book.
        list.performItemClick(null, 1, 0);
        VideoBookMenuActivity menu = Robolectric.buildActivity(VideoBookMenuActivity.class,
                shadowOf(books).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        // Searched from the decor view so the title is found anywhere in the window.
        assertEquals("七年级数学上册习题精讲", text(menu.getWindow().getDecorView(), R.id.title_txt));
        list = (ListView) menu.findViewById(R.id.list_zuowen);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        VideoBookItemActivity item = Robolectric.buildActivity(VideoBookItemActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        assertEquals("第二章 有理数及其运算", text(item.getWindow().getDecorView(), R.id.train_tittle));
        list = (ListView) item.findViewById(R.id.list_zuowen);
        assertEquals("2.1 有理数", text(list.getAdapter().getView(0, null, list), R.id.title));
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(item).getNextStartedActivity();
        // The chapter video is not downloaded, so its network address is passed.
        assertEquals("http://d.videocdn.example/xiti/1/2-1.mp4", play.getStringExtra("url"));

        // Stores a login phone under "com.norsario.xueban"; the pay dialog is expected for this
        // user.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.norsario.xueban", 0).edit()
                .putString("login_phone", "13800000000").commit();
        VideoPayerActivity player = Robolectric.buildActivity(VideoPayerActivity.class, play).setup().get();
        Host.settle(500);
        // 2000 ms of playback is expected to reach the end of the free part and raise the dialog.
        Host.advance(2000);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        Host.shot(player, "player");
        // The dialog's right button opens PayActivity.
        pay.findViewById(R.id.right_btn).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** A free video (RecommendFragment's free=true) plays past the free part with no pay dialog. */
    @Test
    public void freeVideoPlaysOn() throws Exception {
        Intent play = new Intent().putExtra("url", "http://d.videocdn.example/xiti/1/2-1.mp4").putExtra("free", true);
        VideoPayerActivity player = Robolectric.buildActivity(VideoPayerActivity.class, play).setup().get();
        Host.settle(500);
        Host.advance(2000);
        // No dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        JCVideoPlayerStandard video = (JCVideoPlayerStandard) player.findViewById(R.id.videocontroller);
        // Progress must pass JCVideoPlayerStandard.FREE_PERCENT, the point where a paid video
        // would stop.
        assertTrue(video.bottomProgressBar.getProgress() > JCVideoPlayerStandard.FREE_PERCENT);
    }

    /** TrainActivity (no caller) shows the downloaded video books and opens one; the downloaded video plays from its file; X5PlayerActivity hands its fixed address, served through the proxy, to the player. */
    @Test
    public void downloadedBooksAndX5() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Downloads the chapter video into filesDir/xiti/2-1.mp4 under the book title. The settle
        // lets the download finish.
        DownloadManager.getInstance().startDownload("http://d.videocdn.example/xiti/1/2-1.mp4", "http://d.app.example/iphone/res/XB/xiti/1.png",
                new File(app.getFilesDir(), "xiti/2-1.mp4").getPath(), "七年级数学上册习题精讲", true, false, null, 10, 1);
        Host.settle(1500);
        TrainActivity train = Robolectric.buildActivity(TrainActivity.class, new Intent().putExtra("type_title", "我的视频")).setup().get();
        assertEquals("我的视频", text(train.getWindow().getDecorView(), R.id.title));
        GridView grid = (GridView) train.findViewById(R.id.grid_baike);
        // Two cells; cell 1 is the downloaded book.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("七年级数学上册习题精讲", text(cell, R.id.book_nm));
        Host.shot(train, "train_books");
        cell.performClick();
        Intent menu = shadowOf(train).getNextStartedActivity();
        assertEquals(VideoBookMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The cell opens the chapter menu of book 1.
        assertEquals(1, menu.getIntExtra("book_id", -1));
        // The downloaded chapter video plays from its file, with its exercise.
        VideoBookItemActivity item = Robolectric.buildActivity(VideoBookItemActivity.class,
                new Intent().putExtra("book_id", 1).putExtra("item_id", 2)).setup().get();
        Host.settle(1500);
        ListView list = (ListView) item.findViewById(R.id.list_zuowen);
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(item).getNextStartedActivity();
        // With the file downloaded, the player gets the local path instead of the network address,
        // together with has_excise.
        assertEquals(new File(app.getFilesDir(), "xiti/2-1.mp4").getPath(), play.getStringExtra("url"));
        assertTrue(play.getBooleanExtra("has_excise", false));

        ComponentName player = new ComponentName(app, "device.VideoPlayer");
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataScheme("http");
        video.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, video);
        Robolectric.buildActivity(X5PlayerActivity.class, new Intent()).setup();
        // The intent is read from the application's shadow, not from the activity's.
        Uri url = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("203.0.113.10", url.getHost());
        // A real request to the handed-out address must return 200 with a video content type.
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("video/"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
