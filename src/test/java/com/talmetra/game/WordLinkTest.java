/*
 * Plays the word-matching grid, where a card is cleared only together with its partner. Each test
 * starts the game with the extras a scanned tp=2 code carries, taps cards by their text and
 * advances time after each tap. A book the server does not know closes the game with a toast. The
 * fixed game from MainActivity's onClick3 is dealt 18 cards.
 */
package com.talmetra.game;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talmetra.game.model.LinkModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordLinkTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** EnHandler's tp=2 start loads unit 1 of book 21; only a word and its meaning pair off; all pairs end the game. */
    @Test
    public void pairsEveryWordAndFinishes() {
        WordLinkActivity game = start(21);
        GridView grid = (GridView) game.findViewById(R.id.grid);
        // Three words and their three meanings make six cards.
        assertEquals(6, grid.getAdapter().getCount());
        // apple is tapped three times and then 香蕉; both stay shown, so neither a repeated tap nor
        // a non-matching pair clears anything.
        tap(grid, "apple");
        tap(grid, "apple");
        tap(grid, "apple");
        tap(grid, "香蕉");
        assertTrue(visible(grid, "香蕉") && visible(grid, "apple"));
        // banana completes the pair with 香蕉, and both go while apple, which is not part of that
        // pair, stays.
        tap(grid, "banana");
        assertTrue(!visible(grid, "香蕉") && !visible(grid, "banana") && visible(grid, "apple"));
        tap(grid, "苹果");
        tap(grid, "apple");
        tap(grid, "ice cream");
        tap(grid, "冰淇淋");
        // Clearing the last pair raises 完成！, and finishing is checked only after a further 1000
        // ms.
        assertEquals("完成！", ShadowToast.getTextOfLatestToast());
        Host.advance(1000);
        assertTrue(game.isFinishing());
    }

    /** A book the server does not know ends in the no-words message; the fixed game from the test menu deals 18 cards. */
    @Test
    public void unknownBookAndTheFixedGame() {
        WordLinkActivity game = start(99);
        // Book 99 has no words in the served data.
        assertEquals("本单元无单词数据！", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());

        MainActivity menu = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // onClick3 is called with a null view.
        menu.onClick3(null);
        OnlyWordLinkActivity only = Robolectric.buildActivity(OnlyWordLinkActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(18, ((GridView) only.findViewById(R.id.grid)).getAdapter().getCount());
    }

    /** The extras EnHandler.startWord sends for a scanned tp=2 code. */
    private static WordLinkActivity start(int book) {
        // The id goes as an int while the url carries it as text, and index 1 picks unit 1.
        Intent i = new Intent().putExtra("url", "http://d.learning.example/s/e?id=" + book + "&cp=1&tp=2")
                .putExtra("id", book).putExtra("index", 1)
                .putExtra("interface", "http://api.app.example:8080/app-service/BookMenuServlet");
        WordLinkActivity game = Robolectric.buildActivity(WordLinkActivity.class, i).setup().get();
        Host.settle(1500);
        return game;
    }

    private static int position(GridView grid, String text) {
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Returns the first card whose text matches, and throws AssertionError when none does.
            if (text.equals(((LinkModel) a.getItem(i)).getmText())) {
                return i;
            }
        }
        throw new AssertionError(text);
    }

    private static void tap(GridView grid, String text) {
        int p = position(grid, text);
        // Passes a freshly built view rather than the on-screen cell; the position and id are both
        // p.
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        Host.advance(150);
    }

    private static boolean visible(GridView grid, String text) {
        View cell = grid.getAdapter().getView(position(grid, text), null, grid);
        // A cell counts as shown only when it is visible and its text is non-empty, so a cleared
        // card reads as not shown whether it was hidden or blanked.
        return cell.getVisibility() == View.VISIBLE && ((TextView) cell.findViewById(R.id.text)).getText().length() > 0;
    }
}
