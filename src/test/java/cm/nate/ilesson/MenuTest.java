/*
 * Opens a downloaded book of each kind (chinese, english, math) in the Menu screen and follows its
 * contents into the matching player. open() builds every Menu from the same name, path and id
 * extras, and only the folder changes. tap() clicks a contents row and returns the intent the
 * click started, read from the Robolectric shadow. Each test then builds the player from that
 * intent, which checks that the intent alone carries enough for the player to show the chapter.
 */
package cm.nate.ilesson;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cm.nate.ilesson.view.PageImageView;
import cm.nate.ilesson.view.ZhPageImageView;

import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.MathChapter;
import com.talmetra.diandu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded book of each kind, opened as the shelf opens it, shows its contents and opens its player. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, as it does in the other test classes that use Host.
        Host.setUp();
    }

    private Menu open(String kind) {
        // The name extra is the same for all three kinds, so a title such as 语文一年级上册 for the
        // chinese folder shows that the title comes from the book at path and not from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Menu.class);
        intent.putExtra("name", "数学一年级上册");
        intent.putExtra("path", new File("stubs/server/data/shop/books/" + kind).getAbsolutePath());
        // The id is expected to be passed on unchanged: chineseBookOpensAChapter checks for 7 in
        // the chapter intent.
        intent.putExtra("id", 7);
        return Robolectric.buildActivity(Menu.class, intent).setup().get();
    }

    /** Taps row n of the contents and returns the screen it starts, or null. */
    private Intent tap(Menu menu, int n) {
        ListView list = (ListView) menu.findViewById(R.id.menu_list);
        // getView(n, null, list) builds a fresh row view for the click, and the row's position is
        // also passed as its id.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        // Returns null when the click started no screen, which is what the heading row's assertion
        // relies on.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void chineseBookOpensAChapter() {
        Menu menu = open("chinese");
        assertEquals("语文一年级上册", text(menu, R.id.menu_title));
        // Two rows: the unit heading at 0 and its one chapter at 1.
        assertEquals(2, ((ListView) menu.findViewById(R.id.menu_list)).getAdapter().getCount());
        assertNull(tap(menu, 0)); // the unit has no pages of its own: a heading
        Intent next = tap(menu, 1);
        assertEquals("1 天地人", ((Chapter) next.getSerializableExtra("chapter")).getTitle());
        assertEquals(7, next.getIntExtra("id", -1));

        // Building the player from the same intent shows that the chapter extra is enough to show
        // the chapter's name.
        ChinesePlayer player = Robolectric.buildActivity(ChinesePlayer.class, next).setup().get();
        assertEquals("1 天地人", text(player, R.id.chapter_name));
        // The first page of the pager must be the Chinese page view type.
        assertTrue(((ViewPager) player.findViewById(R.id.reader_voice_page)).getChildAt(0) instanceof ZhPageImageView);
    }

    @Test
    public void englishBookOpensAUnitAndReadsItsPage() {
        Menu menu = open("english");
        assertEquals("英语三年级上册", text(menu, R.id.menu_title));
        Intent next = tap(menu, 1);
        assertEquals(EnglishPlayer.class.getName(), next.getComponent().getClassName());
        // The defaults of 0 mean that a missing index or count extra fails the assertion instead
        // of passing.
        assertEquals(3, next.getIntExtra("index", 0));
        assertEquals(4, next.getIntExtra("count", 0));

        EnglishPlayer player = Robolectric.buildActivity(EnglishPlayer.class, next).setup().get();
        Host.settle(500);
        // pic003 is the left half of page 2: one of the page's two sentences is on it.
        PageImageView page = ReflectionHelpers.getField(player, "currentPageImageView");
        assertEquals(1, page.getCurrentHots().size());
        // Shows the page's sentence, which the next line reads as the page's last child view.
        player.findViewById(R.id.p_menu_all).performClick();
        TextView sentence = (TextView) page.getChildAt(page.getChildCount() - 1);
        assertEquals("What colour is it?\n它是什么颜色？", sentence.getText().toString());
    }

    @Test
    public void mathBookOpensAChapter() {
        Menu menu = open("math");
        assertEquals("数学一年级上册", text(menu, R.id.menu_title));
        // Unlike the Chinese book, row 0 of the math contents is a chapter itself and starts a
        // screen.
        Intent next = tap(menu, 0);
        assertEquals("1 数一数", ((MathChapter) next.getSerializableExtra("chapter")).getName());

        MathPlayer player = Robolectric.buildActivity(MathPlayer.class, next).setup().get();
        assertEquals("1 数一数", text(player, R.id.chapter_name));
    }
}
