/*
 * Loads one unit's word list and plays it as a matching game in which a Chinese card and its
 * English card are cleared together. A background runnable reads the list from a cached JSON file
 * under path, or requests it over HTTP when that file is absent, and reports to the UI thread
 * through handler: message 0 builds the game, 1 shows a no-data toast and finishes, and 2 just
 * finishes. execute picks the unit, initData builds a shuffled grid of paired cards, and the click
 * listener tracks one selected card at a time. When every pair has been cleared, overed either
 * finishes or opens the result screen. The intent's id decides the mode: -1 caches the data to
 * disk and plays audio from local files, while any other id sends a book_id and streams audio.
 */
package com.talmetra.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talmetra.game.adapter.WordLinkAdapter;
import com.norsario.scanner.model.ArgsBookMenu;
import com.norsario.scanner.model.BookMenu;
import com.talmetra.game.model.LinkModel;
import com.norsario.scanner.model.Word;
import com.talmetra.game.model.WordModel;
import com.talmetra.game.utils.FileTool;
import com.talmetra.game.utils.HTTPTool;
import com.talmetra.game.utils.Player;
import com.talmetra.game.utils.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

public class WordLinkActivity extends GameBaseActivity {

    private GridView grid;
    private TextView titleView;
    private WordLinkAdapter mWordLinkAdapter;
    /**
     * Dialog id shown while data loads and removed by handler when any message arrives.
     */
    private final static int DIALOG_REGISTER = 1;

    private String url;
    private String inf;
    private String path;
    /**
     * In download_url mode this is one more than the intent's index, so index - 1 is always the
     * position in the menu list.
     */
    private int index;
    /**
     * allCount is the number of words; virtualCount counts the pairs still on the board, and the
     * game ends when it reaches zero.
     */
    private int allCount;
    private int virtualCount;
    private ArgsBookMenu back;
    private Gson gson;
    private String wordFilePath = "word.json";
    /**
     * Book id from the intent; ID_DEFALULT (-1) selects the download_url mode with local caching
     * and local audio.
     */
    private int id_2 = -1;
    public final static int ID_DEFALULT = -1;
    /**
     * Stays -1 until the first card click, so the timing excludes the loading phase.
     */
    private long startTime = -1;
    /**
     * Grid position of the currently selected card, -1 when nothing is selected; mSelectLinkModel
     * holds that card's model.
     */
    private int selectID = -1;
    private LinkModel mSelectLinkModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_word_link_layout);
        SoundPlayer.init(this);
        setUpViews();
        titleView.setText("单词连连看");
        gson = new Gson();
        getdata();
    }

    /**
     * With no id, an intent index of 0 becomes 1, so execute reads menus.get(0); with an id, index
     * is used as given, so an index of 3 reads menus.get(2).
     */
    private void getdata() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        inf = intent.getStringExtra("interface");
        path = intent.getStringExtra("path");
        index = intent.getIntExtra("index", 0);
        id_2 = intent.getIntExtra("id", ID_DEFALULT);
        if (ID_DEFALULT == id_2) {
            index++;
        }
        // The dialog is shown before the loader starts, and whatever the loader sends removes it
        // again.
        this.showDialog(DIALOG_REGISTER);
        new Thread(thread).start();
    }

    private void setUpViews() {
        grid = (GridView) findViewById(R.id.grid);
        titleView = (TextView) findViewById(R.id.titleText);
    }

    /**
     * Created as a field on the UI thread, so execute, the toast and finish run there even though
     * the loader posts from a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            removeDialog(DIALOG_REGISTER);
            switch (msg.what) {
            case 0:
                execute();
                break;
            case 1:
                Toast.makeText(WordLinkActivity.this, "本单元无单词数据！", Toast.LENGTH_LONG).show();
                WordLinkActivity.this.finish();
                break;
            case 2:
                WordLinkActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Writes back to the cache file only if none exists yet; execute starts it only in
     * download_url mode, after the words have parsed.
     */
    Runnable saveThread = new Runnable() {

        @Override
        public void run() {
            // path is joined to the file name with no separator added, so it has to end with one
            // for the file to lie inside that directory.
            File f = new File(path + wordFilePath);
            if (!f.exists()) {
                try {
                    FileTool.save(path, wordFilePath, gson.toJson(back));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Prefers the cached file and otherwise makes the network request; state stays false on an
     * empty reply, an IO or JSON error, or a nonzero error code, and false always leads to message
     * 1.
     */
    Runnable thread = new Runnable() {

        @Override
        public void run() {
            File file = new File(path + wordFilePath);
            boolean state = false;
            String str;
            if (file.exists()) {
                try {
                    str = FileTool.read(path + wordFilePath);
                    back = gson.fromJson(
                            str,
                            new TypeToken<ArgsBookMenu>() {
                            }.getType());
                    if (back != null && back.getErrorCode() == 0) {
                        state = true;
                    } else {
                        state = false;
                    }
                } catch (IOException e) {
                    state = false;
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    state = false;
                    e.printStackTrace();
                }
            } else {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // A book id is sent when one was given; otherwise the download_url from the intent
                // identifies the data.
                if (ID_DEFALULT != id_2) {
                    params.add(new BasicNameValuePair("book_id", "" + id_2));
                } else {
                    params.add(new BasicNameValuePair("download_url", url));
                }

                try {
                    str = HTTPTool.getString(inf, params, 0);
                    System.out.println(inf + "====" + id_2 + "====" + "str" + str);
                    if (str != null && !"".equals(str)) {
                        back = gson.fromJson(
                                str,
                                new TypeToken<ArgsBookMenu>() {
                                }.getType());
                        if (back != null && back.getErrorCode() == 0) {
                            state = true;
                        } else {
                            state = false;
                        }
                    }
                } catch (IOException e) {
                    state = false;
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    state = false;
                    e.printStackTrace();
                }
            }
            if (state) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Runs on the UI thread on message 0 and checks back again, because every missing piece of
     * data (no menus, an empty word string) ends with message 1 and finish.
     */
    private void execute() {
        if (back != null && back.getErrorCode() == 0) {
            if (back.getMenus() == null || back.getMenus().isEmpty()) {
                handler.sendEmptyMessage(1);
            } else {
                // The unit's words are stored as a JSON string inside the menu, so they are parsed
                // a second time below.
                BookMenu menu = (BookMenu) back.getMenus().get(index - 1);
                String word_str = menu.getWord();
                if (word_str == null || "".equals(word_str)) {
                    handler.sendEmptyMessage(1);
                } else {
                    ArrayList<Word> words = gson.fromJson(
                            word_str,
                            new TypeToken<ArrayList<Word>>() {
                            }.getType());
                    initData(words);
                    // The cache is written after the grid is built, so a failure while saving
                    // cannot stop the game.
                    if (ID_DEFALULT == id_2) {
                        new Thread(saveThread).start();
                    }
                }
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @SuppressWarnings("unchecked")
    private void initData(ArrayList<Word> words) {
        List<WordModel> wordList = new ArrayList<WordModel>();
        if (null == words || words.isEmpty()) {
            handler.sendEmptyMessage(1);
        } else {

            for (int i = 0; i < words.size(); i++) {
                WordModel mWordModel = new WordModel();
                mWordModel.setEnText(words.get(i).getEnglish());
                mWordModel.setCnText(words.get(i).getChinese());
                wordList.add(mWordModel);
            }
            allCount = wordList.size();
            // For 5 words there are 10 cards and 5 matches are needed, so virtualCount starts at
            // 5.
            virtualCount = allCount;
            List<LinkModel> mGirdData = handleData(wordList);
            mWordLinkAdapter = new WordLinkAdapter(this, mGirdData);
            grid.setAdapter(mWordLinkAdapter);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first click starts the clock used by overed.
                    if (-1 == startTime) {
                        startTime = System.currentTimeMillis();
                    }
                    LinkModel mLinkModel = (LinkModel) parent.getItemAtPosition(position);
                    // English cards speak their word on every click, including a click that
                    // deselects them.
                    if (mLinkModel.isEnglish()) {
                        play(mLinkModel.getmText());
                    }
                    if (selectID == -1) {
                        selectID = position;
                        mSelectLinkModel = mLinkModel;
                        if (!mLinkModel.isEnglish()) {
                            SoundPlayer.playsound(R.raw.click);
                        }

                    } else if (position == selectID) {
                        selectID = -1;
                        mSelectLinkModel = null;
                    } else {
                        if (mSelectLinkModel != null) {
                            // Both cards made from one word share a desId, and the position check
                            // above rules out pairing a card with itself, so equal ids mean a
                            // correct Chinese–English match.
                            if (mSelectLinkModel.getDesId() == mLinkModel.getDesId()) {
                                // After a match selectID is -1, so the next click starts a new
                                // selection.
                                selectID = -1;
                                mSelectLinkModel.setVisual(false);
                                mLinkModel.setVisual(false);
                                SoundPlayer.playsound(R.raw.game_match_ok);

                                virtualCount--;
                                // When the last pair is cleared, the achievement sound plays and
                                // the game ends.
                                if (virtualCount <= 0) {
                                    SoundPlayer.playsound(R.raw.get_achievement);
                                    overed();
                                }

                            } else {
                                // On a mismatch the newly clicked card becomes the selection, and
                                // its view is painted red at once, before the adapter refresh
                                // posted below.
                                selectID = position;
                                mSelectLinkModel = mLinkModel;
                                SoundPlayer.playsound(R.raw.result_wrong_random_2);
                                TextView tv = (TextView) view.findViewById(R.id.text);
                                tv.setBackgroundResource(R.drawable.game_round_color_fill_red);
                                tv.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    // Runs after every branch, so the adapter always receives the selection as it
                    // stands after this click.
                    resetItem(selectID);

                }
            });
        }
    }

    /**
     * Posts the current value of the selectID field as the message's what, with arg1 0, after 100
     * ms; mHandler then passes it to the adapter.
     */
    private void resetItem(int selectId) {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = 0;
        msg.what = selectID;
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * arg1 0 is the only handled action; what carries a grid position or -1 for no selection.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
            case 0:
                int id = msg.what;
                if (mWordLinkAdapter != null) {
                    mWordLinkAdapter.setSelectId(id);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * With a book id, the game shows a toast and finishes after a one-second delay through handler
     * message 2; otherwise the elapsed time goes to the result screen.
     */
    private void overed() {
        if (ID_DEFALULT != id_2) {
            Toast.makeText(this, "完成！", Toast.LENGTH_LONG).show();
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            // Whole seconds since the first click; pj_time is the average per word, for example 47
            // s over 10 words gives 4.7, and allCount is above zero because initData returns early
            // for an empty list.
            int overedTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
            Intent intent = new Intent();
            intent.setAction("action.gameresult");
            intent.putExtra("total_time", overedTime);
            intent.putExtra("pj_time", (overedTime * 1.0) / (allCount));
            intent.putExtra("url", url);
            intent.putExtra("interface", inf);
            intent.putExtra("path", path);
            // Undoes the increment made in getdata, so the result screen gets the index this
            // activity received.
            intent.putExtra("index", index - 1);
            startActivity(intent);
            finish();
        }
    }

    private void play(final String txt) {
        // Spaces become %20 for both the local file name and the remote path, so "ice cream"
        // becomes ice%20cream.mp3.
        final String voice = txt.replaceAll(" ", "%20");
        if (ID_DEFALULT == id_2) {
            // Local audio is looked up under the cached voice folder in path; remote audio is
            // started on a new thread.
            Player.newInstance().play(path + "voice/" + voice + ".mp3");
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Player.newInstance().play(
                            "http://d.wordgame.example/iphone/tch/en_book/" + id_2 + "/voice/" + voice + ".mp3");
                }
            }).start();
        }
    }

    // Each word yields a Chinese and an English card sharing the same id; the cards are then shuffled.
    private List<LinkModel> handleData(List<WordModel> baseData) {
        List<LinkModel> mList = new ArrayList<LinkModel>();

        Random random = new Random();
        int size = baseData.size();
        for (int i = 0; i < size; i++) {
            WordModel mWordModel = baseData.get(i);
            LinkModel mLinkModel = new LinkModel();
            // The word's list position becomes the pairing key compared in the click listener.
            mLinkModel.setDesId(i);
            mLinkModel.setmText(mWordModel.getCnText());
            mLinkModel.setEnglish(false);
            mList.add(mLinkModel);

            LinkModel mLinkModel2 = new LinkModel();
            mLinkModel2.setDesId(i);
            mLinkModel2.setmText(mWordModel.getEnText());
            mLinkModel2.setEnglish(true);
            mList.add(mLinkModel2);
        }
        Collections.shuffle(mList);
        return mList;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_REGISTER:
            dialog = makeRegisterDialog();
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    public Dialog makeRegisterDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_text);
        tv.setText("数据加载中...");
        dialog.setContentView(v);
        // Because the dialog is cancelable, the back key can dismiss it while the loader thread
        // keeps running and still posts its result.
        dialog.setCancelable(true);
        return dialog;
    }

}
