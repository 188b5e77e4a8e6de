/*
 * Drives the dictation screen through one chapter. It opens Listen from a /s/s tp=3 URL, checks
 * the question grid and shows that asking for answers early only brings a toast. It then lets
 * every item play out and pages to the answers. The same flow opens EnListen for an English
 * chapter, checking its title, grid labels and one item's voice path, and a chapter number that
 * ends in a load-failure toast. The open and labels helpers come from ChineseTest.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.norsario.scanner.BaseListen;
import com.norsario.xueban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static com.norsario.scanner.act.ChineseTest.labels;
import static com.norsario.scanner.act.ChineseTest.open;
import static org.junit.Assert.assertEquals;

/** Hear each item of a chapter's dictation, then its answers page opens. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Reads the grid from the pager page at the current index, so it gives the questions on page 0
     * and the answers once the pager has moved to page 1.
     */
    private static GridView grid(BaseListen a) {
        return (GridView) a.pager.getChildAt(a.pager.getCurrentItem()).findViewById(R.id.grid);
    }

    @Test
    public void everyItemHeardOpensTheAnswers() throws Exception {
        Listen listen = open(Listen.class, new Intent().putExtra("url", "http://d.app.example/s/s?id=5&cp=1&tp=3"));
        GridView q = grid(listen);
        assertEquals("[tiān, dì, rén]", labels(q, 0).toString());
        listen.findViewById(R.id.answer).performClick();
        assertEquals("题目听完才能对答案哦！", ShadowToast.getTextOfLatestToast());
        for (int t = 0; t < 50; t++) { // the first item plays by itself after 8 s, each one twice, then the next
            Host.settle(60);
            Host.advance(1000);
        }
        // The pager's no-scroll lock is released only after every item has been heard; a second
        // answer click now moves it to the answers page.
        assertEquals(false, listen.pager.isNoScroll());
        listen.findViewById(R.id.answer).performClick();
        Host.advance(500);
        assertEquals(1, listen.pager.getCurrentItem());
        GridView a = grid(listen);
        assertEquals("[天, 地, 人]", labels(a, 0).toString());
        Host.shot(listen, "listen");

        EnListen en = open(EnListen.class, new Intent().putExtra("url", "http://d.app.example/s/e?id=21&cp=2&tp=3"));
        assertEquals("Unit 2 Colours", en.title);
        assertEquals("[红色, 绿色]", labels(grid(en), 0).toString());
        assertEquals("/iphone/tch/en_book/21/voice/green.mp3", en.items.get(1).getVoice());
        // Chapter 9 of book 21 does not load, which the screen reports with a toast.
        open(EnListen.class, new Intent().putExtra("url", "http://d.app.example/s/e?id=21&cp=9&tp=3"));
        assertEquals("加载失败！", ShadowToast.getTextOfLatestToast());
    }
}
