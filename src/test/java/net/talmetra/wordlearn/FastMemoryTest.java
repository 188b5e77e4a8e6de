/*
 * Plays the word-pair memory game under Robolectric against the stub server and checks the intent
 * it starts for its score screen. The test finds each card's partner by comparing adapter items,
 * then taps pairs round by round, making one deliberate miss in the whole game.
 */
package net.talmetra.wordlearn;

import android.content.Intent;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static net.talmetra.Taps.tick;
import static net.talmetra.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastMemoryTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The book's menu of 8 words plays as rounds of 6 and 2 pairs; one wrong pick
     * and 6 right ones (a round's last pair completes it and is not counted) score 85. */
    @Test
    public void matchesPairsRoundByRound() {
        // These extras pick the book; its 8 words give 12 cards in the first round and 4 in the
        // second.
        Intent intent = new Intent().putExtra("id", 5).putExtra("index", 1);
        FastMemoryActivity a = Robolectric.buildActivity(FastMemoryActivity.class, intent).setup().get();
        Host.settle(1500);
        GridView grid = (GridView) a.findViewById(R.id.fastmemory_grid);
        // Six pairs in the first round, at two cards each.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("1/2", ((TextView) a.findViewById(R.id.fastmemory_index)).getText().toString());
        boolean missed = false;
        for (int round = 0; round < 2; round++) {
            tick((Chronometer) a.findViewById(R.id.fastmemory_chronometer), 13);
                // Read again each round, since the second round has only 4 cards.
                int n = grid.getAdapter().getCount();
            boolean[] done = new boolean[n];
            for (int i = 0; i < n; i++) {
                if (done[i]) {
                    continue;
                }
                int j = i + 1;
                // Searches only after i: cards before i are already marked done, so i's partner
                // must lie further on.
                while (!grid.getAdapter().getItem(j).equals(grid.getAdapter().getItem(i))) {
                    j++;
                }
                if (!missed) {
                    // j is the first card after i that equals it, so i + 1 differs from i unless
                    // it is j itself; in that case j + 1 is used instead.
                    int k = i + 1 == j ? j + 1 : i + 1;
                    pick(grid, i);
                    pick(grid, k);
                    // missed spans both rounds, so exactly one wrong pick is made in the whole
                    // game.
                    missed = true;
                }
                pick(grid, i);
                pick(grid, j);
                done[i] = done[j] = true;
            }
            // Lets the game move to its next round, or after the last round to its score screen.
            Host.advance(1000);
        }
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(com.teldalor.singlechoice.ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("速记达人", result.getStringExtra("train_title"));
        assertEquals(85, result.getIntExtra("train_score", -1));
    }

    private static void pick(GridView grid, int position) {
        // getChildAt counts from the first visible child, so the adapter position is shifted by
        // that offset.
        tap(grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.fastmemory_item_tv));
        // Gives the screen time to show and judge each pick before the next tap.
        Host.advance(600);
    }
}
