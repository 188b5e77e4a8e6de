/*
 * Robolectric tests for the home activity Main and the pages it hosts: the recommendation banner
 * and video list, the module grids, the textbook shelf, learning history, voice search on the
 * video page and the messages tab. page() finds a hosted fragment by class, tap() clicks a grid
 * cell and returns the intent it started, and history() flattens HistoryManager's per-day records
 * into names. Grid taps both start screens and write history records, so tests read history()
 * after tapping. The shelf and history tests also change the shared download and history stores
 * directly.
 */
package com.norsario.ui.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsario.ui.act.ActExt365;
import com.norsario.ui.act.ActAnimalList;
import com.norsario.ui.act.BVideoActivity;
import com.norsario.ui.act.Bootstrap;
import com.norsario.ui.act.HistoryActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.VideoPayerActivity;
import com.norsario.ui.act.WebActivity;
import com.norsario.ui.act.WhyActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.db.HistoryManager;
import com.norsario.xueban.db.LearnHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cm.nate.ilesson.Menu;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Searches two levels, Main's own fragments and each one's child fragments, because module
     * pages sit inside a fragment of Main. The first match is returned, and if none is found the
     * test fails with the class name.
     */
    static <T extends Fragment> T page(Main main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) {
                    return cls.cast(c);
                }
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Taps cell n of a module page's grid and returns the screen it starts (null: none). */
    private static Intent tap(Main main, Fragment page, int gridId, int n) {
        // The page must already have a view, so callers settle after Main's setup before tapping.
        GridView grid = (GridView) page.getView().findViewById(gridId);
        // Clearing queued starts first makes the returned intent belong to this tap, so a cell
        // that starts nothing gives null rather than an older intent.
        shadowOf(main).clearNextStartedActivities();
        // No item view is passed; position and id are both n.
        grid.performItemClick(null, n, n);
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> history() {
        List<String> names = new ArrayList<String>();
        // getInfos holds one list per day, and names come out day by day in that order.
        for (List<LearnHistory> day : HistoryManager.getInstance().getInfos()) {
            for (LearnHistory h : day) {
                names.add(h.getName());
            }
        }
        return names;
    }

    /** The home tab's pages: banner, grids that open their screens (and write history), video list. */
    @Test
    public void homePagesOpenTheirScreens() throws Exception {
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        // 2500 ms of host time lets the banner and video list fill before they are read.
        Host.settle(2500);
        RecommendFragment recommend = page(main, RecommendFragment.class);
        View banner = recommend.getView().findViewById(R.id.convenientBanner);
        assertEquals("banner pages from the ad list", 2,
                ((ViewPager) ((android.view.ViewGroup) banner).getChildAt(0)).getAdapter().getCount());
        RecyclerView videos = (RecyclerView) recommend.getView().findViewById(R.id.new_list);
        assertEquals(4, videos.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns only rows already laid out, so row 1 has to be
        // on screen.
        RecyclerView.ViewHolder row = videos.findViewHolderForAdapterPosition(1);
        assertEquals("一年级数学 10以内加法", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPayerActivity.class.getName(), play.getComponent().getClassName());
        // This video is marked free, and the player receives that as the free extra.
        assertTrue(play.getBooleanExtra("free", false));
        assertEquals("http://d.learnhub.example/iphone/res/XB/home/video2.mp4", play.getStringExtra("url"));

        // Cell 2 of the assistant grid opens the junior-school video list and records 教学视频-初中 in
        // history.
        Intent junior = tap(main, recommend, R.id.grid_zhushou, 2);
        assertEquals(BVideoActivity.class.getName(), junior.getComponent().getClassName());
        assertEquals("junior", junior.getStringExtra("grade"));
        assertTrue(history().contains("教学视频-初中"));

        Fragment zaojiao = page(main, ZaoJiaoFragment.class);
        assertEquals(ActAnimalList.class.getName(), tap(main, zaojiao, R.id.grid_zaojiao, 6).getComponent().getClassName());
        // Cell 10 of the early-education grid starts nothing and shows the 正在建设中 toast instead.
        assertNull(tap(main, zaojiao, R.id.grid_zaojiao, 10));
        assertEquals("正在建设中", ShadowToast.getTextOfLatestToast());
        assertEquals(WhyActivity.class.getName(),
                tap(main, page(main, SiDianBanFragment.class), R.id.grid_shaonian, 3).getComponent().getClassName());
        assertTrue(history().contains("十万个为什么"));
        Intent essay = tap(main, page(main, ChineseFragment.class), R.id.grid_zhushou, 9);
        assertEquals(ActExt365.class.getName(), essay.getComponent().getClassName());
        assertEquals("智慧美文", essay.getStringExtra("type_title"));
        // The calendar entry is a plain view on the tools page, not a grid cell, and it opens
        // WebActivity.
        page(main, ToolsFragment.class).getView().findViewById(R.id.rili).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.shot(main, "home");
    }

    /** The shelf's books by name, as its grid shows them. */
    private static List<String> shelf(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((com.norsario.xueban.lib.model.Book) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The textbook shelf shows finished book downloads, takes the shop's broadcasts, opens and deletes. */
    @Test
    public void shelfShowsDownloadedBooks() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance();
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "yuwen1.zip");
        // A real download is started into the app's files directory with a book name and id 101,
        // so the shelf has a finished book to list.
        downloads.startDownload("http://d.shop.example/iphone/res/XB/home/banner1.png", "http://d.shop.example/c.png",
                zip.getPath(), "语文一年级上册", false, false, null, 0, 101);
        DownloadInfo book = downloads.getInfos().get(downloads.getInfos().size() - 1);
        // Polls up to 50 times at 100 ms, about 5 s of host time, until the download finishes; if
        // it never does, the shelf assertion below fails instead.
        for (int i = 0; i < 50 && book.getState() != DownloadState.FINISHED; i++) {
            Host.settle(100);
        }
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        Host.settle(300);
        View page = page(main, TongBuFragment.class).getView();
        GridView grid = (GridView) page.findViewById(R.id.grid_book);
        assertTrue(shelf(grid).contains("语文一年级上册"));
        DownloadInfo more = new DownloadInfo();
        more.setBookId(102);
        more.setBookName("数学一年级上册");
        more.setFileSavePath("/sdcard/同步教材/shuxue1.zip");
        // A second book arrives through the download broadcast alone, with no file behind it, and
        // the shelf still adds it.
        main.sendBroadcast(new Intent(TongBuFragment.BOOK_DOWNLOAD_BROADCAST).putExtra("book", more));
        Host.settle(100);
        assertTrue(shelf(grid).contains("数学一年级上册"));

        int at = shelf(grid).indexOf("语文一年级上册");
        // getView builds a fresh cell for the book's index so that its click and long-click
        // listeners can be fired directly.
        View cell = grid.getAdapter().getView(at, null, grid);
        cell.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Menu.class.getName(), open.getComponent().getClassName());
        // The reader gets the zip path with .zip removed.
        assertEquals(zip.getPath().replace(".zip", ""), open.getStringExtra("path"));
        // Opening a book records the shelf module's name, main_model[1], in history.
        assertTrue(history().contains(MainFragment.main_model[1]));
        cell.performLongClick();
        // A long click asks before deleting, and confirming removes the book from the shelf and
        // its record from DownloadManager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(100);
        assertFalse(shelf(grid).contains("语文一年级上册"));
        assertFalse(downloads.getInfos().contains(book));
        // The delete broadcast removes a book using the same book extra that the download
        // broadcast used.
        main.sendBroadcast(new Intent(TongBuFragment.BOOK_DELETE_BROADCAST).putExtra("book", more));
        Host.settle(100);
        assertFalse(shelf(grid).contains("数学一年级上册"));
    }

    /** The history screen shows what the grids wrote, a day a row, and deletes a day at a time. */
    @Test
    public void historyByDayDeleted() throws Exception {
        // Only the first day's records are cleared, so the empty check that follows needs at most
        // one day to have been stored.
        for (LearnHistory h : HistoryManager.getInstance().getInfos().isEmpty() ? new ArrayList<LearnHistory>()
                : HistoryManager.getInstance().getInfos().get(0)) {
            HistoryManager.getInstance().deleteHistory(h);
        }
        assertTrue(history().isEmpty());
        // A record dated one day back means today's tap below gives the screen two day rows.
        HistoryManager.getInstance().addHistory(new LearnHistory(System.currentTimeMillis() - 86400000L, "识字卡片"));
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("show_privacy", true).commit();
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        Host.settle(1000);
        tap(main, page(main, SiDianBanFragment.class), R.id.grid_shaonian, 3);
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The day count is 2: yesterday's added record and today's 十万个为什么 tap.
        assertEquals("2", ((TextView) screen.findViewById(R.id.day)).getText().toString());
        ListView days = (ListView) screen.findViewById(R.id.listview);
        // Today's tap sits in day row 1, inside that row's nested list.
        ListView today = (ListView) days.getAdapter().getView(1, null, days).findViewById(R.id.nest_listview);
        assertEquals("十万个为什么", ((LearnHistory) today.getAdapter().getItem(0)).getName());
        Host.shot(screen, "history");
        // Each pass deletes whichever day is now at row 0 and confirms the dialog, so two passes
        // empty both days.
        for (int i = 0; i < 2; i++) {
            days.getAdapter().getView(0, null, days).findViewById(R.id.history_delete).performClick();
            ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            Host.settle(100);
        }
        assertEquals(0, days.getAdapter().getCount());
        // With no days left, the empty text shows no_history and the store is empty as well.
        assertEquals(screen.getString(R.string.no_history), ((TextView) screen.findViewById(R.id.des)).getText().toString());
        assertTrue(history().isEmpty());
    }

    /** The video page's voice search: ActVoice's answer reaches Main, which hands it to the video page. */
    @Test
    public void voiceSearchFillsTheVideoFilters() {
        Robolectric.buildActivity(Bootstrap.class).setup();
        Host.settle(1500);
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        Host.settle(500);
        BVideoFragment video = page(main, BVideoFragment.class);
        ListView rows = (ListView) video.getView().findViewById(R.id.data);
        // The first row is read only after checking that no toast reported missing data.
        assertFalse(ShadowToast.showedToast("未查询到当前条件的数据！"));
        assertEquals("识字1 天地人", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
        video.getView().findViewById(R.id.btn_record).performClick();
        // The record button starts ActVoice for a result through Main, so Main, not the fragment,
        // receives the answer.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActVoice.class.getName(), ask.getComponent().getClassName());
        // The key extra carries the spoken text; Main switches to module page 4, and the video
        // page splits the text into subject 数学, grade 三年级 and publisher 人民教育出版社.
        shadowOf(main).receiveResult(ask, android.app.Activity.RESULT_OK,
                new Intent().putExtra("key", "人教版数学三年级下册"));
        Host.settle(300);
        ViewPager modules = (ViewPager) main.findViewById(R.id.main_model_pager);
        assertEquals(4, modules.getCurrentItem());
        View v = video.getView();
        assertEquals("数学", ((TextView) v.findViewById(R.id.subject)).getText().toString());
        assertEquals("三年级", ((TextView) v.findViewById(R.id.grade)).getText().toString());
        assertEquals("人民教育出版社", ((TextView) v.findViewById(R.id.publish)).getText().toString());
        // Calling onReceivedKeyword directly skips ActVoice, and 人教版语文八年级 narrows the list to one
        // lesson.
        video.onReceivedKeyword("人教版语文八年级");
        Host.settle(500);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("第1课 消息二则", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
    }

    /** The messages tab lists the news; a row opens its page. */
    @Test
    public void messagesOpenTheirPages() {
        Main main = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        // The tab is switched by dispatching an ACTION_UP touch at 0,0 to item_new rather than by
        // performClick.
        main.findViewById(R.id.item_new).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0));
        Host.settle(2000);
        View news = page(main, MessageFragment.class).getView();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.new_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // With two items in the list, the empty view stays hidden.
        assertFalse(news.findViewById(R.id.empty).isShown());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // Row 1 opens WebActivity with its page address in url and its headline in extra_title.
        assertEquals("http://www.edu-app.example/news/2.html", open.getStringExtra("url"));
        assertEquals("新学期同步课本已上线", open.getStringExtra("extra_title"));
    }
}
