/*
 * Maps spoken or typed phrases to app screens. A table of keyword rows is scanned in order, and
 * the first row with a matching keyword yields an Intent carrying that row's numeric extras, its
 * first keyword as a title and a voice-command flag. Two methods start the matched activity
 * directly, one by substring match and one by exact match, while the third only builds the Intent
 * and returns it.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.content.Intent;

import com.norsario.scanner.act.ReadListActivity;
import com.norsario.scanner.act.ZuoWenUI;
import com.norsario.ui.act.ActAnimalList;
import com.norsario.ui.act.ActExt365;
import com.norsario.ui.act.ActGxBook;
import com.norsario.ui.act.DetailActivity;
import com.norsario.ui.act.Main;
import com.norsario.ui.act.Manager;
import com.norsario.ui.act.MenuActivity;
import com.norsario.ui.act.MusicActivity;
import com.norsario.ui.act.NaoJing;
import com.norsario.ui.act.OralActivity;
import com.norsario.ui.act.PoetryGame;
import com.norsario.ui.act.Translate;
import com.norsario.ui.act.YouErDanCiActivity;
import com.norsario.ui.act.YouNaoSZActivity;
import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActTeacher;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.act.MicVideoList;
import com.norsario.xueban.act.ShopNew;
import com.norsario.xueban.video.VideoActivity;

public class KeyWordUtils {
    
    /**
     * Extra key under which getIntentForKeyWord stores the simple name of the matched activity
     * class.
     */
    public static final String CLASSNAME = "classname";

    // Each entry: one or more keywords, then the "index" extra, the "item"/"type_server" extra and the target activity.
    private static final Object[][] keywords = {
            {"聊天", -1, -1, Main.class},
            {"唐诗接龙", "唐诗接龙", -1, -1, PoetryGame.class},
            {"看图学习", "认物体", "认一认", "任务", 0, 5, DetailActivity.class},
            {"故事", 1, 1, DetailActivity.class},
            {"古诗", "诗词", 6, 7, DetailActivity.class},
            {"唐诗", 3, 3, DetailActivity.class},
            {"学院", 21, -1, ActGxBook.class},
            {"国学", 4, 4, DetailActivity.class},
            {"习惯", 5, 6, DetailActivity.class},
            {"诸子百家", 7, 8, DetailActivity.class},
            {"名著", 8, 9, DetailActivity.class},
            {"成语接龙", "成语接龙", 12, -1, ActChengYuMenu.class},
            {"成语", 9, 10, DetailActivity.class},
            {"听儿歌", "唱歌", "歌曲", "听歌", "儿歌", "唱首歌", "唱一首歌", 10, 11, MenuActivity.class},
            {"脑筋急转弯", 11, 5, NaoJing.class},
            {"认字", "识字", "汉字", "学前", 14, -1, YouNaoSZActivity.class},
            {"少儿英语", 16, -1, YouErDanCiActivity.class},
            {"管家", 18, -1, Manager.class},
            {"语文", 19, -1, ActTeacher.class},
            {"微课", 19, -1, MicVideoList.class},
            {"翻译", 20, -1, Translate.class},
            {"邦邦练口语", "口语", 21, -1, OralActivity.class},
            {"作文", 21, -1, ZuoWenUI.class},
            {"动物园", 19, -1, ActAnimalList.class},
            {"阅读", 19, 5, ShopNew.class},
            {"音乐", 19, -1, MusicActivity.class},
            {"视频", 21, -1, VideoActivity.class},
            {"美文", 21, -1, ActExt365.class},
            {"绘本", "共享英语", 21, -1, ReadListActivity.class},
            {"百问百答", "万个为什么", "百科", -1, -1, ActWhy.class},
    };

    /**
     * Returns only the first keyword of each row, one string per row in table order, so a row's
     * alternate keywords are not included.
     */
    public static String[] getKeywordArr() {
        String[] arr = new String[keywords.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (String) keywords[i][0];
        }
        return arr;
    }

    /**
     * Scans rows in table order, and within each row its keyword columns, launching the first row
     * whose keyword occurs anywhere in the input. Because the first hit wins, the PoetryGame row,
     * whose phrase contains the keyword of the later DetailActivity row at index 5, must stay
     * before it. The same holds for the ActChengYuMenu row and the later row it overlaps. Returns
     * false when nothing matches, including for an empty input; a null input throws
     * NullPointerException.
     */
    public static boolean handlerKeyWord(Context cx, String keyword) {
        for (int i = 0; i < keywords.length; i++) {
            Object[] entry = keywords[i];
            // The last three columns hold the index, the item value and the class, so only columns
            // before entry.length - 3 are keywords; a row of length 4 checks just column 0.
            for (int j = 0; j < entry.length - 3; j++) {
                if (keyword.contains((String) entry[j])) {
                    Intent intent = new Intent();
                    // Unboxes the Integer column; for example, the row {..., 6, 7,
                    // DetailActivity.class} sends index 6 and item 7.
                    intent.putExtra("index", (int) entry[entry.length - 3]);
                    intent.putExtra("type_title", (String) entry[0]);
                    intent.putExtra(Main.VOICECMD, true);
                    // Both "item" and "type_server" receive the same second-to-last column, so a
                    // receiver reading either key sees the same number.
                    intent.putExtra("item", (int) entry[entry.length - 2]);
                    intent.putExtra("type_server", (int) entry[entry.length - 2]);
                    Class cls = (Class) entry[entry.length - 1];
                    intent.setClass(cx, cls);
                    cx.startActivity(intent);
                    return true;
                }
            }

        }
        return false;
    }
    /**
     * Uses the same matching and extras as handlerKeyWord but does not start the activity, and
     * adds the target's simple class name under CLASSNAME so the caller can tell which screen
     * matched. Returns null when no keyword occurs in the input.
     */
    public static Intent getIntentForKeyWord(Context cx, String keyword) {
        for (int i = 0; i < keywords.length; i++) {
            Object[] entry = keywords[i];
            for (int j = 0; j < entry.length - 3; j++) {
                if (keyword.contains((String) entry[j])) {
                    Intent intent = new Intent();
                    intent.putExtra("index", (int) entry[entry.length - 3]);
                    intent.putExtra("type_title", (String) entry[0]);
                    intent.putExtra(Main.VOICECMD, true);
                    intent.putExtra("item", (int) entry[entry.length - 2]);
                    intent.putExtra("type_server", (int) entry[entry.length - 2]);
                    Class cls = (Class) entry[entry.length - 1];
                    intent.setClass(cx, cls);
                    intent.putExtra(CLASSNAME,cls.getSimpleName());
                    return intent;
                }
            }

        }
        return null;
    }
    /**
     * Requires the whole input to equal one keyword rather than contain it, so overlapping
     * keywords cannot shadow each other. It sets "type_server" but not "item", and returns false
     * when there is no exact match.
     */
    public static boolean equalsKeyWord(Context cx, String keyword) {
        for (int i = 0; i < keywords.length; i++) {
            Object[] entry = keywords[i];
            for (int j = 0; j < entry.length - 3; j++) {
                if (keyword.equals((String) entry[j])) {
                    Intent intent = new Intent();
                    intent.putExtra("index", (int) entry[entry.length - 3]);
                    intent.putExtra("type_title", (String) entry[0]);
                    intent.putExtra(Main.VOICECMD, true);
                    intent.putExtra("type_server", (int) entry[entry.length - 2]);
                    Class cls = (Class) entry[entry.length - 1];
                    intent.setClass(cx, cls);
                    cx.startActivity(intent);
                    return true;
                }
            }

        }
        return false;
    }
}
