/*
 * Main hub, which only runs with a stored registration code; without one it opens RegisterActivity
 * and closes. With a code it asks the server whether the code has expired and hosts a two-page
 * ViewPager: page 0 is ChatFragment and page 1 is MainFragment, with page 1 shown first. The
 * static CHAT_STATE records whether the chat page is active. Page changes stop or restart the
 * chat's voice recording. Back asks before exiting. onActivityResult either resumes recording or
 * passes a returned photo path to the chat.
 */
package com.norsario.ui.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.fragment.ChatFragment;
import com.norsario.ui.fragment.MainFragment;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.RegisterInfo;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.service.PoetryService;
import com.norsario.xueban.shop.NewsFragmentPagerAdapter;

import java.util.ArrayList;

import org.apache.http.Header;

public class Launcher extends BaseActivity {
    public static final String REGISTER_INFO = "register_info";
    private SharedPreferences mSharedPreferences;
    private String mNumber;
    private ViewPager mViewPager;

    private PoetryService poetryService;
    /**
     * Static, so other classes can read it. It is true while page 0 is selected and false on any
     * other page.
     */
    public static boolean CHAT_STATE = true;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private ChatFragment chatFragment;
    private MainFragment mainFragment;

    /**
     * Starts at 0 and is updated only by onPageSelected; onRestart reads it to decide whether to
     * resume recording.
     */
    private int currentPos;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.launcher);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        init();
    }

    public void setIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    private void init() {
        // The preferences file is named after the package; REGISTER_INFO in it holds the
        // registration code.
        mSharedPreferences = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        // On this path the fragments are never created, so chatFragment stays null. finish() keeps
        // back from returning here.
        if (!checkRegister()) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else {
            checkOverdue();
            initFragment();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private boolean checkRegister() {
        // The default is an empty string, so a missing or cleared code both count as unregistered.
        mNumber = mSharedPreferences.getString(REGISTER_INFO, "");
        Log.d("mstLauncher", mNumber);
        return !TextUtils.isEmpty(mNumber);
    }

    // 初始化fragment
    private void initFragment() {
        chatFragment = new ChatFragment();
        mainFragment = new MainFragment();

        // The order of adding sets the page indices: 0 is chat and 1 is main, which onPageSelected
        // relies on.
        fragments.add(chatFragment);
        fragments.add(mainFragment);

        NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
        // Opens on MainFragment rather than the chat page.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDelete();
                // Returning true consumes back, so the activity closes only through the
                // confirmation dialog.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void showDelete() {
        Dialog alertDialog = new AlertDialog.Builder(this, 3).setTitle("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            mViewPager.setCurrentItem(position);
            currentPos = position;

            // Any page but 0 stops the chat's voice and clears CHAT_STATE; page 0 sets it and
            // starts recording again.
            if (position != 0) {
                chatFragment.stopVoice();
                Launcher.CHAT_STATE = false;
            } else {
                Launcher.CHAT_STATE = true;
                chatFragment.startRecord();
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity while the chat page was last selected restarts recording,
        // matching what onPageSelected does for page 0.
        if (currentPos == 0) {
            CHAT_STATE = true;
            chatFragment.startRecord();
        }
    }


    private void checkOverdue() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is sent with the registration code as query parameters; getDeviceId needs
        // the phone-state permission.
        String DEVICE_ID = tm.getDeviceId();
        BaseHttp.client().get("http://api.vendor.example:8080/ilesson-am/RegisterServlet?number=" + mNumber + "&device=" + DEVICE_ID + "&check=true", checkHandler);
    }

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
            if (statusCode == 200 && content != null && !"".equals(content)) {
                Gson gson = new Gson();
                RegisterInfo info = gson.fromJson(content, RegisterInfo.class);
                // Only error code 3, expired, is acted on; every other code leaves the user
                // registered.
                switch (info.getErrorCode()) {
                    case 3:// 过期
                        Tools.showToastShort(Launcher.this, "注册码已过期！");
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // Clearing the code makes checkRegister fail on the next launch, so the
                        // user must register again.
                        editor.putString(REGISTER_INFO, "");
                        // commit writes synchronously, so the cleared code is stored before
                        // RegisterActivity starts.
                        editor.commit();
                        startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
                        finish();
                        break;
                    default:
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

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        // Request code 10 restarts recording and its animation. For any other code, a non-null
        // result is taken as a photo return, and the result code is never checked.
        if (arg0 == 10) {
            chatFragment.startRecord();
            chatFragment.startRecordAnim();

            // 拍照返回
        } else if (arg2 != null) {
            String path = arg2.getStringExtra("photo");
            chatFragment.setPhoto(path);
            // A sound is played after the photo path is handed to the chat.
            new XuebanPlayer(getBaseContext()).playById(R.raw.paizhao02);
        }

    }

}
