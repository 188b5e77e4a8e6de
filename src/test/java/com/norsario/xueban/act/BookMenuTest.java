/*
 * Tests that a textbook opened online from the shop leads, through its menu activity, to the
 * reader for its subject, and that word-book menus and the Train list lead to the word activities.
 * The open helper carries the whole shop-to-menu-to-reader chain: it selects a tab, opens that
 * tab's first book online, checks the cover and one contents row, and returns the intent that row
 * starts. ShopTest's shop, page and text helpers supply the shop activity, a tab's list and a
 * row's text. Each open call consumes its own started intents, so several calls can share one
 * shop.
 */
package com.norsario.xueban.act;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.act.EnListen;
import com.norsario.scanner.act.English;
import com.norsario.scanner.act.MathPlayer;
import com.norsario.ui.act.Train;
import com.norsario.ui.act.WordLearnActivity;
import com.norsario.xueban.R;

import net.talmetra.wordlearn.FlashWordMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static com.norsario.xueban.act.ShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A textbook opened online shows its cover and contents, whose entries open the readers; word-book menus. */
@RunWith(RobolectricTestRunner.class)
public class BookMenuTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Opens the first book of the tab online from the shop, checks its cover and contents row n, taps the row. */
    private static Intent open(ShopNew shop, int tab, int n, String row) {
        ((ViewGroup) shop.findViewById(R.id.mRadioGroup_content)).getChildAt(tab).performClick();
        // The tab's page is looked up only after both Host calls, through ShopTest.page, which
        // finds it by the pager's fragment tag.
        Host.advance(100);
        Host.settle(1000);
        ShopTest.page(shop, tab).getChildAt(0).findViewById(R.id.online_open).performClick();
        // The menu is built from the intent the shop recorded for the online open, so it receives
        // the book extras the shop put there.
        ActBookMenu menu = Robolectric.buildActivity(ActBookMenu.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        Host.settle(1500);
        ViewPager pager = (ViewPager) menu.findViewById(R.id.mViewPager);
        // Pager child 0 is the cover image, which must have a drawable once the menu has settled.
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        View contents = pager.getChildAt(1);
        // The contents page is either a ListView or a nested ViewGroup whose first child holds one
        // view per row. Both branches check row n's text and then click it the way that layout
        // takes clicks.
        if (contents instanceof ListView) {
            ListView list = (ListView) contents;
            assertEquals(2, list.getAdapter().getCount());
            // getView builds row n straight from the adapter, so the check does not depend on the
            // list having laid out its children.
            View v = list.getAdapter().getView(n, null, list);
            assertEquals(row, text(v, R.id.item_text));
            list.performItemClick(v, n, n);
        } else {
            // In the nested layout, row n is the n-th child of the contents page's first child.
            View v = ((ViewGroup) ((ViewGroup) contents).getChildAt(0)).getChildAt(n);
            assertEquals(row, text(v, R.id.item_text));
            v.performClick();
        }
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void contentsOpenTheReaders() {
        // One shop serves all three books. The calls use tabs 0, 1 and 2 in turn, each expecting
        // its own reader class and book id in the url extra.
        ShopNew shop = ShopTest.shop(0);
        Intent en = open(shop, 0, 0, "Unit 1 Hello");
        assertEquals(English.class.getName(), en.getComponent().getClassName());
        assertEquals("http://d.studybooks.example/s/e?id=37&cp=1&tp=1", en.getStringExtra("url"));
        Intent zh = open(shop, 1, 1, "1 天地人");
        assertEquals(Chinese.class.getName(), zh.getComponent().getClassName());
        assertEquals("http://d.studybooks.example/s/s?id=5&cp=1&tp=1", zh.getStringExtra("url"));
        Intent math = open(shop, 2, 0, "1 数一数");
        assertEquals(MathPlayer.class.getName(), math.getComponent().getClassName());
        assertEquals("http://d.studybooks.example/s/m?id=33&cp=1&tp=1", math.getStringExtra("url"));
    }

    /** A word book's menus open the flash cards (res_type 8) or the listening drill (3). */
    @Test
    public void wordBookMenusOpenFlashCardsOrListening() {
        // Runs the same screen once per res_type. Both the expected target class and the index
        // extra switch on type == 8.
        for (int type : new int[]{8, 3}) {
            Intent it = new Intent().putExtra("book_name", "人教版英语三年级上册单词").putExtra("book_id", 5).putExtra("res_type", type);
            WordLearnActivity words = Robolectric.buildActivity(WordLearnActivity.class, it).setup().get();
            Host.settle(1000);
            ListView list = (ListView) words.findViewById(R.id.listview);
            // Row 1 is the second unit. For flash cards the started intent carries index 2. For
            // listening it must read 0, which getIntExtra also returns when the extra is missing.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Unit 2 动物", text(row, R.id.model));
            list.performItemClick(row, 1, 1);
            Intent next = shadowOf(words).getNextStartedActivity();
            assertEquals((type == 8 ? FlashWordMainActivity.class : EnListen.class).getName(), next.getComponent().getClassName());
            assertEquals(type == 8 ? 2 : 0, next.getIntExtra("index", 0));
        }
    }

    /** Train [no caller], over the word books: a book's "在线" opens its menus with the book's extras. */
    @Test
    public void trainOpensAWordBook() {
        // res_type 8 is passed in, and the WordLearnActivity the row starts must carry the same
        // res_type along with the book's name.
        Train train = Robolectric.buildActivity(Train.class, new Intent().putExtra("res_type", 8)).setup().get();
        Host.settle(1500);
        // ShopTest.page takes a ShopNew, so Train is accepted here as one, and its tab pages are
        // found by the same fragment tags.
        ListView list = ShopTest.page(train, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("人教版英语三年级上册单词", text(row, R.id.name));
        row.findViewById(R.id.online_open).performClick();
        Intent next = shadowOf(train).getNextStartedActivity();
        assertEquals(WordLearnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("人教版英语三年级上册单词", next.getStringExtra("book_name"));
        assertEquals(8, next.getIntExtra("res_type", 0));
    }
}
