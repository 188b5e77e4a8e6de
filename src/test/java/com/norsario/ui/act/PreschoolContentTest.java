/*
 * Robolectric checks for the preschool content screens: the 学前早教 grid, story, idiom and poem lists
 * and details, character and word playback, in-list songs, the JSON list cache and the 认一认 quiz.
 * released() sets MediaPlayer shadows to behave like a device before each test, and tearDown
 * resets Main.COMMON_VERSON. The helpers read view text, build the activity an earlier screen
 * started, and read a player's data source by reflection, so each test can follow the app's path
 * from one screen to the next. The static helpers are also used by the other test classes in this
 * package.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.FileCache;
import com.norsario.scanner.utils.FileTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreschoolContentTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Must run after Host.setUp so every player created during the test gets the emulated
        // state checks.
        released();
    }

    /**
     * A released MediaPlayer refuses further calls with IllegalStateException, as on a device
     * (XuebanPlayer relies on it to replace its released player); Robolectric ignores them unless told.
     */
    static void released() {
        // The listener is called for every MediaPlayer shadow created from this point on.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // Walks the current stack. A player built inside any class ending in "MediaPlayer"
                // by a method named create keeps Robolectric's default behaviour.
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().endsWith("MediaPlayer") && e.getMethodName().equals("create")) {
                        return; // MediaPlayer.create(context, raw) sets its source out of order
                    }
                }
                // Every other player throws on calls made in an invalid state, including after
                // release.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        // Created after the listener is set, so this player also emulates invalid states.
        XuebanPlayer.mediaPlayer = new MediaPlayer(); // the app's fresh start; the sandbox keeps statics
    }

    @After
    public void tearDown() {
        // Statics survive between tests in the sandbox. Without this reset, a version set in
        // listCacheFollowsTheDataVersion would change how later tests read the list cache.
        Main.COMMON_VERSON = 0;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of view id in row i of a list, as its adapter draws it. */
    static String row(ListView list, int i, int id) {
        // With a null convertView the adapter inflates a fresh row, so rows that are not laid out
        // on screen can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Fails with a NullPointerException if the screen started nothing. The new activity is
        // built from the very intent the earlier screen sent, and then given 1200 ms to load.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, it).setup().get();
        Host.settle(1200);
        return a;
    }

    /** The voice player's last source. */
    static String source() throws Exception {
        // DataSource keeps the address in a private field, so it is read by reflection. The cast
        // assumes the source was set from a string.
        java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
        f.setAccessible(true);
        return (String) f.get(shadowOf(XuebanPlayer.mediaPlayer).getDataSource());
    }

    static boolean playing(String url) throws Exception {
        // Calls equals on url, so a player with no source gives false rather than an exception.
        return url.equals(source());
    }

    /** 学前早教's grid opens a type's list; a story shows its name and pages and steps on. */
    @Test
    public void gridOpensTheStories() throws Exception {
        ZaoJiaoActivity home = Robolectric.buildActivity(ZaoJiaoActivity.class,
                new Intent().putExtra("index", 7).putExtra("type_title", "学前早教")).setup().get();
        assertEquals("学前早教", text(home, R.id.title));
        GridView grid = (GridView) home.findViewById(R.id.grid_zaojiao);
        // Grid cells 6, 7 and 8 map to targets[i - 6]; for example, cell 7 must open ActWordAdd.
        Class<?>[] targets = {ActAnimalList.class, ActWordAdd.class, MenuActivity.class};
        for (int i = 6; i <= 8; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(targets[i - 6].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Cell 0 opens the 经典故事 list.
        shadowOf(grid).performItemClick(0);
        MenuActivity menu = next(home, MenuActivity.class);
        assertEquals("经典故事", text(menu, R.id.xueban_classify_tittle));
        ListView list = (ListView) menu.findViewById(R.id.xueban_story_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are numbered from 1, so row index 1 reads "2 小红帽".
        assertEquals("2 小红帽", row(list, 1, R.id.xueban_lv_item_tv));
        Host.shot(menu, "preschool_menu");

        shadowOf(list).performItemClick(0);
        DetailActivity story = next(menu, DetailActivity.class);
        assertEquals("小马过河", text(story, R.id.xueban_story_detail_name));
        ListView pages = (ListView) story.findViewById(R.id.xueban_story_listview);
        assertEquals(2, pages.getAdapter().getCount());
        // The story's pages are image paths, and the second one is a2.jpg.
        assertEquals("story/xmgh/a2.jpg", pages.getAdapter().getItem(1));
        // In the play bar, child 0 steps back, child 1 shows the play state ("暂停" while playing)
        // and child 2 steps forward, as the clicks below show.
        ViewGroup bar = (ViewGroup) story.findViewById(R.id.playview);
        assertEquals("暂停", ((TextView) bar.getChildAt(1)).getText().toString());
        Host.shot(story, "story");
        // Next moves from 小马过河 to 小红帽, and the back button returns to it.
        bar.getChildAt(2).performClick();
        Host.settle(1500);
        assertEquals("小红帽", text(story, R.id.xueban_story_detail_name));
        assertEquals("story/xhm/a1.jpg", pages.getAdapter().getItem(0));
        bar.getChildAt(0).performClick();
        Host.settle(1500);
        assertEquals("小马过河", text(story, R.id.xueban_story_detail_name));
    }

    /** From 语文: an idiom (?idomId=) shows its pictures and story text; a poem shows the text it names. */
    @Test
    public void idiomsAndPoemsShowTheirText() throws Exception {
        // type_server 10 lists idioms.
        MenuActivity idioms = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("index", 7)
                .putExtra("type_title", "成语典故").putExtra("type_server", 10)).setup().get();
        Host.settle(1200);
        ListView list = (ListView) idioms.findViewById(R.id.xueban_story_listview);
        assertEquals("1 画蛇添足", row(list, 0, R.id.xueban_lv_item_tv));
        shadowOf(list).performItemClick(0);
        DetailActivity idiom = next(idioms, DetailActivity.class);
        assertEquals("画蛇添足", text(idiom, R.id.xueban_story_detail_name));
        ListView rows = (ListView) idiom.findViewById(R.id.xueban_story_listview);
        // The idiom detail has 3 rows. The last one holds the story title and its meaning, joined
        // by a newline.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("画蛇添足的故事\n比喻做了多余的事，反而不好。", row(rows, 2, R.id.txt_item));
        Host.shot(idiom, "idiom");

        // A poem opened directly by res_id 702, with type_server 7 and type_state false.
        DetailActivity poem = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("res_id", 702)
                .putExtra("type_server", 7).putExtra("type_state", false)).setup().get();
        Host.settle(1500);
        assertEquals("悯农", text(poem, R.id.xueban_story_detail_name));
        assertTrue(text(poem, R.id.xueban_text).contains("锄禾日当午，"));
    }

    /** 右脑识字 (type 14) plays each character's voice and moves on; 少儿英语 reads a word in Chinese, then English. */
    @Test
    public void charactersAndWordsPlayInTurn() throws Exception {
        MenuActivity chars = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("index", 8)
                .putExtra("type_title", "右脑识字").putExtra("type_server", 14)).setup().get();
        Host.settle(1200);
        ListView list = (ListView) chars.findViewById(R.id.xueban_story_listview);
        assertEquals("2 月", row(list, 1, R.id.xueban_lv_item_tv));
        shadowOf(list).performItemClick(0);
        next(chars, YouNaoSZActivity.class);
        // Playback starts on the first character as soon as the screen opens.
        assertTrue(playing("http://d.kidsapp.example/iphone/res/XB/younao/ri.mp3"));
        // After 2100 ms the screen is expected to queue the next character.
        Host.advance(2100);
        // the heap is collected while the next character's answer waits for the main looper
        Thread.sleep(1000);
        // The real sleep and the gc run before the looper is drained. The next character, 月, must
        // still play after a collection.
        System.gc();
        Host.settle(1200);
        assertTrue(playing("http://d.kidsapp.example/iphone/res/XB/younao/yue.mp3"));

        // KeyWordUtils turns the spoken phrase into an intent, which is built here as the word
        // screen.
        Intent spoken = com.norsario.xueban.utils.KeyWordUtils.getIntentForKeyWord(chars, "我要学少儿英语");
        YouErDanCiActivity words = Robolectric.buildActivity(YouErDanCiActivity.class, spoken).setup().get();
        Host.settle(1500);
        // Each word is read first from its "_cn" file and, about 2.4 s later, from its "_en" file.
        assertTrue(source().matches("http://d.study.example/iphone/res/XB/danci/[a-z]+_cn.mp3"));
        Host.advance(2100);
        Host.settle(300);
        assertTrue(source().endsWith("_en.mp3"));
        Host.shot(words, "words");
    }

    /** 儿童歌曲 (四点半's cell 6, type 11): a tapped song plays inside the list, its row lit; at its end the next plays. */
    @Test
    public void songsPlayInTheList() throws Exception {
        MenuActivity songs = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("index", 6)
                .putExtra("type_title", "儿童歌曲").putExtra("type_server", 11)).setup().get();
        Host.settle(1200);
        ListView list = (ListView) songs.findViewById(R.id.xueban_story_listview);
        assertEquals("2 找朋友", row(list, 1, R.id.xueban_lv_item_tv));
        ViewGroup bar = (ViewGroup) songs.findViewById(R.id.playview);
        // A tap plays the song in the list's own bar; no new screen starts, as the null checked
        // below shows.
        shadowOf(list).performItemClick(0);
        Host.settle(300);
        assertEquals(SONGS + "xtzgg.mp3", barSource(bar));
        assertEquals("暂停", ((TextView) bar.getChildAt(1)).getText().toString());
        // The playing row's background is the opaque colour 0xffb2f6e1.
        assertEquals(0xffb2f6e1, lit(list, 0));
        assertEquals(null, shadowOf(songs).getNextStartedActivity());
        Host.shot(songs, "songs");
        // When the first song ends, the bar moves to zpy.mp3 and row 1 is lit.
        Host.advance(2100);
        assertEquals(SONGS + "zpy.mp3", barSource(bar));
        assertEquals(0xffb2f6e1, lit(list, 1));
    }

    /**
     * Base address of the song files; each song's file name is appended to it.
     */
    static final String SONGS = "http://res.kids-app.example/iphone/res/XB/erge/";

    static String barSource(ViewGroup bar) throws Exception {
        // getDeclaredField only finds a field declared on the bar's own class, not on its
        // superclasses.
        java.lang.reflect.Field f = bar.getClass().getDeclaredField("player");
        f.setAccessible(true);
        DataSource d = shadowOf((MediaPlayer) f.get(bar)).getDataSource();
        f = DataSource.class.getDeclaredField("dataSource");
        f.setAccessible(true);
        return (String) f.get(d);
    }

    /** The colour row i is drawn in (the playing song's row is lit). */
    static int lit(ListView list, int i) {
        android.view.View row = list.getAdapter().getView(i, null, list).findViewById(R.id.item_layout);
        // Assumes the row background is a ColorDrawable; any other drawable fails with
        // ClassCastException.
        return ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor();
    }

    /** A type's list is kept under json/ and read again while Main's data version of its kind is not newer. */
    @Test
    public void listCacheFollowsTheDataVersion() throws Exception {
        Intent songs = new Intent().putExtra("index", 2).putExtra("type_title", "陪我听童谣").putExtra("type_server", 2);
        Main.COMMON_VERSON = 1;
        Main.CHENGYU_VERSON = 5; // another kind's version says nothing of this list
        MenuActivity first = Robolectric.buildActivity(MenuActivity.class, songs).setup().get();
        Host.settle(1200);
        ListView list = (ListView) first.findViewById(R.id.xueban_story_listview);
        assertEquals("1 小星星", row(list, 0, R.id.xueban_lv_item_tv));
        // The cached file's name is the MD5 of MenuActivity.requesturl, which still holds the
        // address the first screen requested.
        String dir = FileCache.getCacheDir("json", first).getAbsolutePath();
        String name = FileCache.md5(MenuActivity.requesturl);
        // Rewrites the cached list so a read from the cache ("旧童谣") can be told apart from a fresh
        // fetch ("小星星").
        FileTool.save(dir, name, FileCache.file2String(dir + "/" + name).replace("小星星", "旧童谣"));

        // Not settled: while COMMON_VERSON stays at 1, the list is drawn from the cache straight
        // away.
        MenuActivity cached = Robolectric.buildActivity(MenuActivity.class, songs).setup().get();
        list = (ListView) cached.findViewById(R.id.xueban_story_listview);
        assertEquals("1 旧童谣", row(list, 0, R.id.xueban_lv_item_tv));

        // A newer version makes the screen fetch the list again, which brings back "小星星".
        Main.COMMON_VERSON = 2;
        MenuActivity fresh = Robolectric.buildActivity(MenuActivity.class, songs).setup().get();
        Host.settle(1200);
        // Reset here because tearDown resets only COMMON_VERSON.
        Main.CHENGYU_VERSON = 0;
        list = (ListView) fresh.findViewById(R.id.xueban_story_listview);
        assertEquals("1 小星星", row(list, 0, R.id.xueban_lv_item_tv));
    }

    /** 认一认: a wrong name is told so, "不知道" plays the answer and moves on, the right name moves on. */
    @Test
    public void knowQuiz() throws Exception {
        // type_server 5 with know_name "水果蔬菜" opens the fruit and vegetable quiz at res_id 501.
        DetailActivity quiz = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("res_id", 501)
                .putExtra("type_server", 5).putExtra("know_name", "水果蔬菜").putExtra("type_state", false)).setup().get();
        Host.settle(1200);
        ListView pic = (ListView) quiz.findViewById(R.id.xueban_story_listview);
        assertEquals("know/FruitVegetable/apple.jpg", pic.getAdapter().getItem(0));
        // Each phrase is fed to the recognizer as heard text: first a wrong name, then "我不知道".
        SpeechRecognizer.hear("是香蕉");
        SpeechRecognizer.hear("我不知道");
        // After two 2100 ms steps the answer's voice, apple.mp3, plays while the picture stays on
        // the apple.
        Host.advance(2100);
        Host.advance(2100);
        Host.settle(300);
        assertTrue(playing(DetailActivity.RES_BASE_URL + "know/FruitVegetable/apple.mp3"));
        assertEquals("know/FruitVegetable/apple.jpg", pic.getAdapter().getItem(0));
        // One more step moves to the next picture, the banana.
        Host.advance(2100);
        Host.settle(1200);
        assertEquals("know/FruitVegetable/banana.jpg", pic.getAdapter().getItem(0));
        // The right name moves on. The next picture comes from the flag set, so the fruit set is
        // expected to end after the banana.
        SpeechRecognizer.hear("香蕉");
        Host.advance(2100);
        Host.advance(2100);
        Host.settle(1200);
        assertEquals("know/flag/china.jpg", pic.getAdapter().getItem(0));
    }
}
