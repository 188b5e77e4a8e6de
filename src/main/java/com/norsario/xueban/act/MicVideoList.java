/*
 * Shows a list of textbooks fetched from a server in three subject tabs plus a grade picker, and
 * opens the chosen book in PPTMenu or MicVideo depending on the RES_TYPE extra. onCreate calls
 * loadData, which starts the request and records the cache file name and directory. The handler
 * parses the JSON into datas, then either saves the body to the file cache (on success) or reads
 * the cached copy (on failure), and calls initData. initData sorts datas by subject into allBooks,
 * and setBookList copies the list at currentIndex into listdatas for listAdapter. Tab clicks
 * change currentIndex through selectTab, grade clicks scroll the list, and a result from ActVoice
 * narrows datas to the best-matching names.
 */
package com.norsario.xueban.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.model.VideoBook;
import com.norsario.scanner.model.VideoBookBase;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.ScreenUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.ColumnHorizontalScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Book list screen whose mode, PPT or video, is fixed once in onCreate by the ppt flag.
 */
public class MicVideoList extends BaseActivity {
    public static final int DIALOG_PROGRESS = 1;
    public static final String PPT_DATA = "ppt_data";
    public static final String RES_TYPE = "res_type";
    public static final int PPT_TYPE = 0;
    public static final int VIDEO_TYPE = 1;
    private ListView list;
    private String path, dir;
    /**
     * Three subject lists in tab order: index 0 Chinese, 1 Math, 2 English. It stays null until
     * the first initData, which is why setBookList and setGrade return early on null.
     */
    List<List<VideoBook>> allBooks;
    /**
     * Full book list parsed from the server or the cache; onActivityResult narrows it in place, so
     * later searches only see the narrowed set until the next load.
     */
    private List<VideoBook> datas;
    /**
     * Rows shown by listAdapter. initData replaces the object, but the adapter reads the field on
     * every call, so the new list is still picked up.
     */
    private List<VideoBook> listdatas = new ArrayList<VideoBook>();
    private List<VideoBook> chineseBooks, englishBooks, mathBooks,
            currentChineseBooks, currentEnglishBooks, currentMathBooks;


    /**
     * Grade index last picked per subject, starting at 0 (the first grade), so tapping the first
     * grade before any other choice only hides the grid.
     */
    private int mGradeKeyChinese, mGradeKeyEnglish, mGradeKeyMath;
    public GridView menuGrid;

    public MenuAdapter adapter;
    private SharedPreferences mSharedPreferences;
    private boolean ppt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ppt_menu);
        // These preferences are handed to FileCache.saveFile when a fresh response is cached.
        mSharedPreferences = getSharedPreferences("ppt_data", Context.MODE_PRIVATE);
        // A missing RES_TYPE extra falls back to PPT_TYPE, so PPT mode is the default.
        int type = getIntent().getIntExtra(RES_TYPE, PPT_TYPE);
        ppt = type == PPT_TYPE;

        findViewById(R.id.video_train_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.list_zuowen);
        TextView tv = (TextView) findViewById(R.id.train_tittle);
        String title = getIntent().getStringExtra("type_title");
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        }

        Button btn = (Button) findViewById(R.id.btn_record);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(MicVideoList.this, ActVoice.class);
                it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
                startActivityForResult(it, 0);

            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
                // pos indexes the subject list at currentIndex, which is the same list setBookList
                // copied into listdatas, so row and book line up.
                VideoBook vb = allBooks.get(currentIndex).get(pos);
                Intent it = new Intent();
                if (ppt) {
                    it.setClass(MicVideoList.this, PPTMenu.class);
                } else it.setClass(MicVideoList.this, MicVideo.class);
                it.putExtra("book_id", vb.getId());
                // The subject tab index (0 Chinese, 1 Math, 2 English) is passed on as
                // book_subject.
                it.putExtra("book_subject", currentIndex);
                it.putExtra("book_name", vb.getName());
                startActivity(it);
            }
        });
        // The request is asynchronous, so the list stays empty until the handler calls initData.
        loadData();
        list.setSelector(R.drawable.xueban_listitem_selector);
        menuGrid = (GridView) findViewById(R.id.menu_grade);
        // grades is a field initialiser, so it is already set when onCreate runs even though it is
        // declared further down.
        adapter = new MenuAdapter(grades);
        menuGrid.setAdapter(adapter);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);

        initTabColumn();

        list.setAdapter(listAdapter);
    }

    /**
     * The order here fixes both the tab order and the index of each subject list in allBooks.
     */
    String[] title = {"语文", "数学", "英语"};

    int swidth = 0;

    LinearLayout mRadioGroup_content;
    RelativeLayout rl_column;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;

    private int columnSelectIndex = 0;

    /* 初始化column栏目项 */
    private void initTabColumn() {
        mRadioGroup_content.removeAllViews();
        // Three subject tabs plus one grade tab; each is a sixth of the screen wide, e.g. 1080 px
        // gives 180 px per tab.
        int count = 4;
        swidth = ScreenUtils.getScreenWidth(this);
        int width = swidth / (count + 2);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(5, 0, 0, 0);
            columnTextView.setId(i);
            columnTextView.setTextSize(18);
            // The first tab starts highlighted, matching columnSelectIndex 0 and currentIndex 0.
            if (i == 0) {
                columnTextView.setTextSize(20);
                columnTextView.setTextColor(getResources().getColorStateList(R.color.theme_color));
            } else {
                columnTextView.setTextSize(18);
                columnTextView.setTextColor(getResources().getColorStateList(R.color.gray_text333_color));
            }
            // Index 3 is the grade tab, which toggles menuGrid instead of picking a subject.
            if (i == 3) columnTextView.setText("年级");
            else columnTextView.setText(title[i]);
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the grade tab (last child) is clicked, the other tabs are skipped so
                    // the current subject keeps its highlight. A subject tab click hides the grid,
                    // switches currentIndex, refills the list and restyles every tab.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        TextView localView = (TextView) mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            if (v == mRadioGroup_content.getChildAt(mRadioGroup_content.getChildCount() - 1)) continue;
                            localView.setSelected(false);
                            localView.setTextSize(18);
                            localView.setTextColor(getResources().getColorStateList(R.color.gray_text333_color));
                        } else {
                            if (i == mRadioGroup_content.getChildCount() - 1) {
                                if (menuGrid.getVisibility() == View.VISIBLE) {
                                    menuGrid.setVisibility(View.GONE);
                                } else {
                                    menuGrid.setVisibility(View.VISIBLE);
                                }
                            } else {
                                menuGrid.setVisibility(View.GONE);
                                selectTab(i);
                                setBookList();
                                localView.setSelected(true);
                                localView.setTextSize(20);
                                localView.setTextColor(getResources().getColorStateList(R.color.theme_color));
                            }
                        }
                    }

                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * Scrolls the strip so the chosen tab sits near the centre and stores the index. For example,
     * left 540, width 180 and screen 1080 give 540+90-540 = 90 px. It must run before setBookList,
     * which reads currentIndex.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - swidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            TextView checkView = (TextView) mRadioGroup_content.getChildAt(j);
            boolean k = j == tab_postion;
            if (k) {
                checkView.setSelected(true);
                checkView.setTextSize(20);
                checkView.setTextColor(getResources().getColorStateList(R.color.title_color));

            } else {
                checkView.setSelected(false);
                checkView.setTextSize(18);
                checkView.setTextColor(getResources().getColorStateList(R.color.text_color));
            }
        }
        currentIndex = tab_postion;
    }

    class ViewHolder {
        @ViewInject(R.id.book_menu)
        TextView name;
        private String grade;

        public ViewHolder(View view, String grade) {
            this.grade = grade;
            x.view().inject(this, view);
        }
    }

    /**
     * Grid of the nine grade names; item position equals the index into grades and the per-subject
     * mGradeKey values.
     */
    class MenuAdapter extends BaseAdapter {
        private String[] data;
        private int pos = -1;
        private boolean init = true;

        private MenuAdapter(String[] data) {
            this.data = data;
        }

        public int getCount() {
            return data.length;
        }

        public Object getItem(int i) {
            return data[i];
        }

        public long getItemId(int i) {
            return i;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            final String item = data[i];
            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) MicVideoList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.book_menu_item, null);
                holder = new ViewHolder(view, item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(item);
            TextView name = holder.name;
            // The listener is rebuilt on each getView and captures position i. Picking the grade
            // already chosen for the current subject only hides the grid; otherwise the choice is
            // stored and setGrade scrolls the list.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (currentIndex) {
                        case 0:
                            if (i == mGradeKeyChinese) {
                                menuGrid.setVisibility(View.GONE);
                                return;
                            }
                            mGradeKeyChinese = i;
                            adapter.notifyDataSetChanged();
                            setGrade(mGradeKeyChinese);
                            break;
                        case 1:
                            if (i == mGradeKeyMath) {
                                menuGrid.setVisibility(View.GONE);
                                return;
                            }
                            mGradeKeyMath = i;
                            adapter.notifyDataSetChanged();
                            setGrade(mGradeKeyMath);
                            break;
                        case 2:
                            if (i == mGradeKeyEnglish) {
                                menuGrid.setVisibility(View.GONE);
                                return;
                            }
                            mGradeKeyEnglish = i;
                            adapter.notifyDataSetChanged();
                            setGrade(mGradeKeyEnglish);
                            break;
                    }
                    menuGrid.setVisibility(View.GONE);
                }
            });
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; any returned intent triggers a search, but
        // only once some books have been loaded.
        if (data == null || datas == null || datas.isEmpty()) return;
        String key = data.getStringExtra("key");
        double similarity = 0, s = 0;
        List<VideoBook> l = new ArrayList<VideoBook>();
        // The first pass finds the highest score and the second keeps every book that ties it. For
        // example, scores 0.2, 0.8 and 0.8 keep the last two books.
        for (int i = 0; i < datas.size(); i++) {
            VideoBook vb = datas.get(i);
            s = Similarity.SimilarDegree(key, vb.getName());
            if (s >= similarity) similarity = s;
        }
        for (int i = 0; i < datas.size(); i++) {
            VideoBook vb = datas.get(i);
            s = Similarity.SimilarDegree(key, vb.getName());
            if (s == similarity) {
                l.add(vb);
            }
        }
        if (l == null || l.isEmpty()) return;
        // datas is replaced by the matches in place, so the subject lists rebuilt below hold only
        // these books.
        datas.clear();
        datas.addAll(l);
        // The rows show the subject lists, so they are rebuilt from the matching books.
        initData();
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
        }
        return dialog;
    }

    @Override
    public Dialog makeProgressDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog_no_background);
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        TextView l = (TextView) view.findViewById(R.id.dialog_text);
        l.setText(R.string.shop_get_data);
        dialog.setContentView(view);
        // Cancelable, so the back key can dismiss the spinner while the request is still running.
        dialog.setCancelable(true);
        return dialog;
    }

    class ListViewHolder {
        private ImageView icon;
        private TextView tittle;
    }

    BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return listdatas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int arg0, View convertView, ViewGroup arg2) {
            ListViewHolder holder = null;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.xiti_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.tittle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            final VideoBook vb = listdatas.get(arg0);

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.book_default)
                    .cacheInMemory(true).cacheOnDisk(true);
            // The book's cover field is appended to a fixed server base; images are cached in
            // memory and on disk, with a default book image shown while loading.
            String path = "http://d.studyapp.example" + vb.getCover();// 封面url路径
            ImageLoader.getInstance().displayImage(path, holder.icon, builder.build());
            holder.tittle.setText(vb.getName());
            return convertView;
        }
    };
    /**
     * Saved list position per subject, written by setGrade and applied by setBookList when that
     * subject is shown.
     */
    int[] currents = new int[]{0, 0, 0};

    private void setBookList() {
        // the book lists exist only once data has been loaded
        if (allBooks == null) return;
        listdatas.clear();
        listdatas.addAll(allBooks.get(currentIndex));
        listAdapter.notifyDataSetChanged();
        list.setSelection(currents[currentIndex]);
    }

    /**
     * Finds the first book in the current subject whose name contains the grade name and stores
     * its index as that subject's scroll position. For example, grade 2 looks for "三年级", and a
     * first match at index 3 sets currents[currentIndex] = 3. With no match the stored position is
     * left as it was.
     */
    private void setGrade(int grade) {
        if (allBooks == null) return;
        String gname = grades[grade];
        int current = 0;
        List<VideoBook> l = new ArrayList<VideoBook>();
        for (int i = 0; i < allBooks.get(currentIndex).size(); i++) {
            VideoBook vb = allBooks.get(currentIndex).get(i);
            if (vb.getName().contains(gname)) {
                current = i;
                currents[currentIndex] = current;
                break;
            }
        }
        setBookList();
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            removeDialog(DIALOG_PROGRESS);
            super.onFinish();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String response) {
            // Only a 200 response with a non-empty body is parsed. A non-zero error code returns
            // silently, without a toast and without touching the cache.
            if (statusCode == 200 && response != null && !"".equals(response)) {
                Gson g = new Gson();
                VideoBookBase vbs = g.fromJson(response,
                        new TypeToken<VideoBookBase>() {
                        }.getType());

                if (vbs.getErrorCode() != 0)
                    return;
                datas = vbs.getDatas();
                if (datas != null) {
                    initData();
                    try {
                        // The raw body is cached only after it parsed with a non-null list, so the
                        // cache keeps the last usable response.
                        FileCache.saveFile(dir, path, response, mSharedPreferences.edit());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else Tools.showToastShort(MicVideoList.this, "加载失败！");
            super.onSuccess(statusCode, headers, response);
        }

        @Override
        public void onFailure(Throwable error) {
            removeDialog(DIALOG_PROGRESS);
            // Offline fallback reads the body cached under the MD5 of the request URL and runs the
            // same parse and error-code check as a fresh response.
            String response = FileCache.file2String(dir + File.separator + path);
            if (TextUtils.isEmpty(response)) {
                Tools.showToastShort(MicVideoList.this, "加载失败！");
            } else {
                Gson g = new Gson();
                VideoBookBase vbs = g.fromJson(response,
                        new TypeToken<VideoBookBase>() {
                        }.getType());

                if (vbs.getErrorCode() != 0)
                    return;
                datas = vbs.getDatas();
                if (datas != null)
                    initData();
            }
            super.onFailure(error);
        }

    };

    private void loadData() {
        String requesturl = "";
        if (ppt)
            requesturl = "http://api.studyapp.example:8080/data-manager/PPTServlet?tp=book";
        else
            requesturl = "http://api.studyapp.example:8080/data-manager/ExtraServlet?type=video&level=book";
        BaseHttp.client().get(requesturl, handler);
        // The cache file name is the MD5 of the URL, so the PPT list and the video list each get
        // their own file.
        path = FileCache.md5(requesturl);//使用md5算法取url
        dir = FileCache.getCacheDir("json", this).getAbsolutePath();
    }

    /**
     * Classifies books by name substring, testing Chinese, then Math, then English. A name
     * containing more than one subject goes only to the first match, and names with none are left
     * out. The current* lists collect books whose names also contain the first grade name.
     */
    private void initData() {
        listdatas = new ArrayList<VideoBook>();
        chineseBooks = new ArrayList<VideoBook>();
        englishBooks = new ArrayList<VideoBook>();
        mathBooks = new ArrayList<VideoBook>();

        currentChineseBooks = new ArrayList<VideoBook>();
        currentEnglishBooks = new ArrayList<VideoBook>();
        currentMathBooks = new ArrayList<VideoBook>();
        allBooks = new ArrayList<List<VideoBook>>();
        allBooks.add(chineseBooks);
        allBooks.add(mathBooks);
        allBooks.add(englishBooks);
        for (int i = 0; i < datas.size(); i++) {
            VideoBook vb = datas.get(i);
            if (vb.getName().contains(title[0])) {
                chineseBooks.add(vb);
                if (vb.getName().contains(grades[0])) {
                    currentChineseBooks.add(vb);
                }
            } else if (vb.getName().contains(title[1])) {
                mathBooks.add(vb);
                if (vb.getName().contains(grades[0])) {
                    currentMathBooks.add(vb);
                }
            } else if (vb.getName().contains(title[2])) {
                englishBooks.add(vb);
                if (vb.getName().contains(grades[0])) {
                    currentEnglishBooks.add(vb);
                }
            }
        }
        // Shows the list for whichever tab is selected, which keeps a search result or reload on
        // the same subject.
        setBookList();
    }

    private String[] grades = new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};

    public boolean find = false;
    /**
     * currentIndex is the selected subject tab, 0 to 2; it indexes allBooks, currents and the
     * grade switch.
     */
    public int currentIndex = 0, pos = 0;
}
