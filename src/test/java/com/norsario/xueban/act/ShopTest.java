package com.norsario.xueban.act;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.nate.ilesson.Menu;

import com.norsario.ui.fragment.TongBuFragment;
import com.norsario.xueban.R;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19/J21: the shop lists its books by subject, downloads one, unpacks it and opens it offline. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        DownloadManager downloads = DownloadManager.getInstance();
        for (DownloadInfo d : new ArrayList<DownloadInfo>(downloads.getInfos())) {
            downloads.delete(d);
        }
    }

    static ShopNew shop(int item) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ShopNew.class).putExtra("item", item);
        ShopNew shop = Robolectric.buildActivity(ShopNew.class, it.putExtra("type_title", "")).setup().get();
        Host.settle(1500);
        return shop;
    }

    static ListView page(ShopNew shop, int i) {
        return (ListView) ((Fragment) shop.getSupportFragmentManager().getFragments().get(i)).getView();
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
        ListView english = page(shop, 0);
        assertEquals("人教版英语三年级上册", text(english.getChildAt(0), R.id.name));
        assertEquals("三年级", text(english.getChildAt(0), R.id.grade));

        english.getChildAt(0).findViewById(R.id.download).performClick();
        Host.settle(3000);
        File book = new File(Environment.getExternalStorageDirectory(), "ilesson_shareeducation/同步教材/人教版英语三年级上册");
        assertTrue(new File(book, "config.xml").exists());
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(TongBuFragment.BOOK_DOWNLOAD_BROADCAST, told.getAction());
        assertEquals(31, ((DownloadInfo) told.getSerializableExtra("book")).getBookId());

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
        DownloadManager.getInstance();
        Host.settle(2000);
        shop.findViewById(R.id.downloadlist).performClick();
        DownloadVoiceActivity list = Robolectric.buildActivity(DownloadVoiceActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.download_list);
        View row = rows.getChildAt(0);
        assertEquals("人教版语文一年级上册", text(row, R.id.download_name));
        assertEquals("开始", text(row, R.id.download_pause));
        row.findViewById(R.id.download_pause).performClick();
        assertEquals("暂停", text(row, R.id.download_pause));
        Host.settle(3000);
        assertEquals("打开", text(row, R.id.download_pause));
        row.findViewById(R.id.download_pause).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Menu.class.getName(), open.getComponent().getClassName());
        assertTrue(new File(open.getStringExtra("path"), "book.json").exists());

        row.findViewById(R.id.download_delete).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(DownloadManager.getInstance().getInfos().isEmpty());
        List<Intent> told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(TongBuFragment.BOOK_DELETE_BROADCAST, told.get(told.size() - 1).getAction());
    }
}
