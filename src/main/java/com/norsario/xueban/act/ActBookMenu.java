/*
 * Shows a textbook's contents as a two-page ViewPager, with a cover image on one page and a
 * chapter menu on the other, for English, Chinese or maths according to the "subject" extra.
 * onCreate builds both pages, shows a progress dialog and starts a worker thread that builds the
 * subject's parser from a URL made of the base path, a subject folder and the book id. The worker
 * reports success or failure to the main-thread handler. On success, parseSucess records the book
 * in the local database, broadcasts a refresh, loads the cover on another thread and fills the
 * menu page, whose clicks start the matching player activity with a chapter URL. The `type` field,
 * the pager position, the tab colours and the sliding indicator are kept in step through
 * updateTitle.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norsario.scanner.act.Chinese;
import com.norsario.scanner.act.EnListen;
import com.norsario.scanner.act.English;
import com.norsario.scanner.act.MathPlayer;
import com.norsario.scanner.model.Chapter;
import com.norsario.scanner.model.Unit;
import com.norsario.scanner.utils.HTTPTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.Main;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.BookMenu;
import com.norsario.xueban.lib.db.DBUtils;
import com.norsario.xueban.lib.model.Book;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.parser.BaseParser;
import com.norsario.xueban.parser.ChineseParser;
import com.norsario.xueban.parser.EnglishParser;
import com.norsario.xueban.parser.MathParser;
import com.norsario.xueban.view.ZhMenuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.talmetra.wordlearn.FlashWordMainActivity;

/**
 * Reads the intent extras subject, id, name, flag_need_play and res_type; when one is absent it
 * falls back to English, -1, null, true and 0 respectively.
 */
public class ActBookMenu extends Activity {

    /**
     * Values of the "subject" extra; each one picks the parser, the URL folder, the kind of menu
     * view and the item-click target.
     */
    public static final int SUBJECT_EN = 1;
    public static final int SUBJECT_ZH = 2;
    public static final int SUBJECT_MATH = 3;

    /**
     * Mirror pager positions 0 and 1; the switch statements treat any value other than TYPE_COVER
     * as the menu.
     */
    private static final int TYPE_COVER = 1;
    private static final int TYPE_MENU = 2;

    /**
     * Joined with a subject folder and the book id, so English book 12 loads from base_path +
     * "/en_book/12".
     */
    private static final String base_path = "http://d.studybooks.example/iphone/tch";
    private static final String en_path = "/en_book/";
    private static final String zh_path = "/zh_book/";
    private static final String math_path = "/math_book/";

    private BookMenu bookMenu;

    private int subject = SUBJECT_EN;
    private int id;
    private int type = TYPE_COVER;
    private TextView name;
    private TextView page1;
    private TextView page2;
    private TextView cursor;

    /**
     * Rebuilt by initAnim on every page change and then started on the cursor view.
     */
    TranslateAnimation animation;

    /**
     * Half the screen width, used both as the cursor's width and as the distance it slides between
     * the two tabs.
     */
    private int indicatorWidth;
    private ViewPager mViewPager;
    private MediaPlayer mp;

    private BaseParser parser;

    /**
     * Message codes for hander: the worker threads post them and the main thread updates the UI.
     */
    public static final int MSG_PARSER_SUCESS = 1;
    public static final int MSG_PARSER_EXCEPTION = 2;
    public static final int MSG_SET_IMAGE = 3;
    public static final int MSG_VIEW = 4;

    private DBUtils dbUtil;

    /**
     * Lets the menu voice clip play at most once per activity, the first time the menu page is
     * shown; it is forced to false when res_type is positive.
     */
    private boolean flag_need_play = true;

    /**
     * From the "res_type" extra; a nonzero value makes the pager jump to the menu after loading
     * and also chooses the English target activity.
     */
    private int resType;

    public int selectedIndex;

    /**
     * Index 0 holds the cover ImageView and index 1 holds the menu (a ListView for English and
     * maths, a ZhMenuView for Chinese); the adapter, the handler and parseSucess cast them by
     * index.
     */
    private View[] views;

    /**
     * Created on the main thread, so handleMessage runs there even though loadBook and loadImage
     * post from background threads.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PARSER_SUCESS:
                    // The progress dialog is removed on success and on failure alike, so it never
                    // stays up once a result arrives.
                    removeDialog(DIALOG_PROGRESS);
                    parseSucess();
                    break;
                case MSG_PARSER_EXCEPTION:
                    removeDialog(DIALOG_PROGRESS);
                    Tools.showToastLong(ActBookMenu.this, "加载失败！");
                    break;
                case MSG_SET_IMAGE:
                    // The cast relies on views[0] being the ImageView built by getImageView.
                    ImageView image = (ImageView) views[0];
                    image.setImageBitmap((Bitmap) msg.obj);
                    break;
                case MSG_VIEW:
                    // loadBook posts MSG_VIEW after the parse result, and the handler processes
                    // messages in order, so the menu has been filled before the pager moves to it.
                    if(resType != 0) {
                        mViewPager.setCurrentItem(1, true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pt_menu);
        Intent intent = getIntent();
        Log.d("eeeeee", "onCreate:ActBookMenu " + intent.toString());
        this.subject = getIntent().getIntExtra("subject", SUBJECT_EN);
        this.id = getIntent().getIntExtra("id", -1);
        this.flag_need_play = getIntent().getBooleanExtra("flag_need_play", true);
        this.resType = getIntent().getIntExtra("res_type", 0);
        // setupView must run first, because initArguments, setListener and updateItem use the
        // cursor and pager it finds; updateTitle is then called directly so the tab colours and
        // cursor match the cover page from the start.
        setupView();
        if(resType > 0) {
            this.flag_need_play = false;
        }
        initArguments();
        setListener();
        updateItem(type);
        updateTitle();

        // Shown before the worker starts; the handler removes it when the worker reports.
        showDialog(DIALOG_PROGRESS, null);
        final Thread loadBookData = new Thread(new Runnable() {
            @Override
            public void run() {
                loadBook();
            }
        });
        loadBookData.start();
    }

    /**
     * Runs on the worker thread; the parser is constructed here, and its getErrorCode, where 0
     * means success, decides which message is posted; the maths parser also receives the book name
     * extra.
     */
    private void loadBook(){
        switch (subject) {
            case SUBJECT_EN:
                parser = new EnglishParser(ActBookMenu.base_path + en_path + id);
                break;
            case SUBJECT_ZH:
                parser = new ChineseParser(ActBookMenu.base_path + zh_path + id);
                break;
            case SUBJECT_MATH:
                parser = new MathParser(ActBookMenu.base_path + math_path + id, getIntent().getStringExtra("name"));
                break;
        }
        if(parser.getErrorCode() == 0) {
            hander.sendEmptyMessage(MSG_PARSER_SUCESS);
        } else {
            hander.sendEmptyMessage(MSG_PARSER_EXCEPTION);
        }
        // Sent whether the parse succeeded or failed.
        if(resType != 0) {
            hander.sendEmptyMessage(MSG_VIEW);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("eeeeee", "onResume:ActBookMenu ");

    }

    private void setupView() {
        name = (TextView) findViewById(R.id.book_name);
        name.setText(getIntent().getStringExtra("name"));
        findViewById(R.id.book_back).setOnClickListener(click);

        cursor = (TextView) findViewById(R.id.cursor);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        page1 = (TextView) findViewById(R.id.page1);
        page2 = (TextView) findViewById(R.id.page2);
        page1.setOnClickListener(click);
        page2.setOnClickListener(click);
        // Both pages are created once and reused by the pager adapter.
        views = new View[2];
        views[0] = getImageView();
        switch (subject) {
            case SUBJECT_EN:
            case SUBJECT_MATH:
                views[1] = getListView();
                break;
            case SUBJECT_ZH:
                views[1] = getZhMenuView();
                break;
        }
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * FIT_XY stretches the cover to fill the page regardless of aspect ratio, inside 10 px of
     * padding.
     */
    private View getImageView() {
        ImageView image = new ImageView(this);
        image.setPadding(10, 10, 10, 10);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }

    private View getListView() {
        ListView listview = new ListView(this);
        // A transparent cache colour hint keeps Android from drawing a solid background behind the
        // list while it scrolls.
        listview.setCacheColorHint(0);
        listview.setDividerHeight(2);
        listview.setDivider(getResources().getDrawable(R.drawable.line));
        listview.setSelector(getResources().getDrawable(R.drawable.shop_item_selected));
        listview.setOnItemClickListener(itemClick);
        return listview;
    }

    private View getZhMenuView() {
        ZhMenuView view = new ZhMenuView(this);
        return view;
    }

    /**
     * Sizes the cursor to one tab; on a 1080 px wide screen indicatorWidth is 540 and the cursor
     * covers the left half.
     */
    private void initArguments() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = dm.widthPixels / 2;
        ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
        cursor_Params.width = indicatorWidth;
        cursor.setLayoutParams(cursor_Params);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 becomes TYPE_COVER and any other position becomes TYPE_MENU, then the
                // cursor and colours follow.
                type = position == 0 ? TYPE_COVER : TYPE_MENU;
                updateTitle();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Cover slides the cursor from indicatorWidth back to 0 and the menu slides it from 0 to
     * indicatorWidth; with a width of 540, opening the menu moves it 540 px right over 100 ms.
     * setFillAfter keeps it at the end point, because a view animation does not move the layout.
     */
    public void initAnim(int type) {
        switch (type) {
            case TYPE_COVER:
                animation = new TranslateAnimation(indicatorWidth, 0, 0, 0);
                break;
            default:
                animation = new TranslateAnimation(0, indicatorWidth, 0, 0);
                break;
        }
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setFillAfter(true);
    }

    /**
     * Maps the type to pager index 0 or 1 and stores it in the field.
     */
    private void updateItem(int type) {
        int i = 0;
        this.type = type;
        switch (type) {
            case TYPE_COVER:
                i = 0;
                break;
            default:
                i = 1;
                break;
        }
        mViewPager.setCurrentItem(i, true);
    }

    public void updateTitle() {
        initAnim(type);
        cursor.startAnimation(animation);
        changeText();
    }

    /**
     * Serves exactly two pages: instantiateItem adds the prebuilt view and returns that same view
     * as the key, which isViewFromObject matches by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(views[0]);
                return views[0];
            } else {
                container.addView(views[1]);
                return views[1];
            }
        }

    };

    /**
     * Colours the active tab green and the other black; the menu branch also plays the voice clip
     * the first time it is reached.
     */
    private void changeText() {
        switch (type) {
            case TYPE_COVER:
                page1.setTextColor(getResources().getColor(R.color.bg_green_corlor));
                page2.setTextColor(Color.BLACK);
                break;
            default:
                if (flag_need_play) {
                    flag_need_play = false;
                    // Kept in a field so onPause can release it.
                    mp = MediaPlayer.create(this, R.raw.menu_v_1);
                    mp.start();
                }
                page2.setTextColor(getResources().getColor(R.color.bg_green_corlor));
                page1.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Back finishes the activity; the two tab labels move the pager, which then triggers
     * onPageSelected.
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_back:
                    finish();
                    break;
                case R.id.page1:
                    mViewPager.setCurrentItem(0, true);
                    break;
                case R.id.page2:
                    mViewPager.setCurrentItem(1, true);
                    break;
            }
        }
    };

    /**
     * position is 0-based, so the third row requests cp=3. For English, resType 3 opens EnListen,
     * resType 8 opens FlashWordMainActivity with id and index extras, and any other value opens
     * English; all of them receive the url extra. Chinese rows never reach this listener because
     * that menu is a ZhMenuView, not this ListView.
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long item_id) {
            switch (subject) {
                case SUBJECT_EN:
                    Intent intent = new Intent();
                    if(resType == 3) {
                        intent.setClass(ActBookMenu.this, EnListen.class);
                    } else if(resType == 8) {
                        intent.putExtra("id", id);
                        intent.putExtra("index", position+1);
                        intent.setClass(ActBookMenu.this, FlashWordMainActivity.class);
                    } else {
                        intent.setClass(ActBookMenu.this, English.class);
                    }
                    intent.putExtra("url", "http://d.studybooks.example/s/e?id=" + id + "&cp=" + (position + 1) + "&tp=1");
                    startActivity(intent);
                    // Slide transition: the new screen enters from the right while this one leaves
                    // to the left.
                    overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
                    break;
                case SUBJECT_ZH:
                    break;
                case SUBJECT_MATH:
                    Intent intent_math = new Intent();
                    intent_math.setClass(ActBookMenu.this, MathPlayer.class);
                    intent_math.putExtra("url", "http://d.studybooks.example/s/m?id=" + id + "&cp=" + (position + 1) + "&tp=1");
                    startActivity(intent_math);
                    overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
                    break;
            }
        }
    };

    /**
     * Draws English and maths menu rows from bookMenu, which parseSucess assigns before it creates
     * this adapter.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bookMenu.getItem().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pt_menu_item, null);
            }
            TextView icon = (TextView) convertView.findViewById(R.id.item_num);
            TextView text = (TextView) convertView.findViewById(R.id.item_text);
            icon.setText("" + (position + 1));
            String txt = ((BookMenu.MenuItem) bookMenu.getItem().get(position)).getName();
            text.setText(txt);
            // The number badge shows position + 1, and its background colour comes from Tools
            // based on the row position.
            icon.setBackgroundColor(Tools.getColorByNameLength(position));
            return convertView;
        }
    }

    /**
     * Prefers a cover already saved in the local cover directory and otherwise streams it over
     * HTTP without saving it here. The bitmap is posted to the handler because views may only be
     * touched on the main thread; on an IOException nothing is posted and the cover stays empty.
     */
    private void loadImage() {
        new Thread(new Runnable() {   //开子线程进行网络访问
            @Override
            public void run() {
                try {
                    String localImageDir = FileTool.getDir("config.xml", ActBookMenu.this, "/com.norsario.xueban/cover");
                    File image = new File(localImageDir + "/" + handlerPath(parser.getBookCoverPath()));
                    Bitmap bitmap;
                    if(image.exists()) {
                        InputStream in = new FileInputStream(image);
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } else {
                        InputStream in = HTTPTool.getStream(parser.getBookCoverPath(), null, 0);
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                    Message msg = hander.obtainMessage();
                    msg.what = MSG_SET_IMAGE;
                    msg.obj = bitmap;
                    msg.sendToTarget();//将图片的信息传递给主线程
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Flattens the remote path into a single file name, so "a/b/c.jpg" becomes "a_b_c.jpg"; a null
     * path is returned unchanged.
     */
    private String handlerPath(String path) {
        if(path != null) {
            return path.replaceAll("/", "_");
        }
        return path;
    }

    /**
     * Runs on the main thread through the handler. It inserts the book with the current time as a
     * string when the id is new, or otherwise updates that stored time, and then broadcasts
     * Main.BOOK_BROADCAST.
     */
    public void parseSucess() {
        if (dbUtil == null) {
            dbUtil = new DBUtils(this);
        }
        Book book = dbUtil.queryExist(id);
        if (book == null) {
            dbUtil.insert(new Book(1, id, getIntent().getStringExtra("name"), parser.getBookCoverPath(), subject, System.currentTimeMillis() + ""));
        } else {
            book.setDate(System.currentTimeMillis() + "");
            dbUtil.modify(book.get_id(), book);
        }
        //刷新主界面
        Intent broadCast = new Intent(Main.BOOK_BROADCAST);
        sendBroadcast(broadCast);

        loadImage(); //显示封面
        // Must be assigned before ListAdapter is created, because its getCount and getView read
        // bookMenu.
        bookMenu = parser.getBookMenu(); // 目录

        //显示目录
        switch (subject) {
            case SUBJECT_EN:
            case SUBJECT_MATH:
                ListView listview = (ListView) views[1];
                listview.setAdapter(new ListAdapter());
                break;
            case SUBJECT_ZH:
                ZhMenuView view = (ZhMenuView) views[1];
                // ZhMenuView receives the menu and the Chinese parser's book. If it marks a
                // selected view, that view is clicked and this activity finishes immediately after
                // forwarding.
                view.addView(bookMenu, ((ChineseParser) parser).getBook());
                if(view.selectedView != null) {
                    view.selectedView.performClick();
                    finish();
                }
                break;
        }
    }


    /**
     * Only the chapter's index goes into the URL, and unit is not read. Chinese.canLaunch is set
     * to true before the activity starts.
     */
    public void startChinesePlayer(Unit unit, Chapter chapter) {
        Chinese.canLaunch = true;
        Intent intent = new Intent(this, Chinese.class);
        intent.putExtra("url", "http://d.studybooks.example/s/s?id=" + id + "&cp=" + chapter.getIndex() + "&tp=1");
        startActivity(intent);
        this.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
    }

    /**
     * Id passed to showDialog and removeDialog and resolved in onCreateDialog.
     */
    public static final int DIALOG_PROGRESS = 1;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_PROGRESS:
                dialog = makeProgressDialog();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
        }

        return dialog;
    }

    /**
     * Cancelable, so the user can dismiss it with back while the worker thread keeps running.
     */
    public Dialog makeProgressDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_no_background);

        View view = this.getLayoutInflater().inflate(R.layout.progress_dialog, null);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(R.string.shop_get_data);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Releases the clip's MediaPlayer whenever the activity leaves the foreground; because
     * flag_need_play was already cleared, the clip does not replay on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
