/*
 * Tests the shop and what follows from it: the subject tabs and book rows, downloading a textbook
 * or a listening book and opening it offline, the download list with resume, open and delete,
 * voice search through the query activities, the shelf, and the classics reader. Its package-level
 * helpers shop, page, text and say are also used by the other activity tests in this package.
 * Before each test every download record in the DownloadManager singleton is deleted, so no
 * earlier download shows in a list or changes a row's button text. The tests check both the files
 * written under external storage and the broadcasts the app sends.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cm.nate.ilesson.Menu;

import com.norsario.ui.fragment.TongBuFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.reader.Read;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop lists its books by subject, downloads one, unpacks it and opens it offline. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        DownloadManager downloads = DownloadManager.getInstance();
        // Loops over a copy of the records, so deleting one cannot change the list being iterated.
        for (DownloadInfo d : new ArrayList<DownloadInfo>(downloads.getInfos())) {
            downloads.delete(d);
        }
    }

    static ShopNew shop(int item) {
        // The item extra picks the shop. Below, 0 gives the textbook tabs and 5 the classics, and
        // the shelf opens it with 1 for listening books. type_title is always set, here to an
        // empty string.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopNew.class).putExtra("item", item);
        ShopNew shop = Robolectric.buildActivity(ShopNew.class, it.putExtra("type_title", "")).setup().get();
        Host.settle(1500);
        return shop;
    }

    static ListView page(ShopNew shop, int i) {
        // Finds tab i's fragment by the tag FragmentPagerAdapter gives its pages,
        // android:switcher:pagerId:position, and returns its root view cast to a ListView. If that
        // page's fragment has not been created, findFragmentByTag returns null and this call
        // throws.
        return (ListView) shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + i).getView();
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void textbookDownloadsAndOpensOffline() throws Exception {
        ShopNew shop = shop(0);
        LinearLayout tabs = (LinearLayout) shop.findViewById(R.id.mRadioGroup_content);
        assertEquals(4, tabs.getChildCount());
        assertEquals("语文", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("年级", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals(1, page(shop, 1).getAdapter().getCount());
        assertEquals("人教版语文一年级上册", text(page(shop, 1).getChildAt(0), R.id.name));
        // Tab 0 is English, and its first row is the book the download steps below use.
        ListView english = page(shop, 0);
        assertEquals("人教版英语三年级上册", text(english.getChildAt(0), R.id.name));
        assertEquals("三年级", text(english.getChildAt(0), R.id.grade));

        // After settling, the book must be unpacked into a folder named after the shop's book
        // name, with config.xml inside.
        english.getChildAt(0).findViewById(R.id.download).performClick();
        Host.settle(3000);
        File book = new File(Environment.getExternalStorageDirectory(), "ilesson_shareeducation/同步教材/人教版英语三年级上册");
        assertTrue(new File(book, "config.xml").exists());
        // The first broadcast sent announces the finished download and carries its DownloadInfo,
        // whose book id must be 37.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(TongBuFragment.BOOK_DOWNLOAD_BROADCAST, told.getAction());
        assertEquals(37, ((DownloadInfo) told.getSerializableExtra("book")).getBookId());

        // Once the book is downloaded, the same button reads 本地打开 and starts the offline reader
        // Menu instead of downloading.
        assertEquals("本地打开", text(english.getChildAt(0), R.id.download));
        english.getChildAt(0).findViewById(R.id.download).performClick();
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals(Menu.class.getName(), open.getComponent().getClassName());
        Menu menu = Robolectric.buildActivity(Menu.class, open).setup().get();
        assertEquals("英语三年级上册", ((TextView) menu.findViewById(com.talmetra.diandu.R.id.menu_title)).getText().toString());
    }

    @Test
    public void downloadListResumesOpensAndDeletes() throws Exception {
        ShopNew shop = shop(0);
        page(shop, 1).getChildAt(0).findViewById(R.id.download).performClick();
        // The app ends while the book is on its way: its next start finds the download stopped.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // With the static instance cleared, this getInstance call supplies the manager that the
        // download list reads.
        DownloadManager.getInstance();
        Host.settle(2000);
        shop.findViewById(R.id.downloadlist).performClick();
        DownloadVoiceActivity list = Robolectric.buildActivity(DownloadVoiceActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.download_list);
        View row = rows.getChildAt(0);
        assertEquals("人教版语文一年级上册", text(row, R.id.download_name));
        // The one button follows the download's state: 开始 when stopped, 暂停 while running, and 打开
        // when done, at which point it opens the book.
        assertEquals("开始", text(row, R.id.download_pause));
        row.findViewById(R.id.download_pause).performClick();
        assertEquals("暂停", text(row, R.id.download_pause));
        Host.settle(3000);
        assertEquals("打开", text(row, R.id.download_pause));
        row.findViewById(R.id.download_pause).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Menu.class.getName(), open.getComponent().getClassName());
        // The path extra names the unpacked folder, which must hold book.json.
        assertTrue(new File(open.getStringExtra("path"), "book.json").exists());

        // Delete removes the row and the manager's record, and the last broadcast sent must be the
        // delete one.
        row.findViewById(R.id.download_delete).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(DownloadManager.getInstance().getInfos().isEmpty());
        List<Intent> told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(TongBuFragment.BOOK_DELETE_BROADCAST, told.get(told.size() - 1).getAction());
    }

    /**
     * Clicks the given voice button, checks that it starts ActVoice, and answers it with result
     * code 0 and the words in the key extra. It returns whatever the activity starts next, which
     * is null when nothing starts.
     */
    static Intent say(android.app.Activity a, int button, String words) {
        a.findViewById(button).performClick();
        Intent voice = shadowOf(a).getNextStartedActivity();
        assertEquals(ActVoice.class.getName(), voice.getComponent().getClassName());
        shadowOf(a).receiveResult(voice, 0, new Intent().putExtra("key", words));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void voiceSearchOpensTheOneBookFound() throws Exception {
        Intent found = say(shop(0), R.id.btn_record, "人教版数学一年级上册");
        assertEquals(ActQuery.class.getName(), found.getComponent().getClassName());
        ActQuery query = Robolectric.buildActivity(ActQuery.class, found).setup().get();
        // With a single match, ActQuery starts the book's menu by itself, with id 33 and subject
        // 3.
        assertEquals("乐乐熊为你找到 1 本书！", ((TextView) query.findViewById(R.id.state)).getText().toString());
        Intent menu = shadowOf(query).getNextStartedActivity();
        assertEquals(ActBookMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(33, menu.getIntExtra("id", 0));
        assertEquals(3, menu.getIntExtra("subject", 0));
    }

    /** The spoken publisher, subject, grade and term narrow the list: both first-grade books, then none. */
    @Test
    public void voiceSearchMatchesPublisherSubjectGradeAndTerm() throws Exception {
        ActQuery query = Robolectric.buildActivity(ActQuery.class, say(shop(0), R.id.btn_record, "人教版1年级上册")).setup().get();
        TextView state = (TextView) query.findViewById(R.id.state);
        // Publisher, grade and term match two first-grade books, and the list shows both.
        assertEquals("乐乐熊为你找到 2 本书！", state.getText().toString());
        ListView list = (ListView) query.findViewById(R.id.shop_list);
        assertEquals("人教版语文一年级上册", text(list.getAdapter().getView(0, null, list), R.id.name));
        // With two matches, nothing is started, so the user must choose a row.
        assertEquals(null, shadowOf(query).getNextStartedActivity());
        // say works on the query activity too, searching again from there. No book matches this
        // time, so the state text asks the user to repeat.
        say(query, R.id.btn_record, "人教版语文二年级上册");
        assertEquals("乐乐熊没能找到这本书!请再说一次！", state.getText().toString());
    }

    /** ActQueryVideoBook (no caller) over the shop's cached book list: rows open the book online. */
    @Test
    public void videoBookVoiceSearchListsAndOpens() throws Exception {
        // Reads the shop's private cache_file_path by reflection, and the query activity is given
        // that path to search the cached book list.
        String path = ReflectionHelpers.getField(shop(0), "cache_file_path");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActQueryVideoBook.class);
        ActQueryVideoBook query = Robolectric.buildActivity(ActQueryVideoBook.class,
                it.putExtra("path", path).putExtra("key", "人教版1年级上册")).setup().get();
        assertEquals("乐乐熊为你找到 2 本书！", ((TextView) query.findViewById(R.id.state)).getText().toString());
        View row = ((ListView) query.findViewById(R.id.shop_list)).getChildAt(0);
        assertEquals("人教版语文一年级上册", text(row, R.id.name));
        assertEquals("一年级", text(row, R.id.grade));
        assertEquals("语文", text(row, R.id.subject));
        // Rows here read 打 开 and open the book online in ActBookMenu, with id 5 and subject 2,
        // rather than downloading.
        assertEquals("打 开", text(row, R.id.download));
        row.findViewById(R.id.download).performClick();
        Intent menu = shadowOf(query).getNextStartedActivity();
        assertEquals(ActBookMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(5, menu.getIntExtra("id", 0));
        assertEquals(2, menu.getIntExtra("subject", 0));
    }

    @Test
    public void listeningBookDownloadsOntoTheShelfAndPlays() throws Exception {
        BookShellActivity shelf = Robolectric.buildActivity(BookShellActivity.class).setup().get();
        GridView books = (GridView) shelf.findViewById(R.id.grid_book);
        // The shelf starts with a single cell, which opens the shop with item 1 for listening
        // books.
        assertEquals(1, books.getAdapter().getCount());
        books.getChildAt(0).performClick();
        Intent add = shadowOf(shelf).getNextStartedActivity();
        assertEquals(1, add.getIntExtra("item", 0));
        ShopNew shop = Robolectric.buildActivity(ShopNew.class, add).setup().get();
        Host.settle(1500);
        View row = page(shop, 0).getChildAt(0);
        assertEquals("英语三年级上册课文朗读", text(row, R.id.name));
        row.findViewById(R.id.download).performClick();
        Host.settle(3000);
        row = page(shop, 0).getChildAt(0);
        assertEquals("打开", text(row, R.id.download));
        row.findViewById(R.id.download).performClick();
        MusicPlayerNew player = Robolectric.buildActivity(MusicPlayerNew.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView tracks = (ListView) player.findViewById(R.id.listen_list);
        // The player lists two tracks. The first is started and the clock advanced by 2500 ms
        // before the checks below.
        assertEquals(2, tracks.getChildCount());
        assertEquals("u1_1", text(tracks.getChildAt(0), R.id.name));
        ToggleButton first = (ToggleButton) tracks.getChildAt(0).findViewById(R.id.start);
        first.performClick();
        Host.advance(2500);
        // the first recording has ended: the next one plays
        assertFalse(first.isChecked());
        assertTrue(((ToggleButton) tracks.getChildAt(1).findViewById(R.id.start)).isChecked());

        // A new shelf now shows the downloaded book first, and its cell opens the player directly.
        shelf = Robolectric.buildActivity(BookShellActivity.class).setup().get();
        books = (GridView) shelf.findViewById(R.id.grid_book);
        assertEquals("英语三年级上册课文朗读", text(books.getChildAt(0), R.id.book_nm));
        books.getChildAt(0).performClick();
        player = Robolectric.buildActivity(MusicPlayerNew.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) player.findViewById(R.id.listen_list)).getAdapter().getCount());
    }

    @Test
    public void listeningVoiceSearchOffersTheDownload() throws Exception {
        // shop(1) is searched for a listening book, and the spoken 3年级 must match the 三年级 book.
        Intent found = say(shop(1), R.id.btn_record, "英语3年级上册");
        ActQueryListen query = Robolectric.buildActivity(ActQueryListen.class, found).setup().get();
        ListView list = (ListView) query.findViewById(R.id.shop_list);
        View row = list.getChildAt(0);
        assertEquals("英语三年级上册课文朗读", text(row, R.id.name));
        row.findViewById(R.id.download).performClick();
        // The button reads 下载中 at once, before any settling.
        assertEquals("下载中", text(row, R.id.download));
        Host.settle(2000);
        DownloadInfo d = DownloadManager.getInstance().getInfos().get(0);
        // The download record carries book type 1, the same number the shelf opens the listening
        // shop with.
        assertEquals(1, d.getBookType());
        assertEquals("打开", text(row, R.id.download));
        row.findViewById(R.id.download).performClick();
        MusicPlayerNew player = Robolectric.buildActivity(MusicPlayerNew.class, shadowOf(query).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) player.findViewById(R.id.listen_list)).getAdapter().getCount());

        // A second query activity built from the same intent finds the download already done and
        // shows 打开 straight away.
        query = Robolectric.buildActivity(ActQueryListen.class, found).setup().get();
        row = ((ListView) query.findViewById(R.id.shop_list)).getChildAt(0);
        assertEquals("打开", text(row, R.id.download));
        row.findViewById(R.id.download).performClick();
        assertEquals(MusicPlayerNew.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classicDownloadsAndReads() throws Exception {
        ShopNew shop = shop(5);
        // shop(5) has 小学 as its first tab, and its first row is 三字经.
        assertEquals("小学", ((TextView) ((LinearLayout) shop.findViewById(R.id.mRadioGroup_content)).getChildAt(0)).getText().toString());
        View row = page(shop, 0).getChildAt(0);
        assertEquals("三字经", text(row, R.id.name));
        row.findViewById(R.id.download).performClick();
        Host.settle(3000);
        row = page(shop, 0).getChildAt(0);
        // After the download settles, the row's button starts the Read activity for the book.
        row.findViewById(R.id.download).performClick();
        Read read = Robolectric.buildActivity(Read.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        Host.settle(500);
        assertEquals("三字经", ((TextView) read.findViewById(R.id.read_title)).getText().toString());
        // The reader must show the book's title and its text from the downloaded file.
        assertTrue(((TextView) read.findViewById(R.id.read_content)).getText().toString().startsWith("人之初，性本善。"));
    }
}
