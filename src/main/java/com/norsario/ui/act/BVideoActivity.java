/*
 * Lists a textbook video catalogue and lets the user narrow it by subject, publisher, term, grade
 * or a spoken keyword, then play each video online or download it for offline play. Every filter
 * change updates the fields grade, subject, publish, up_down, index and keyword and calls
 * loadData, which posts them to the video servlet. The response handler sorts the result into
 * datas and refreshes the list adapter. Each row looks up its download record in map, which query
 * fills from the download manager; download callbacks add finished records to map and refresh the
 * list, so the row then shows local play. setupViews must run before onReceivedKeyword or
 * loadData, because both touch the filter labels and the grade menu adapter.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.DownloadVoiceActivity;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.video.ListBack;
import com.norsario.xueban.video.PlayerActivity;
import com.norsario.xueban.video.Video;
import com.norsario.xueban.view.XueBanGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BVideoActivity extends BaseActivity {


    /**
     * Not read anywhere in this class; the grade band is passed under GRADE instead.
     */
    public static final String GRADE_KEY = "grade_key";

    /**
     * Intent extra holding a keyword to search for on open instead of the default listing.
     */
    public static final String SEARCH_KEY = "search_key";

    /**
     * Intent extra whose value PRIMARY, JUNIOR or SENIOR picks the grade labels and the level
     * offset in onCreate.
     */
    public static final String GRADE = "grade";


    public static final int BB_VIDEO_TYPE = 0x03;

    public static final String PRIMARY = "primary";
    public static final String JUNIOR = "junior";
    public static final String SENIOR = "senior";
    private DownloadManager mDownloadManager;

    /**
     * Grade relative to the current band, 1-based; loadData adds level to get the absolute grade
     * sent to the server, and 0 or -1 mark no grade chosen.
     */
    private int grade = 1;
    private String subject = "语文";

    private String publish = "";

    /**
     * Term filter: -1 for any, 0 for the first volume (上册), 1 for the second (下册).
     */
    private int up_down = -1;
    private String keyword = "";
    /**
     * Sent as the cp parameter; reset to -1 by every keyword search.
     */
    private int index = -1;

    private final static int TYPE_SUBJECT = 1;
    private final static int TYPE_PUBLISH = 2;
    private final static int TYPE_UPDOWN = 3;
    private final static int TYPE_GRADE = 4;

    /**
     * Download records keyed by their full download URL (URL plus the video's relative path), read
     * by the list rows to choose a row state.
     */
    private Map<String, DownloadInfo> map;
    /**
     * Local video records keyed by URL; a finished download deletes its entry from the video
     * manager.
     */
    private Map<String, BookVideoInfo> videos;
    private VideoManager videoManager;

    /**
     * Which filter the shared popup grid is showing, so a tap on a grid item knows which field to
     * set.
     */
    private int type;
    private GridView grid;
    private ListView listView;
    private TextView slct_subject;
    private TextView slct_publish;
    private TextView slct_grade;
    private TextView slct_updown;
    private LinearLayout grade_container;
    private TextView grade_selected;
    private XueBanGridView menuGrid;
    /**
     * Zero-based index of the highlighted item in the grade menu; -1 highlights nothing.
     */
    private int mGradeKey;

    /**
     * Offset added to the relative grade: 0 for primary, 6 for junior, 9 for senior, so junior
     * grade 2 is sent as absolute grade 8.
     */
    private int level;

    private MenuAdapter menuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bbvideo);

        // Shadows the grade field; this is the band name, not a number. If it matches no band, the
        // twelve default grade labels and level 0 stay in force.
        String grade = getIntent().getStringExtra(GRADE);
        String key = getIntent().getStringExtra(SEARCH_KEY);
        if (PRIMARY.equals(grade)) {
            // Primary also narrows the subject filter to three entries; the other bands keep the
            // full subject list.
            grades = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
            subjects = new String[]{"语文", "英语", "数学"};
        } else if (JUNIOR.equals(grade)) {
            grades = new String[]{"七年级", "八年级", "九年级"};
            level = 6;
        } else if (SENIOR.equals(grade)) {
            grades = new String[]{"高一", "高二", "高三"};
            level = 9;
        }
        // Views and the adapters must exist first, because onReceivedKeyword and loadData below
        // write to the filter labels and the grade menu.
        setupViews();
        // map is only read when a row is bound, and rows appear only after the server replies, so
        // filling it here is early enough.
        query();
        TextView textView = (TextView) findViewById(com.talmetra.arena.R.id.title);
        String title = getIntent().getStringExtra("type_title");
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        // A search key replaces the initial listing; onReceivedKeyword issues its own request, so
        // only one request is sent at start-up.
        if (!TextUtils.isEmpty(key)) {
            onReceivedKeyword(key);
        } else {
            loadData();
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds two URL-keyed lookups from the download manager and the video manager so row binding
     * can find a record without scanning a list; a URL seen twice keeps its last record.
     */
    private void query() {
        mDownloadManager = DownloadManager.getInstance();
        List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
        map = new HashMap<String, DownloadInfo>();
        videos = new HashMap<String, BookVideoInfo>();
        for (DownloadInfo downloadInfo : downloadInfos) {
            map.put(downloadInfo.getUrl(), downloadInfo);
        }
        videoManager = VideoManager.getInstance();
        List<BookVideoInfo> list = videoManager.getInfos();
        for (BookVideoInfo bookVideoInfo : list) {
            videos.put(bookVideoInfo.getUrl(), bookVideoInfo);
        }

    }

    /**
     * Binds the list, the filter labels and the popup grid; the labels start at the first subject
     * and the first grade of the band, matching the defaults grade 1 and subject 语文.
     */
    private void setupViews() {
        listView = (ListView) findViewById(R.id.data);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_record).setOnClickListener(clicked);
        slct_subject = (TextView) findViewById(com.talmetra.diandu.R.id.subject);
        slct_publish = (TextView) findViewById(R.id.publish);
        slct_grade = (TextView) findViewById(com.talmetra.diandu.R.id.grade);
        slct_updown = (TextView) findViewById(R.id.tv_updown);

        slct_subject.setText("语文");
        slct_grade.setText(grades[0]);
        slct_subject.setOnClickListener(clicked);
        slct_publish.setOnClickListener(clicked);
        slct_grade.setOnClickListener(clicked);
        slct_updown.setOnClickListener(clicked);
        menuGrid = (XueBanGridView) findViewById(R.id.menu_grade);
        menuAdapter = new MenuAdapter(grades);
        menuGrid.setAdapter(menuAdapter);

        grid = (GridView) findViewById(R.id.grid);
        // Touching the list closes an open filter popup; returning false lets the list still
        // scroll and take clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                grid.setVisibility(View.GONE);
                return false;
            }
        });
        // Every grid adapter puts an extra "any" item at position 0, so pos 0 clears a filter and
        // pos n selects array entry n-1. Each choice also clears keyword so a previous search does
        // not keep narrowing the list.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch (type) {
                    case TYPE_SUBJECT:
                        keyword = "";
                        grid.setVisibility(View.GONE);
                        if (pos == 0) {
                            subject = "";
                            slct_subject.setText("科目");
                        } else {
                            subject = subjects[pos - 1];
                            slct_subject.setText(subject);
                        }
                        loadData();
                        break;
                    case TYPE_PUBLISH:
                        keyword = "";
                        grid.setVisibility(View.GONE);
                        if (pos == 0) {
                            publish = "";
                            slct_publish.setText("出版社");
                        } else {
                            // Publisher entries may carry an alias after "|"; only the full name
                            // before it is sent, e.g. "人民教育出版社|人教版" is sent as "人民教育出版社".
                            publish = publishes[pos - 1];
                            if (publish.contains("|")) {
                                String[] children = publish.split("\\|");
                                publish = children[0];
                            }
                            slct_publish.setText(publish);
                        }
                        loadData();

                        break;
                    case TYPE_UPDOWN:
                        keyword = "";
                        grid.setVisibility(View.GONE);
                        // The grid shows "上" at 1 and "下" at 2, which map to up_down 0 and 1.
                        if (pos == 0) {
                            up_down = -1;
                            slct_updown.setText("学期");
                        } else if (pos == 1) {
                            up_down = 0;
                            slct_updown.setText("上册");
                        } else {
                            up_down = 1;
                            slct_updown.setText("下册");
                        }
                        loadData();

                        break;
                    case TYPE_GRADE:
                        keyword = "";
                        grid.setVisibility(View.GONE);
                        if (pos == 0) {
                            // loadData turns grade 0 into 1 before sending, so this request goes
                            // out with relative grade 1.
                            grade = 0;
                            slct_grade.setText("年级");
                        } else {
                            // Grade is 1-based relative to the band, so pos matches it directly:
                            // in the junior band pos 2 picks "八年级" and sends absolute grade 8.
                            grade = pos;
                            slct_grade.setText(grades[pos - 1]);
                        }
                        loadData();
                        break;
                }
            }
        });

        // A transparent selector removes the default highlight on grid items.
        grid.setSelector(new ColorDrawable(0));

    }

    /**
     * Shared by the filter labels and the voice button; a click while the popup is open only
     * closes it, so a second click is needed to open another filter.
     */
    View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Checked before the switch, so whichever button was tapped, an open popup closes and
            // nothing else happens.
            if (grid.getVisibility() == View.VISIBLE) {
                grid.setVisibility(View.GONE);
            } else {
                grid.setVisibility(View.VISIBLE);
                switch (v.getId()) {
                    case R.id.download_center:
                        startActivity(new Intent(BVideoActivity.this, DownloadVoiceActivity.class));
                        grid.setVisibility(View.GONE);
                        break;
                    case com.talmetra.diandu.R.id.subject:
                        type = TYPE_SUBJECT;
                        // Subjects and grades use three columns; publishers use two because their
                        // names are longer.
                        grid.setNumColumns(3);
                        grid.setAdapter(new GridAdapter(subjects));
                        break;
                    case R.id.publish:
                        type = TYPE_PUBLISH;
                        grid.setNumColumns(2);
                        grid.setAdapter(new GridAdapter(publishes));
                        grid.setVisibility(View.VISIBLE);
                        break;
                    case R.id.tv_updown:
                        type = TYPE_UPDOWN;
                        grid.setNumColumns(3);
                        grid.setAdapter(new GridAdapter(new String[]{"上", "下"}));
                        grid.setVisibility(View.VISIBLE);
                        break;
                    case com.talmetra.diandu.R.id.grade:
                        type = TYPE_GRADE;
                        grid.setNumColumns(3);
                        grid.setAdapter(new GridAdapter(grades));
                        grid.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_record:
                        Intent it = new Intent(BVideoActivity.this, ActVoice.class);
                        // The voice screen shows this prompt telling the user to say publisher,
                        // subject and grade, the order the keyword parser can take apart.
                        it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
                        startActivityForResult(it, 0);
                        grid.setVisibility(View.GONE);
                        break;

                    case R.id.back:
                        finish();
                        break;
                }
            }
        }
    };


    /**
     * Resets every filter to "any", then strips recognised parts out of the spoken text one at a
     * time; whatever text is left is sent as the free keyword.
     */
    public void onReceivedKeyword(String key) {
        Log.d("hhh", "key=" + key);
        // -1 means no grade; if the key names none, loadData sends grade -1 plus level, e.g. -1
        // for the primary band.
        grade = -1;
        mGradeKey = -1;
        // With mGradeKey at -1 the refreshed grade menu highlights nothing.
        menuAdapter.notifyDataSetChanged();
        subject = "";
        publish = "";
        up_down = -1;
        keyword = "";
        index = -1;
        slct_subject.setText("不限");
        slct_grade.setText("不限");
        slct_publish.setText("不限");
        slct_updown.setText("不限");
        // Order matters: publishers go first so their names are gone before the subject pattern
        // runs. For "人教版语文二年级" the publisher alias sets 人民教育出版社 and leaves "语文二年级", the subject
        // step leaves "二年级", the grade step leaves "", so keyword is empty.
        keyword =
                changUpOrDownByKeyword(changIndexByKeyword(changGradeByKeyword(changSubjecteByKeyword(changPublishByKeyword(key)))));

        loadData();

    }


    /**
     * Builds the query from the current filter fields and posts it; results arrive in handler,
     * which replaces datas and refreshes the list.
     */
    private void loadData() {
        if (grade == 0)
            grade++;

        int ud = up_down;
        // Absolute grade sent to the server: junior grade 3 is 3 + 6 = 9; senior grade 1 is 1 + 9
        // = 10.
        int grd = grade + level;
        // Above grade 9 (the senior band) the term filter is never sent, so a 上册 or 下册 choice has
        // no effect there.
        if (grd > 9)
            ud = -1;
        RequestParams params = new RequestParams();

        params.put("grd", "" + (grd));
        params.put("sbj", subject);
        params.put("pb", publish);
        params.put("cp", "" + index);
        params.put("ud", "" + ud);
        params.put("key", keyword);
        BaseHttp.client().post(JSON_URL + "/bang/VideoServlet", params, handler);
        Log.d("hhh", params.toString());
    }


    /**
     * Shared response handler for every loadData call; a reply only replaces the list when the
     * status is 200 and the body parses with error code 0 and a data list.
     */
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Log.d("onSuccess", String.valueOf(content));
            if (statusCode == 200 && content != null) {
                Gson gson = new Gson();
                ListBack<Video> back = gson.fromJson(content, new TypeToken<ListBack<Video>>() {
                }.getType());
                if (back != null && back.getErrorCode() == 0 && back.getDatas() != null) {
                    List<Video> datas = back.getDatas();
                    // 按年级，书id,排序
                    Collections.sort(datas, new Comparator<Video>() {
                        @Override
                        public int compare(Video o1, Video o2) {
                            int cr = 0;
                            int a = o1.getGrade() - o2.getGrade();
                            if (a != 0) {
                                // Only the sign of the result is used by the sort, so the
                                // differing magnitudes (3, 2, 1 and their negatives) do not change
                                // the order.
                                cr = a > 0 ? 3 : -1;
                            } else {
                                a = o1.getBid() - o2.getBid();
                                if (a != 0) {
                                    cr = a > 0 ? 2 : -2;
                                } else {
                                    a = o2.getId() - o1.getId();
                                    if (a != 0) {
                                        cr = a > 0 ? 1 : -3;
                                    }
                                }
                            }
                            return cr;
                        }
                    });
                    if (datas != null) {
                        BVideoActivity.this.datas = (ArrayList<Video>) datas;
                        adapter.notifyDataSetChanged();

                        // An empty but valid result still clears the list before the toast tells
                        // the user nothing matched.
                        if (datas.isEmpty()) {
                            Toast.makeText(BVideoActivity.this, "未查询到当前条件的数据！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Called on every path, including a failed parse or a non-zero error code, where the
            // list stays as it was.
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
        }

    };

    private String[] subjects = {"语文", "英语", "数学", "政治", "化学", "地理", "生物", "物理", "历史", "思想品德", "科学"};
    /**
     * Entries written "full name|alias" are matched by either part in the keyword parser but shown
     * and sent by the full name only.
     */
    private String[] publishes = {"小学奥数", "上海教育出版社", "上海科学技术出版社", "人民教育出版社|人教版",
            "北京师范大学出版社|北师大", "山东科学技术出版社", "山东教育出版社", "广东教育出版社", "教育科学出版社",
            "湖南教育出版社", "河北教育出版社", "江苏科学技术出版社", "江苏教育出版社|苏教版", "译林出版社",
            "青岛出版社", "仁爱英语", "外语教学与研究出版社|外研社", "语文出版社", "北京出版社",
            "福建出版社", "陕西旅游出版社", "少儿出版社", "西南师范大学出版社|西师大", "新世纪出版社",
            "重庆出版社", "华东师范大学出版社", "浙江教育出版社|浙教版"};
    private String[] grades = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级",
            "九年级", "高一", "高二", "高三"};

    /**
     * Binds each video row from datas: number, short name, term label, description, and download
     * or play buttons chosen from the row's download record.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.bb_video_item, null);
                holder.index = (TextView) view.findViewById(com.talmetra.diandu.R.id.index);
                holder.name = (TextView) view.findViewById(com.talmetra.diandu.R.id.name);
                holder.up_down = (TextView) view.findViewById(R.id.up_down);
                holder.publish = (TextView) view.findViewById(R.id.publish);
                holder.down = (TextView) view.findViewById(R.id.down);
                holder.play = (TextView) view.findViewById(R.id.play);
                holder.space = (TextView) view.findViewById(R.id.space);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Video v = datas.get(position);

            // Row numbers are 1-based while datas is 0-based.
            holder.index.setText("" + (position + 1));
            holder.name.setText(v.getSname());
            String ud;
            if (v.getUp_down() == 0) {
                ud = "上册";
            } else if (v.getUp_down() == 1) {
                ud = "下册";
            } else {
                ud = "全册";
            }
            holder.up_down.setText(ud);
            // Shows the full name with the short name or a trailing lesson or volume part removed,
            // see getDescription.
            holder.publish.setText(getDescription(v.getName(), v.getSname()));

            // map is keyed by the full download URL, so the relative path from the server must get
            // the same URL prefix used when the download starts.
            final DownloadInfo downloadInfo = map.get(URL + v.getUrl());


            // Three row states. With no record, the row offers download and online play. A
            // FINISHED record hides download and plays the saved file. Any other state resumes the
            // download each time the row is bound, unless it was stopped or failed.
            if (downloadInfo == null) {
                holder.play.setVisibility(View.VISIBLE);
                holder.down.setVisibility(View.VISIBLE);
                holder.space.setVisibility(View.VISIBLE);
                // downloadInfo is null in this branch, so the holder starts with no record; the
                // download button's listener below starts the download and hands it this holder
                // for callbacks.
                final DownloadItemViewHolder downloadview = new DownloadItemViewHolder(view, downloadInfo);
                holder.down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // Files are saved in a fixed folder under the app root dir, named by the
                        // video's relative path.
                        String dir = FileTool.getRootDir("/ilesson_shareeducation");
                        String path = FileTool.getDir(dir + "/邦邦视频/");
                        String savePath = path + v.getUrl();
                        // The relative path comes from the server; canonical paths are compared so
                        // a path that leaves the folder, such as one with "../", is rejected and
                        // nothing is downloaded.
                        if (!isInsideDir(path, savePath)) {
                            return;
                        }
                        try {
                            mDownloadManager.startDownload(URL + v.getUrl(), "http://d.videoportal.example/service",
                                    savePath, v.getName(), true, true, downloadview, 3, 1);


                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                });
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playOnline(v);
                    }
                });
            } else if (downloadInfo.getState() == DownloadState.FINISHED) {

                // Download is hidden but play stays visible and now opens the saved file instead
                // of streaming.
                holder.down.setVisibility(View.GONE);
                holder.space.setVisibility(View.GONE);
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playLocal(downloadInfo);
                    }
                });

            } else {
                holder.down.setVisibility(View.VISIBLE);
                holder.space.setVisibility(View.VISIBLE);
                final DownloadItemViewHolder downloadview = new DownloadItemViewHolder(view, downloadInfo);
                // Runs on every rebind of this row, such as scrolling or notifyDataSetChanged, for
                // records that are neither finished, stopped nor failed.
                if (downloadInfo.getState() != DownloadState.STOPPED
                        && downloadInfo.getState() != DownloadState.ERROR) {
                    mDownloadManager.startDownload2(downloadInfo, downloadview);
                }
                // Until the record is FINISHED, play streams from the server even if part of the
                // file is on disk.
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playOnline(v);
                    }
                });

            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; the rows read datas directly.
            return null;
        }

        @Override
        public int getCount() {
            // datas starts empty, so the list shows no rows until the first successful response.
            return datas.size();
        }
    };

    /*
     * 请求的后台服务器
     */
    private static final String JSON_URL = "http://v.videoportal.example:8080";

    /**
     * Prefix joined to each video's relative path for streaming, downloading and the map lookup.
     */
    private static final String URL = "http://cdn.videoportal.example";


    /**
     * Holds one grade menu label, bound by xUtils view injection in the constructor; the grade
     * string is stored but not read here.
     */
    class ViewHolder1 {
        @ViewInject(R.id.book_menu)
        TextView name;
        private String grade;

        public ViewHolder1(View view, String grade) {
            this.grade = grade;
            x.view().inject(this, view);
        }


    }

    /**
     * Caches the row views in the view tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView index;
        TextView name;
        TextView up_down;
        TextView publish;
        TextView down;
        TextView play;
        TextView space;

    }


    /**
     * Current result list, replaced by each successful response and read by the row adapter.
     */
    private ArrayList<Video> datas = new ArrayList<>();

    /**
     * Connects one row's download button to the download manager: xUtils routes clicks on
     * R.id.down to toggleEvent, and the manager calls the progress and result callbacks below.
     */
    class DownloadItemViewHolder extends DownloadViewHolder {
        @ViewInject(R.id.down)
        private TextView download;
        @ViewInject(R.id.play)
        private TextView play;

        public DownloadItemViewHolder(View view, DownloadInfo info) {
            super(view, info);
        }

        @Event(R.id.down)
        private void toggleEvent(View view) throws DbException {
            System.out.println("toggleEvent");
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    mDownloadManager.stopDownload(downloadInfo);
                    download.setText("下载");
                    break;
                case ERROR:
                case STOPPED:
                    System.out.println("start1=" + downloadInfo.getProgress());
                    if (downloadInfo.getBookName() != null) {
                        mDownloadManager.startDownload2(downloadInfo, this);
                    }
                    System.out.println(downloadInfo.getUrl());
                    System.out.println("start2=" + downloadInfo.getProgress());
                    download.setText("暂停");
                    break;
                default:
                    break;
            }
        }


        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current) {
            // Shows progress as the record's percentage, not the total and current byte counts
            // passed in.
            download.setText("下载中" + downloadInfo.getProgress() + "%");
        }

        /**
         * Switches the button to local play, removes any matching video manager record, and adds
         * the record to map if it was new. Refreshing the adapter then rebinds the row into its
         * FINISHED state.
         */
        @Override
        public void onSuccess(File result) {
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLocal(downloadInfo);
                }
            });
            BookVideoInfo flag = videos.get(downloadInfo.getUrl());
            if (flag != null) {
                videoManager.deleteVideo(flag);
            }
            // Only a first-time download is added; a resumed download already had its record in
            // map from query.
            if (map.get(downloadInfo.getUrl()) == null) {
                System.out.println("下载视频完成");
                map.put(downloadInfo.getUrl(), downloadInfo);
                BookVideoInfo info = new BookVideoInfo();
                info.setUrl(downloadInfo.getFileSavePath());
                info.setVideoName(downloadInfo.getBookName());
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    }


    /**
     * Grade menu whose highlighted item tracks mGradeKey rather than its own pos field, so keyword
     * parsing and menu taps share one selection.
     */
    class MenuAdapter extends BaseAdapter {
        private String[] data;

        private int pos = -1;

        private boolean init = true;

        private MenuAdapter(String[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int i) {
            return data[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setPos(int position) {
            this.pos = position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final String grade = data[i];
            ViewHolder1 holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.book_menu_item, null);

                holder = new ViewHolder1(view, grade);
                view.setTag(holder);
            } else {
                holder = (ViewHolder1) view.getTag();
            }
            holder.name.setText(grade);
            // Every bind sets both background and color, since a recycled view may still carry the
            // highlight of another grade.
            if (i != mGradeKey) {
                holder.name.setBackgroundResource(R.drawable.item_normal);
                holder.name.setTextColor(Color.BLACK);
            } else {
                holder.name.setBackgroundResource(R.drawable.item_click);
                holder.name.setTextColor(getResources().getColor(R.color.theme_color));
            }
            final TextView name = holder.name;
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already highlighted grade does nothing; another grade becomes
                    // relative grade i+1, reloads and redraws the highlight.
                    if (i != mGradeKey) {
                        mGradeKey = i;
                        BVideoActivity.this.grade = i + 1;
                        loadData();
                        notifyDataSetChanged();
                    }

                }
            });
            return view;
        }


    }

    /**
     * Popup filter items with an extra "any" item at position 0, so position n shows items[n-1].
     */
    class GridAdapter extends BaseAdapter {
        String[] items;

        public GridAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public int getCount() {

            // One more than the items, for the leading "any" item.
            return items.length + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            getLayoutInflater();
            // A new view is inflated on every call and convertView is never reused.
            convertView = LayoutInflater.from(BVideoActivity.this).inflate(R.layout.video_menu_item, null);
            TextView text = (TextView) convertView.findViewById(R.id.tv);
            if (position == 0) {
                text.setText("不限");
            } else {
                String txt = items[position - 1];
                // Only the part before "|" is shown, e.g. "外语教学与研究出版社|外研社" shows the full name.
                if (txt.contains("|")) {
                    txt = txt.substring(0, txt.indexOf("|"));
                }
                text.setText(txt);
            }
            return text;
        }

    }

    /**
     * Finds the first "X年级" in the key, removes it, and sets the grade relative to the band. For a
     * junior search "八年级": i=7 gives absolute grade 8, grade 8-6=2, mGradeKey 1, which highlights
     * the second menu item "八年级".
     */
    private String changGradeByKeyword(String key) {
        // Matches exactly one character before 年级, so "高一" and two-digit grades are not recognised
        // here.
        Pattern pattern = Pattern.compile("(.年级)");
        Matcher matcher = pattern.matcher(key);
        if (matcher.find()) {
            String grade = matcher.group(0);
            key = key.replace(grade, "");

            String[] tmp = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "1", "2", "3", "4", "5",
                    "6", "7", "8", "9"};
            for (int i = 0; i < tmp.length; ++i) {
                if (grade.contains(tmp[i])) {
                    // tmp holds the Chinese numerals at 0..8 and the digits at 9..17, so i maps to
                    // absolute grade i+1 or i-8, stored less level to stay relative to the band.
                    // Both "二年级" (i=1) and "2年级" (i=10) give absolute grade 2. The loop
                    // does not break, so the last token that matches wins.
                    this.grade = (i > 8 ? i - 8 : i + 1) - level;
                    mGradeKey = this.grade - 1;
                    menuAdapter.notifyDataSetChanged();
                    slct_grade.setText(grade);
                }
            }
        }
        return key;
    }

    /**
     * Picks the leftmost subject named in the key; replace removes every occurrence of it, not
     * only the first.
     */
    private String changSubjecteByKeyword(String key) {
        Pattern pattern = Pattern.compile(
                "(语文|英语|数学|政治|化学|地理|生物|物理|历史|思想品德|科学)");
        Matcher matcher = pattern.matcher(key);
        if (matcher.find()) {
            String subject = matcher.group(0);
            key = key.replace(subject, "");
            this.subject = subject;
            slct_subject.setText(subject);
        }
        return key;
    }


    /**
     * Checks publishers in array order and stops at the first whose full name or alias appears; an
     * alias still selects the full name, e.g. "苏教版" sets 江苏教育出版社. A null or empty key comes back
     * unchanged.
     */
    private String changPublishByKeyword(String key) {

        if (key == null || "".equals(key)) {
            return key;
        }
        for (int i = 0; i < publishes.length; i++) {
            if (publishes[i].contains("|")) {
                String[] children = publishes[i].split("\\|");
                for (int j = 0; j < children.length; j++) {
                    if (key.contains(children[j])) {
                        String publish = children[0];
                        key = key.replace(children[j], "");
                        this.publish = publish;
                        slct_publish.setText(publish);
                        return key;
                    }
                }
            } else {
                if (key.contains(publishes[i])) {
                    String publish = publishes[i];
                    key = key.replace(publish, "");
                    this.publish = publish;
                    slct_publish.setText(publish);
                    return key;
                }
            }
        }
        return key;
    }

    /**
     * Removes a matched chapter phrase from the key but does not set index, which stays at the -1
     * set by onReceivedKeyword.
     */
    private String changIndexByKeyword(String key) {
        Pattern pattern = Pattern.compile(
                "第.{1,2}(课|节|讲|章|单元)s"
        );
        Matcher matcher = pattern.matcher(key);

        if (matcher.find()) {
            String index = matcher.group(0);

            key = key.replace(index, "");
        }
        return key;
    }

    /**
     * The first 上册 or 下册 in the key sets up_down to 0 or 1 and is removed from the key.
     */
    private String changUpOrDownByKeyword(String key) {
        Pattern pattern = Pattern.compile("([上下]册)");
        Matcher matcher = pattern.matcher(key);
        if (matcher.find()) {
            String up_down = matcher.group(0);
            key = key.replace(up_down, "");
            this.up_down = up_down.contains("上") ? 0 : 1;
            slct_updown.setText(up_down);
        }
        return key;
    }

    /**
     * Streams by prefixing URL to the relative path and opening the player in landscape.
     */
    private void playOnline(Video v) {
        String url = URL + v.getUrl();
        Intent intent = new Intent(BVideoActivity.this, PlayerActivity.class);
        intent.putExtra("land", true);
        intent.putExtra("url", url);
        intent.putExtra("videoName", v.getName());
        startActivity(intent);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix check; the added separator makes
     * the folder itself and a sibling such as "邦邦视频2" fail, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Plays the downloaded file from its saved path under the book name stored in the record.
     */
    private void playLocal(DownloadInfo downloadInfo) {
        Intent intent = new Intent(BVideoActivity.this, PlayerActivity.class);
        intent.putExtra("land", true);
        intent.putExtra("url", downloadInfo.getFileSavePath());
        intent.putExtra("videoName", downloadInfo.getBookName());
        startActivity(intent);
    }

    /**
     * Builds the row's description from the full name. If it contains the short name, that is
     * removed, e.g. "二年级语文第三课春天" with short name "春天" gives "二年级语文第三课". Otherwise a tail starting
     * at 第 is cut, else a tail starting at a volume word before 册, else the name is used whole.
     */
    private String getDescription(String name, String sname) {
        String s;
        if (name.contains(sname)) {
            s = name.replace(sname, "");
        } else {
            Pattern pattern = Pattern.compile("(第)+(.)+[课|节|讲|章|单元]{1}.+$");
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                String str = matcher.group(0);
                s = name.replace(str, "");
            } else {
                matcher = Pattern.compile("([上|下|全一]{1}册){1}.+$").matcher(name);
                if (matcher.find()) {
                    String str = matcher.group(0);
                    s = name.replace(str, "");
                } else {
                    s = name;
                }
            }
        }
        return s;
    }

}
