/*
 * Hosts the app's main tabbed screen. onCreate stores the screen size in static fields, loads the
 * animal list from a cache file or the network, and builds a ViewPager over four fragments; bottom
 * tab touches and page swipes both go through setSelection. It also shows a non-cancelable privacy
 * dialog when no login phone and no show_privacy flag are stored, fetches content version numbers
 * into static fields, starts an update check, registers a login broadcast receiver and requests
 * runtime permissions. The VIP and register-code callbacks write membership to SharedPreferences
 * and the static isMember, and onActivityResult sends child results to the pay dialog, the About
 * fragment or the main fragment's search.
 */
package com.norsario.ui.act;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.AnimalBase;
import com.norsario.ui.data.AnimalData;
import com.norsario.ui.data.VipDateBase;
import com.norsario.ui.fragment.About;
import com.norsario.ui.fragment.BVideoFragment;
import com.norsario.ui.fragment.MainFragment;
import com.norsario.ui.fragment.MessageFragment;
import com.norsario.ui.fragment.Nearby;
import com.norsario.ui.fragment.PrivacyDialogFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ShopNew;
import com.norsario.xueban.db.HistoryManager;
import com.norsario.xueban.entity.DataUpdate;
import com.norsario.xueban.entity.DataVersion;
import com.norsario.xueban.lib.model.RegisterInfo;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;
import com.norsario.xueban.update.UpdateHelper;
import com.norsario.xueban.utils.FileCache;
import com.norsario.xueban.utils.PermissionUtil;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnTouchListener so this one instance handles touches on all four bottom tab views;
 * see onTouch.
 */
public class Main extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = "Main";
    private BVideoFragment bVideoFragment = new BVideoFragment();
    MainFragment mainFragment = new MainFragment();
    private About aboutFragment = new About();
    private TextView mTxtHome;
    private TextView mTxtNew;
    private TextView mTxtMy;
    private TextView mTxtNearBy;
    private TextView mTxtLive;
    private View moduleHome;
    private View moduleNew;
    private View moduleMy;
    private View moduleNearBy;
    private View moduleLive;
    /**
     * Each row is {number, title, fragment}. Row order fixes the pager page indices 0 to 3, which
     * must match the mModules/mTVs arrays and the indices in onTouch. mainFragment and
     * aboutFragment are declared above this field, so their initializers have already run and the
     * array holds live instances, not nulls.
     */
    private Object[][] menus = {
            {0, "", mainFragment},
            {3, "", new MessageFragment()},
            {1, "", new Nearby()},
            {4, "", aboutFragment},
    };
    private SharedPreferences mSharedPreferences;
    /**
     * Filled once by initFragment from the menus column; calling initFragment again would append
     * the same fragments a second time.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private AlertDialog dialog;
    private ViewPager mViewPager;
    public HistoryManager mHistoryManager;
    private String firstTime;
    private boolean vipDate = false;
    /**
     * Keeps the tab bar in step with swipes by passing the newly selected page index to
     * setSelection.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            setSelection(arg0);
        }
    };
    public static final String BASE_URL = "http://api.learning.example:8080/ilesson-service/XuebanServlet";
    public final static int TYPE_STORY = 1;
    public final static int TYPE_SONG = 2;
    public final static int TYPE_POETRY = 3;
    public final static int TYPE_GXQIMENG = 4;
    public final static int TYPE_KNOW = 5;
    public final static int TYPE_HABIT = 6;
    public final static int TYPE_GUSHIXINSHANG = 7;
    public final static int TYPE_GXJT = 8;
    public final static int TYPE_MZGS = 9;
    public final static int TYPE_IDOMSTORY = 10;
    public final static int TYPE_CHINESE_SONG = 11;
    public final static int TYPE_ENGLISH_SONG = 12;
    public final static int TYPE_YOUNAOSHIZI = 14;
    public final static int TYPE_YOUERDANCI = 15;
    /**
     * Filled by the dataVerson handler once the update list arrives; they stay 0 until then, or
     * when the response has no matching item.
     */
    public static int COMMON_VERSON = 0;
    public static int CHENGYU_VERSON = 0;
    public static int KOUYU_VERSON = 0;
    public static final String MODEL_INDEX = "model_index";
    public static final String INDEX = "index";
    public static final String TYPE_TITLE = "type_title";
    public static final String TYPE_SERVER = "type_server";
    public static String BOOK_BROADCAST = "book_broadcast";
    public static final String QUESTIONS = "http://d.learning.example/iphone/res/XB/questions/";
    public final static String USE_TIME = "use_time";
    public static String VOICECMD = "voicecmd";
    public static String VIDEO = "video";
    public static float scale = 1.0f;
    private static final int REGIST = 55;
    private String path;
    private String dir;
    /**
     * Set to true in onDestroy and not reset in this class; being static, the value outlives this
     * activity instance.
     */
    public static boolean destroy = false;
    private String mNumber;
    /**
     * Requested together in one call at the end of onCreate with request code 0; READ_PHONE_STATE
     * is what checkOverdue's device-id lookup relies on.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS
    };

    private TextView[] mTVs;
    private View[] mModules;
    /**
     * Set in onCreate from the default display size in pixels; 0 until the first onCreate runs.
     */
    public static int WIDTH = 0;
    public static int HEIGHT = 0;
    /**
     * Process-wide flag set by checkVip and checkHandler, which also persist it under ISMEMBER.
     */
    public static boolean isMember = false;
    public static final String REGISTE_CODE = "register_info";
    public static final String ISMEMBER = "ismember";
    public static final String CHECK_VIP = "check_vip";
    private String loginPhone;
    
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks this activity as current for the voice widget; onStart repeats it so the value is
        // restored when returning from another screen.
        IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();

        setContentView(R.layout.act_main_new);
        // 获取屏幕的宽度
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WIDTH = size.x;
        HEIGHT = size.y;
        mSharedPreferences = this.getSharedPreferences(
        		getPackageName(), Context.MODE_PRIVATE);
        // Null when nothing was ever stored; the fallback to FileTool.getTimeInfo comes a few
        // lines below.
        firstTime = mSharedPreferences.getString(USE_TIME, null);
        loginPhone = mSharedPreferences.getString("login_phone", "");
        loaAnimaldData();
        // Must run before setSelection(0) further down, because setSelection calls setCurrentItem
        // on mViewPager, which is assigned here.
        setupViews();

        // The privacy check only happens when no login phone is stored. The dialog is
        // non-cancelable, so back presses and outside taps cannot dismiss it.
        if (TextUtils.isEmpty(loginPhone)) {
            if (mSharedPreferences.getBoolean("show_privacy", false)) {
                init();
            } else {
                DialogFragment fragment = new PrivacyDialogFragment();
                fragment.setCancelable(false);
                fragment.show(getFragmentManager(), "PrivacyDialogFragment");
            }
        }

        if (TextUtils.isEmpty(firstTime)) {
            firstTime = FileTool.getTimeInfo();
        }
        loadDataVerson();

        mHistoryManager = HistoryManager.getInstance();

        moduleHome = findViewById(R.id.item_home);
        moduleNew = findViewById(R.id.item_new);
        moduleMy = findViewById(R.id.item_my);
        moduleNearBy = findViewById(R.id.item_nearby);
        moduleLive = findViewById(R.id.item_live);
        mTxtHome = (TextView) findViewById(R.id.txt_home);
        mTxtNew = (TextView) findViewById(R.id.txt_new);
        mTxtMy = (TextView) findViewById(R.id.txt_my);
        mTxtNearBy = (TextView) findViewById(R.id.txt_nearby);
        mTxtLive = (TextView) findViewById(R.id.txt_live);
        // Both arrays follow page order (home, new, nearby, my), the same order as the menus rows
        // and the indices in onTouch. The live module and its text are looked up above but are not
        // part of this tab set, so they get no touch listener.
        mTVs = new TextView[] { mTxtHome, mTxtNew, mTxtNearBy, mTxtMy };
        mModules = new View[] { moduleHome, moduleNew, moduleNearBy, moduleMy };
        for (View mTV : mModules) {
            mTV.setOnTouchListener(this);
        }
        setSelection(0);
        UpdateHelper helper = new UpdateHelper(this);
        helper.checkForUpdates(false);
        // A limit of 4 with only four pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(4);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login_success");
        // Paired with unregisterReceiver in onDestroy; that call throws IllegalArgumentException
        // if the receiver is not registered.
        registerReceiver(receiver, filter);

        PermissionUtil.requestMorePermissions(this, permissions, 0);
    }

    /**
     * Posts the phone number with action "vip" through xUtils. Only code 0 with an end time later
     * than the local clock makes the user a member. In that case it persists the flag, sets the
     * static isMember and sets vipDate, which stops checkHandler's expired case from clearing
     * membership. Any other code, a parse exception (including a null data object) or a network
     * error falls through to init().
     */
    private void checkVip(String loginPhone){
        RequestParams params = new RequestParams("http://api.learning.example:8080/location/suser");
        params.addBodyParameter("action", "vip");
        params.addBodyParameter("a", loginPhone);
        Log.d(TAG, "loadBook: url="+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                try {
                    VipDateBase info = new Gson().fromJson(result, VipDateBase.class);
                    if(info.getCode() == 0){
                        // Compares against System.currentTimeMillis; for example, an end time 1000
                        // ms after the current time counts as an active VIP.
                        if(info.getData().getEnd() > System.currentTimeMillis()){
                            saveMember(true);
                            isMember = true;
                            vipDate = true;
                        }else{
                            init();
                        }
                    }else{
                        init();
                    }
                }catch (Exception e){
                    init();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                init();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Initialize the view pager and its fragments
     */
    private void setupViews() {
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        setChangelView();
    }

    /**
     * Returns true while less than five minutes have passed since firstTime. If the local clock
     * differs from Bootstrap.netTime by more than two hours (7,200,000 ms), netTime is used
     * instead. Example: firstTime 1,000,000 and time 1,200,000 give a difference of 200,000, which
     * is at most 300,000, so true; time 1,400,000 gives 400,000, so false. A time earlier than
     * firstTime gives a negative difference and also returns true.
     */
    private boolean checkTime() {
        boolean ret = false;
        long time = System.currentTimeMillis();
        if(Math.abs(Bootstrap.netTime - time)>(2*3600*1000)){
            time = Bootstrap.netTime;
        }
        if (!TextUtils.isEmpty(firstTime)) {
            // Long.valueOf throws NumberFormatException if the stored string is not numeric.
            long hours = time - Long.valueOf(firstTime);
            long limit =  5*60*1000;
            Log.d(TAG, "hours: " + hours);
            if (hours <= limit) {
                ret = true;
            }
        }
        return ret;
    }

    private void init() {
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) acts: it dismisses the pay dialog if it is
        // showing and finishes the activity. The event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is built lazily once and reused on later calls. Both buttons start activities
     * with request code REGIST, so their results reach onActivityResult's REGIST branch unless the
     * result code is 34.
     */
    private void showPayDialog() {
        if (dialog == null) {
            View view = getLayoutInflater().inflate(R.layout.practice_dialog, null);
            dialog = new AlertDialog.Builder(this).setView(view).create();
            view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Main.this, RegisterActivity.class), REGIST);
                }
            });
            view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the login phone read in onCreate; this field is not refreshed here
                    // after a later login.
                    if(TextUtils.isEmpty(loginPhone)) {
                        startActivityForResult(new Intent(Main.this, LoginActivity.class)
                                .putExtra(Main.CHECK_VIP, true), REGIST);
                    } else {
                        startActivityForResult(new Intent(Main.this, PayActivity.class)
                                .putExtra(Main.CHECK_VIP, true), REGIST);
                    }
                }
            });
        }
        dialog.show();
        // Applied after each show, so the dialog stays non-cancelable every time it is reused.
        dialog.setCancelable(false);
    }

    /**
     * Takes the stored register code, or FileTool's copy when none is stored. If a code exists it
     * starts the asynchronous server check and returns true at once, so the return value only says
     * that a code exists, not what the server answered.
     */
    private boolean checkRegisterCode() {
        Log.d(TAG, "checkRegisterCode: " + Bootstrap.ACTIVE_NUM);
        mNumber = mSharedPreferences
                .getString(REGISTE_CODE, null);
        if (TextUtils.isEmpty(mNumber)) {
            mNumber = FileTool.getCodeInfo();
        }
        boolean ret = false;
        if (!TextUtils.isEmpty(mNumber)) {
            checkOverdue();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void startBookMenu() {
        Intent intent = new Intent(Main.this, ShopNew.class);
        // Passes the second menu row's title column, an empty string, as the title extra.
        intent.putExtra(TYPE_TITLE, (String) menus[1][1]);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IfeyVoiceWidget.CURRENT_CLASS = getClass().getName();
    }

    private void setChangelView() {
        initFragment();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Column 2 of each menus row is cast to a support Fragment; the adapter pages through the
        // list in row order.
        for (int i = 0; i < menus.length; i++) {
            fragments.add((Fragment) menus[i][2]);
        }
        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapetr);
        // 设置ViewPager的滑动监听
        mViewPager.setOnPageChangeListener(pageListener);
    }

    public int currentIndex = -1;

    /**
     * index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException after
     * setCurrentItem has already run. Example: index 2 turns the home, new and my texts gray and
     * the nearby text red, marks only the nearby module as selected, and records 2 in
     * currentIndex.
     */
    public void setSelection(int index) {
        mViewPager.setCurrentItem(index);
        for (int i = 0; i < mModules.length; i++) {
            if (i != index) {
                mModules[i].setSelected(false);
                mTVs[i].setTextColor(getResources().getColor(R.color.gray_text333_color));
            }
        }
        mModules[index].setSelected(true);
        mModules[index].setPressed(true);
        mTVs[index].setTextColor(getResources().getColor(R.color.red));
        currentIndex = index;
    }

    /**
     * Asynchronous GET; any version read before the response arrives is still 0.
     */
    private void loadDataVerson() {
        BaseHttp.client().get("http://api.learning.example:8080/ilesson-service/listUpdate/listUpdate.json", dataVerson);
    }

    AsyncHttpResponseHandler dataVerson = new AsyncHttpResponseHandler() {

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
            if (statusCode == 200 && content != null) {
                try {
                    DataUpdate result = new Gson().fromJson(content, DataUpdate.class);
                    if (result.getError() == 0) {
                        List<DataVersion> list = result.getData();
                        // Any item other than "common" or "chengyu" is written to KOUYU_VERSON, so
                        // when several such items are present the last one wins.
                        for (DataVersion dataVersion : list) {
                            if (dataVersion.getItem().equals("common")) {
                                COMMON_VERSON = dataVersion.getVersion();
                            } else if (dataVersion.getItem().equals("chengyu")) {
                                CHENGYU_VERSON = dataVersion.getVersion();
                            } else {
                                KOUYU_VERSON = dataVersion.getVersion();
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Only JsonSyntaxException is caught here; the parent onSuccess is called whether or
            // not parsing worked.
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
        }
    };

    AsyncHttpResponseHandler checkHandler = new AsyncHttpResponseHandler() {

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
            // Error code 0 makes the user a member. Code 3 means the code has expired: membership
            // is cleared only when checkVip has not set vipDate, a toast says the registration
            // code has expired, the stored code is emptied, RegisterActivity opens and this screen
            // finishes. Other codes change nothing.
            if (statusCode == 200 && content != null && !"".equals(content)) {
                RegisterInfo info = new Gson().fromJson(content,
                        RegisterInfo.class);
                switch (info.getErrorCode()) {
                    case 0:
                        isMember = true;
                        saveMember(true);
                        break;

                    case 3:
                        if(!vipDate) {
                            isMember = false;
                            saveMember(false);
                        }
                        Tools.showToastShort(Main.this, "注册码已过期！");
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // Storing an empty string makes the next checkRegisterCode fall back to
                        // FileTool's copy of the code.
                        editor.putString(REGISTE_CODE, "");
                        editor.commit();
                        startActivity(new Intent(Main.this, RegisterActivity.class));
                        finish();
                        break;
                }
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
        }
    };
    AsyncHttpResponseHandler animalHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        // Failures are ignored, so animals keeps whatever it held before.
        @Override
        public void onFailure(Throwable error) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // The body is cached and parsed only when it contains the success text "加载成功". The
            // cache file uses the dir and path fields that loaAnimaldData sets before it issues
            // this request. A failed save is logged and the content is still parsed.
            if (statusCode == 200 && content != null && !"".equals(content)) {
                try {
                    if (content.contains("加载成功")) {
                        try {
                            FileCache.saveFile(dir, path, content, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        readJson(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onSuccess(statusCode, headers, content);
        }
    };
    private void saveMember(boolean isMember) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(ISMEMBER, isMember);
        // commit writes synchronously, so the flag is on disk before the callback returns.
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        destroy = true;
    }

    /**
     * Check Expiration Date
     */
    private void checkOverdue() {
        // The device id comes from TelephonyManager, which depends on the READ_PHONE_STATE
        // permission requested in onCreate. The code and device id are concatenated into the query
        // string without URL encoding.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String DEVICE_ID = tm.getDeviceId();
        BaseHttp.client().get("http://api.learning.example:8080/ilesson-am/RegisterServlet?number=" + mNumber + "&device=" + DEVICE_ID + "&check=true&channel=c5", checkHandler);
    }

    @Override
	public void onResume() {
        super.onResume();
    }

    /**
     * The cache file is named by the MD5 of the request URL inside the "json" cache directory. A
     * non-empty cached file is parsed directly, and the network is used only when there is none,
     * so a cached copy is not refreshed here.
     */
    private void loaAnimaldData() {
        String url = "http://api.learning.example:8080/ilesson-data-manager/AnimalServlet?type=all&arg=d";
        path = FileCache.md5(url);
        dir = FileCache.getCacheDir("json", this).getAbsolutePath();
        String content = "";
        String filePath = dir + File.separator + path;
        File file = new File(filePath);
        if (file.exists()) {
            content = FileCache.file2String(dir + File.separator + path);
        }
        if (TextUtils.isEmpty(content)) {
            BaseHttp.client().get(url, animalHandler);
        } else {
            readJson(content);
        }
    }

    /**
     * Static list shared across screens; readJson replaces its whole contents.
     */
    public static List<AnimalData> animals = new ArrayList<AnimalData>();

    private void readJson(String json) {
        AnimalBase base = new Gson().fromJson(json, new TypeToken<AnimalBase>() {
        }.getType());
        // The list is cleared before the new data is added, so it never mixes old and new entries.
        animals.clear();
        animals.addAll(base.getDatas());
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for the "action_login_success" broadcast registered in onCreate and refreshes
            // the About fragment's user info.
            aboutFragment.setUserInfo();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is ignored while Bootstrap.netTime is below this threshold.
        if(Bootstrap.netTime < 1596211199000L){
            return;
        }
        // The branches are checked in order, and result code 34 comes first whatever the request.
        // After that, any request started with REGIST only dismisses the dialog. Example:
        // PayActivity started with REGIST and returning result code 11 takes the REGIST branch, so
        // About.checkVip is not called for it.
        if(resultCode == 34){
            showPayDialog();

        }else if (requestCode == REGIST) {
            dialog.dismiss();
        }else if(resultCode == 11){
            aboutFragment.checkVip();
        }else if(resultCode == 14 || resultCode == 13){
            aboutFragment.setUserInfo();
        }else {
            // A "key" extra from any other result is passed to the main fragment's search.
            if (data != null) {
                String key = data.getStringExtra("key");
                mainFragment.search(key);
            }
            if(TextUtils.isEmpty(loginPhone)){
                init();
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionMask = event.getAction();
        // Tabs switch only on ACTION_UP, with indices matching page order. Returning true consumes
        // every touch event, so these views never get click callbacks.
        if (actionMask == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.item_home:
                    setSelection(0);
                    break;
                case R.id.item_new:
                    setSelection(1);
                    break;
                case R.id.item_nearby:
                    setSelection(2);
                    break;
                case R.id.item_my:
                    setSelection(3);
                    break;

            }
        }

        return true;
    }
}
