/*
 * Shows a voice-driven animal browser: eight themed halls appear as a horizontally scrolling row
 * of tab labels above a ViewPager with one AnimalListFragment per hall. Tabs and pages stay in
 * step because both are built from newsClassify in the same order, so tab i always maps to page i.
 * Spoken text from IfeyVoiceWidget either resolves to an Intent through KeyWordUtils or is matched
 * by similarity against ChatFragment.animals to open ActAnimal. The flag field pairs the widget's
 * key-event registration with unregistration across onCreate, onPause and onResume.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetra.diandu.R;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.AnimalData;
import com.norsario.ui.fragment.AnimalListFragment;
import com.norsario.ui.fragment.ChatFragment;
import com.norsario.xueban.shop.BaseTools;
import com.norsario.xueban.shop.NewsClassify;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.ColumnHorizontalScrollView;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Hosts the tab strip, the pager and the recording overlay, and routes recognised speech to other
 * screens.
 */
public class ActAnimalList extends FragmentActivity {
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    private ViewPager mViewPager;
    private RecordAnimView rav;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<NewsClassify> newsClassify;

    private int mScreenWidth = 0;
    private int mItemWidth = 0;
    NewsFragmentPagerAdapter mAdapetr;
    private int columnSelectIndex = 0;
    private IfeyVoiceWidget ifeyBtn;
    private View record_layout;
    private View start_record;

    /**
     * setupViews must run first because it creates ifeyBtn, which initIfey and the registration
     * call below use; flag is set to true here, so the onResume that follows does not register a
     * second time.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norsario.xueban.R.layout.act_animal_list);
        mScreenWidth = BaseTools.getWindowsWidth(this);
        setupViews();
        initIfey();
        ifeyBtn.registerKeyEventReceiver();
        flag = true;
        ifeyBtn.setClassType(getClass().getName());
    }

    @Override
    public void onPause() {
        // The flag lets unregist run at most once per registration; onResume registers again.
        if (flag) {
            flag = false;
            ifeyBtn.unregist();
        }
        super.onPause();
    }

    /**
     * True while the widget's key-event receiver is registered; it starts false and onCreate sets
     * it.
     */
    boolean flag = false;

    /**
     * Keyword hits win; the similarity search runs only when no keyword Intent is found. Texts
     * shorter than two characters are ignored unless they contain 再, and the search also needs 叫
     * or 什么样 in the text.
     */
    private void initIfey() {
        ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

            @Override
            public void onReceiverMessage(String msg) {
                if (!Tools.isEmpty(msg)) {
                    Intent intent = KeyWordUtils.getIntentForKeyWord(
                            ActAnimalList.this, msg);
                    if (intent != null) {
                        startActivity(intent);
                        stopRecord();
                    }
                    if (intent == null) {
                        if (msg.length() < 2 && !msg.contains("再"))
                            return;
                        // Shuffling changes only which animal wins a tie: the comparison below is
                        // strict, so the first of several equally similar names is kept. If every
                        // degree is 0, text stays empty and nothing is opened.
                        Collections.shuffle(ChatFragment.animals);
                        if (msg.contains("叫") || msg.contains("什么样")) {
                            if (!ChatFragment.animals.isEmpty()) {
                                // pick the animal whose name is most similar to the spoken text
                                double son = 0;
                                String text = "";
                                for (AnimalData anim : ChatFragment.animals) {
                                    String s2 = anim.getName();
                                    double degree = Similarity.SimilarDegree(
                                            msg, s2);
                                    if (degree > son) {
                                        son = degree;
                                        text = s2;
                                    }
                                }
                                if (!text.isEmpty()) {
                                    Intent it = new Intent(ActAnimalList.this,
                                            ActAnimal.class);
                                    it.putExtra("name", text);
                                    startActivity(it);
                                    stopRecord();
                                }
                            }
                        }
                    }
                }
            }

            // This only shows the overlay when listening starts; hiding it is left to stopRecord.
            @Override
            public void onStateChanged(boolean isListener) {
                if (isListener) {
                    record_layout.setVisibility(View.VISIBLE);
                }
            }

        }, KeyWordUtils.getKeywordArr(), false);
        // Caps the level at 7 before it drives the animation, so 12 becomes 7 while values from 0
        // to 7 pass through unchanged.
        ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {

            @Override
            public void onVolumeChanged(int progress) {
                progress = progress > 7 ? 7 : progress;
                rav.updateProcess(progress);
            }
        });
    }

    /**
     * Records this class as the widget's current screen and registers again after an onPause
     * released the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();
        if (!flag) {
            ifeyBtn.registerKeyEventReceiver();
            flag = true;
        }
    }

    public static final String API = "http://api.studyapp.example:8080/data-manager/AnimalServlet";
    public static final String[] menus = {"家养馆", "森林馆", "飞鸟馆", "海洋馆",
            "草原馆", "昆虫馆", "沙漠馆", "湖泊馆"};

    /**
     * Touching the overlay anywhere stops recording, and the start button toggles on the overlay's
     * visibility, so that visibility doubles as the recording state. The column list must exist
     * before the tabs and fragments are built from it.
     */
    private void setupViews() {
        findViewById(R.id.shop_top_bar_back).setOnClickListener(clicked);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        mViewPager = (ViewPager) findViewById(com.norsario.xueban.R.id.mViewPager);
        rav = (RecordAnimView) findViewById(com.norsario.xueban.R.id.record_anim);
        ifeyBtn = new IfeyVoiceWidget(this);
        record_layout = findViewById(com.norsario.xueban.R.id.record_layout);
        start_record = findViewById(com.norsario.xueban.R.id.start_record);
        start_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (record_layout.getVisibility() == View.VISIBLE) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        record_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
        initColumnData();
        initTabColumn();
        initFragment();
        ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {

            @Override
            public void onVolumeChanged(int progress) {
                progress = progress > 7 ? 7 : progress;
                rav.updateProcess(progress);
            }
        });
    }

    private void startRecord() {
        record_layout.setVisibility(View.VISIBLE);
        ifeyBtn.start();
    }

    private void stopRecord() {
        record_layout.setVisibility(View.GONE);
        ifeyBtn.stop();
    }

    /**
     * Each NewsClassify gets its menus position as id, which is also its tab and page index.
     */
    private void initColumnData() {
        newsClassify = new ArrayList<NewsClassify>();
        for (int i = 0; i < menus.length; i++) {
            NewsClassify classify = new NewsClassify();
            classify.setId(i);
            classify.setTitle(menus[i]);
            newsClassify.add(classify);
        }
    }

    /**
     * Each tab is a fifth of the screen wide, so a 1080 px screen gives 216 px tabs. Five are
     * visible at once and the eight halls overflow into horizontal scrolling.
     */
    private void initTabColumn() {
        mRadioGroup_content.removeAllViews();
        int count = newsClassify.size();
        double bei = 5;
        mItemWidth = (int) (mScreenWidth / bei);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = 0;
            TextView localTextView = new TextView(this);
            localTextView.setTextSize(16);
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setPadding(0, 0, 0, 0);
            // The view id equals the tab index.
            localTextView.setId(i);
            localTextView.setText(newsClassify.get(i).getTitle());
            localTextView.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            if (columnSelectIndex == i) {
                localTextView.setSelected(true);
            }
            localTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The inner loop's own i is the tab position, so it doubles as the pager index
                    // of the clicked view.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(localTextView, i, params);
        }
    }

    /**
     * Each fragment receives its column index, matching the tab at the same position.
     */
    private void initFragment() {
        int count = newsClassify.size();
        for (int i = 0; i < count; i++) {
            AnimalListFragment newfragment = new AnimalListFragment(i);
            fragments.add(newfragment);
        }
        mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Only page selection matters here; it keeps the tab strip in line with swipes.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    /**
     * Scrolls the strip so the chosen tab is centred, then marks only that tab selected.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            // Offset that puts the tab's centre at the screen's centre: a tab at left 648 px and
            // 216 px wide on a 1080 px screen gives 648 + 108 − 540 = 216. Early tabs give
            // negative values.
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Only the top-bar back button is wired to this listener; it closes the screen.
     */
    View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shop_top_bar_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
