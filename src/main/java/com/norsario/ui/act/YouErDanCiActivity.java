/*
 * Drives a word-card screen: it fetches a menu of word entries, then one entry's content, shows
 * that entry's image and plays its Chinese and English audio clips in turn. onCreate requests the
 * menu and, unless opened by a voice command, the chosen entry. HttpHandler.onSuccess branches on
 * loadType: a menu reply fills beans and sets mCurrentIndex (or picks a random entry in
 * voice-command mode), and a content reply splits the image and voice fields, loads the image and
 * starts playback. The player's finish callback chains the next clip, repeats the entry when
 * isLoop is set, or advances through nextItem. The flags readChinese, hasChinese, isLoop and
 * remove are shared between these callbacks and the buttons.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.HanyuPinyinHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

public class YouErDanCiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Has the same value as DIALOG_PROGRESS, so every showDialog(DIALOG_LONDING) lands in the
     * DIALOG_PROGRESS case of onCreateDialog and gets the progress dialog.
     */
    private static final int DIALOG_LONDING = 1;

    private static final int VOICE_CHINESE = 12;
    private static final int VOICE_ENGLISH = 13;
    private String mVoicePath;
    /**
     * readChinese is true while the Chinese clip of the current entry is playing, so the finish
     * callback knows the English clip comes next; isLoop decides whether an entry repeats or the
     * list advances.
     */
    private boolean readChinese, isLoop;
    private XuebanPlayer mPlayer;
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private boolean mDestroyed;
    private ImageView mImageView;
    private String chinese, englishVoice, chineseVoice;
    private int mCurrentIndex;
    private int mErrorCount;
    private HanyuPinyinHelper mPinHelper;
    private List<String> mAnswer;
    private int mAnswerIndex;
    private String mCurrentURL;
    private List<XuebanBean> beans;
    /**
     * Toggled by btn_chinese; when false, the Chinese clip is skipped and only the English clip
     * plays.
     */
    private boolean hasChinese = true;
    private int type;


    public static final int DIALOG_PROGRESS = 1;
    private int mContentId = 1;
    /**
     * While true, a successful HTTP reply leaves the loading dialog up; the first finished clip
     * then removes it and clears the flag.
     */
    private boolean remove = false;
    private boolean voiceCmd = false;
    private XuebanContent mContent;
    private static final int LOADMENU = 10;
    private static final int LOADCONTENT = 11;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.act_danci);
        mRequestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        mPinHelper = new HanyuPinyinHelper(this);
        Intent data = getIntent();
        type = data.getIntExtra("type_server", -1);
        init();
        voiceCmd = data.getBooleanExtra(Main.VOICECMD, false);
        // In voice-command mode the dialog stays visible until audio has actually finished once,
        // not just until the data arrives.
        remove = voiceCmd;
        mContentId = data.getIntExtra("res_id", 1);
        loadMenu();

        mPlayer = new XuebanPlayer(this);
        mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
            @Override
            public void onStartOnlineVoice() {
            }

            @Override
            public void onFinish(int index, boolean right) {
                // Only the first callback while remove is set dismisses the dialog; later
                // callbacks only reset the flag.
                if (remove) {
                    removeDialog(DIALOG_LONDING);
                }
                remove = false;
                // Only finishes reported with index 1000 drive the sequence; the raw clips started
                // from onActivityResult also use that index. Trace with hasChinese on and loop
                // off: the Chinese clip ends, then English plays; English ends, and nextItem(true)
                // loads the following entry.
                if (index == 1000) {
                    if (readChinese) {
                        readChinese = false;
                        play(englishVoice);
                    } else {
                        if (isLoop) {
                            if (hasChinese) {
                                readChinese = true;
                                play(chineseVoice);
                            } else {
                                readChinese = false;
                                play(englishVoice);
                            }
                        } else {
                            nextItem(true);
                        }
                    }
                }
            }
        });

        // In voice-command mode no entry is loaded here; the menu reply picks a random one
        // instead.
        if (!voiceCmd) {
            loadData(mContentId);
        }
    }

    private void init() {
        findViewById(R.id.btn_why_pre).setOnClickListener(this);
        findViewById(R.id.btn_why_next).setOnClickListener(this);
        findViewById(R.id.btn_chinese).setOnClickListener(this);
        findViewById(R.id.btn_loop).setOnClickListener(this);
        mImageView = (ImageView) findViewById(R.id.imgview);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity's class name in the voice widget's static field each time it
        // returns to the foreground.
        IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();

    }

    private void loadMenu() {
        // HttpHandler.onStart shows the same dialog id again; managed dialogs are reused, so both
        // calls refer to one dialog.
        showDialog(DIALOG_LONDING, null);
        String url = "http://api.study.example:8080/edu-service/XuebanServlet?type=15";
        System.out.println("url=" + url);
        BaseHttp.client().get(url, new HttpHandler(LOADMENU));
    }

    private void loadData(int id) {
        showDialog(DIALOG_LONDING, null);
        String url = "http://api.study.example:8080/edu-service/XuebanServlet?id=" + id;
        System.out.println("url=" + url);
        BaseHttp.client().get(url, new HttpHandler(LOADCONTENT));
    }

    private void loadRandom() {
        Random r = new Random();
        // Picks an index in [0, beans.size()); Random.nextInt needs a positive bound, so beans
        // must hold at least one entry.
        int index = r.nextInt(beans.size());
        XuebanBean bean = beans.get(index);
        int id = bean.getId();
        loadData(id);
        // The index is recorded so that later prev/next moves start from the randomly chosen
        // entry.
        mCurrentIndex = index;
    }

    public void nextItem(boolean next) {
        // With no menu loaded yet, either direction re-requests the menu instead of moving.
        if (beans == null || beans.isEmpty()) {
            loadMenu();
        } else {
            // stay within the list bounds in the chosen direction
            if (next ? mCurrentIndex < beans.size() - 1 : mCurrentIndex > 0) {
                if (next) {
                    mCurrentIndex++;
                } else {
                    mCurrentIndex--;
                }
                loadData(beans.get(mCurrentIndex).getId());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String key = data.getStringExtra("key");
            // The key is compared with the same phrase used as the recording tip; only other keys
            // pick a clip. The first clip plays for a key equal to englishVoice and the second for
            // any other key.
            if (!key.contains("怎么读")) {
                if (key.equals(englishVoice)) {
                    mPlayer.playById(R.raw.xuedanci01, 1000);
                } else {
                    mPlayer.playById(R.raw.xuedanci02, 1000);
                }
            }
        }
    }

    private void play(String path) {
        // Clears the player's static laugh flag and re-enables the player, which onDestroy
        // disables, before streaming the clip from the resource base URL.
        XuebanPlayer.playLaugh = false;
        mPlayer.setAlive(true);
        mPlayer.playOnline("http://d.study.example/iphone/res/XB/" + path, false);
    }

    private void showError() {
        Tools.showToastShort(this, "加载失败！");
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = makeProgressDialog();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    public Dialog makeProgressDialog() {
        // Builds a cancelable dialog with no background, showing a fixed loading text.
        Dialog dialog = new Dialog(YouErDanCiActivity.this, com.talmetra.diandu.R.style.dialog_no_background);
        View dialogView = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);

        TextView dialogTextView = (TextView) dialogView.findViewById(com.talmetra.diandu.R.id.dialog_text);
        dialogTextView.setText(com.talmetra.arena.R.string.shop_get_data);

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        return dialog;
    }


    class HttpHandler extends AsyncHttpResponseHandler {
        /**
         * Either LOADMENU or LOADCONTENT; it selects how onSuccess parses the reply.
         */
        private int loadType;

        public HttpHandler(int loadContent) {
            loadType = loadContent;
        }

        @Override
        public void onStart() {
            YouErDanCiActivity.this.showDialog(DIALOG_LONDING, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // A reply that arrives after onDestroy is dropped, so no views or audio are touched
            // once the screen is gone.
            if (mDestroyed) {
                return;
            }
            // Kept open in voice-command mode; see the remove field.
            if (!remove) {
                removeDialog(DIALOG_LONDING);
            }
            // A non-200 status or an empty body is treated as a failure and only shows the toast.
            if (statusCode == 200 && content != null && !"".equals(content)) {
                switch (loadType) {
                    case LOADMENU:
                        // Both replies are wrapped in an envelope whose error code 0 means
                        // success; a nonzero code on a menu reply is ignored without a toast.
                        Type type = new TypeToken<XuebanError<List<XuebanMenu>>>() {
                        }.getType();
                        XuebanError<List<XuebanMenu>> con = new Gson().fromJson(content, type);
                        if (con.getError() == 0) {
                            List<XuebanMenu> list = con.getContent();
                            beans = new ArrayList<XuebanBean>();
                            // Flattens every menu's entries into one list in menu order, so
                            // prev/next can cross menu boundaries.
                            for (XuebanMenu xuebanMenu : list) {
                                beans.addAll(xuebanMenu.getBeans());
                            }
                            if (voiceCmd) {
                                loadRandom();
                            } else {
                                // Finds the entry that was opened so navigation starts from it; if
                                // its id is absent, mCurrentIndex keeps its previous value (0 at
                                // first).
                                for (int i = 0; i < beans.size(); i++) {
                                    if (beans.get(i).getId() == mContentId) {
                                        mCurrentIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case LOADCONTENT:
                        Type type2 = new TypeToken<XuebanError<XuebanContent>>() {
                        }.getType();
                        XuebanError<XuebanContent> menu = new Gson().fromJson(content, type2);
                        if (menu.getError() == 0) {
                            XuebanContent info = menu.getContent();
                            mContent = info;
                            mAnswer = mPinHelper.hanyuPinYinConvert(mContent.getName(), false);
                            mCurrentURL = "http://d.study.example/iphone/res/XB/" + mVoicePath;

                            // Both fields are pipe-separated and need at least two parts. The
                            // image field holds an image path and then a text, and the voice field
                            // holds the English clip and then the Chinese clip. Example:
                            // "cat.png|x" with "cat_en.mp3|cat_cn.mp3" loads base+"cat.png", with
                            // englishVoice "cat_en.mp3" and chineseVoice "cat_cn.mp3".
                            String[] arr1 = mContent.getImage().split("\\|");
                            String[] arr2 = mContent.getVoice().split("\\|");
                            String imgPath = "http://d.study.example/iphone/res/XB/" + arr1[0];
                            chinese = arr1[1];
                            englishVoice = arr2[0];
                            chineseVoice = arr2[1];
                            // The same placeholder drawable is shown while the image loads and if
                            // it fails.
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView, R.drawable.load_defualt, R.drawable.load_defualt);
                            mImageLoader.get(imgPath, listener);
                            // Restarts the read sequence for the new entry; with hasChinese off,
                            // readChinese stays false so the finish callback goes straight to
                            // loop-or-advance after the English clip.
                            readChinese = false;
                            if (hasChinese) {
                                play(chineseVoice);
                                readChinese = true;
                            } else {
                                readChinese = false;
                                play(englishVoice);
                            }
                        } else {
                            showError();
                        }
                        break;
                }
            } else {
                showError();
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            // Unlike onSuccess, a failure always removes the dialog, even in voice-command mode.
            removeDialog(DIALOG_LONDING);
            showError();
            super.onFailure(error);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the recorder with a tip for the user; its result comes back through
            // onActivityResult.
            case R.id.btn_why_record:
                Intent it = new Intent(YouErDanCiActivity.this, ActVoice.class);
                it.putExtra("tips", "这个单词怎么读?");
                startActivityForResult(it, 0);
                break;
            case R.id.btn_chinese:
                // The toggle takes effect at the next entry load or loop restart; the clip already
                // playing is unchanged.
                hasChinese = !hasChinese;
                if (hasChinese) {
                    v.setBackgroundResource(R.drawable.ico_z);
                } else {
                    v.setBackgroundResource(R.drawable.ico_e);
                }
                break;
            case R.id.btn_why_pre:
                // Stops the current audio before moving, so the old entry's sound does not overlap
                // the new one.
                mPlayer.stop();
                nextItem(false);
                break;
            case R.id.btn_why_next:
                mPlayer.stop();
                nextItem(true);
                break;
            case R.id.btn_loop:
                // The button background swaps between two icons to show the loop state.
                isLoop = !isLoop;
                if (isLoop) {
                    v.setBackgroundResource(R.drawable.ico_x);
                } else {
                    v.setBackgroundResource(R.drawable.ico_x_no);
                }
                break;
        }
    }

    /**
     * Holds a pair of strings; Adapter shows tag in the left view and text in the right view.
     */
    class Item {
        public Item(String k, String v) {
            tag = k;
            text = v;
        }

        private String tag;
        private String text;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    class ViewHolder {
        private TextView item;
        private TextView content;
    }

    /**
     * Standard list adapter backed by a list of Item objects; positions serve as ids.
     */
    class Adapter extends BaseAdapter {
        List<Item> list;

        public Adapter(List<Item> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no view to recycle, and caches its two TextViews
            // in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.why_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.tv_item);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The styling depends on the list's size, not on the row: every row of a multi-item
            // list gets black text and xx01, and a single row gets the why_item colour and xx02.
            if (list.size() > 1) {//词 黑色
                holder.item.setTextColor(android.graphics.Color.BLACK);
                holder.content.setTextColor(android.graphics.Color.BLACK);
                holder.item.setBackgroundResource(R.drawable.xx01);
            } else { // 句 还原
                holder.item.setTextColor(getResources().getColor(R.color.why_item));
                holder.content.setTextColor(getResources().getColor(R.color.why_item));
                holder.item.setBackgroundResource(R.drawable.xx02);
            }
            holder.item.setText(list.get(position).getTag());
            holder.content.setText(list.get(position).getText());
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that pending HTTP callbacks return early. The player is disabled and
        // stopped, and the Volley queue that serves image loads is shut down.
        mDestroyed = true;
        mPlayer.setAlive(false);
        mPlayer.stop();
        mRequestQueue.stop();
    }
}
