/*
 * Builds the account page. It sizes a status-bar spacer, reads the saved registration value, login
 * phone and password from the app's private preferences, wires eight tappable rows to one click
 * handler, and then asks the server for the membership end date. The member-centre, share and QR
 * clicks re-read the saved credentials and open LoginActivity when they are missing, so a login
 * made in another screen is seen without recreating the fragment. Sharing goes through a bottom
 * dialog that is cached per share URL.
 */
package com.norsario.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmetra.diandu.R;
import com.talmetra.game.sudoku.utils.AndroidUtils;
import com.norsario.ui.act.AboutUsActivity;
import com.norsario.ui.act.LoginActivity;
import com.norsario.ui.act.PayActivity;
import com.norsario.ui.act.QRActivity;
import com.norsario.ui.act.RegisterActivity;
import com.norsario.ui.act.WebActivity;
import com.norsario.ui.data.VipDateBase;
import com.norsario.ui.util.ShareUtil;
import com.norsario.xueban.update.UpdateHelper;
import com.norsario.xueban.utils.WxShareUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class About extends Fragment implements View.OnClickListener {
    private static final String TAG = "About";
    private TextView vipTextView;
    private TextView voiceMethodText;
    private TextView textView;
    /**
     * Value stored under register_info. It is read once in onCreateView and, when non-empty,
     * setUserInfo shows it in place of the phone.
     */
    private String account;
    /**
     * Cache of the last preference read. Several methods overwrite loginPhone and pwds from
     * preferences just before using them.
     */
    private String loginPhone;
    private String pwds;
    private SharedPreferences mSharedPreferences;
    /**
     * Built by initShareDialog and reused until the share URL changes. mShareUrl records the URL
     * this dialog was built for.
     */
    public Dialog mShareDialog;
    private String mShareUrl;

    public About() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_about, null);
        // The spacer gets the real status bar height so the page content starts below the status
        // bar.
        View statusBar = view.findViewById(com.norsario.xueban.R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = ShareUtil.getStatusBarHeight(getContext());
        statusBar.setLayoutParams(layoutParams);

        // Preferences file named after the package. The three keys read here are the same ones the
        // click handler and checkVip re-read later.
        mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        account = mSharedPreferences.getString("register_info", "");
        loginPhone = mSharedPreferences.getString("login_phone", "");
        pwds = mSharedPreferences.getString("login_pwd", "");

        // setupViews must run before checkVip so textView and vipTextView exist when the network
        // callback writes to them.
        setupViews(view);
        checkVip();
        return view;
    }

    private void setupViews(View view) {
        textView = (TextView) view.findViewById(com.norsario.xueban.R.id.account);
        vipTextView = (TextView) view.findViewById(com.norsario.xueban.R.id.vip_date);
        view.findViewById(com.norsario.xueban.R.id.icon_container).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.my_vip).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.version).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.vip_center).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.card_pay).setOnClickListener(this);
        view.findViewById(com.norsario.xueban.R.id.qr_view).setOnClickListener(this);
        TextView versionText = (TextView) view.findViewById(com.norsario.xueban.R.id.version_text);

        // When the version name comes back empty, the layout's own text stays.
        String version = AndroidUtils.getAppVersionName(getActivity());
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }
        setUserInfo();
    }

    /**
     * Chooses the account label in priority order: the registration value, then the saved phone,
     * then a login prompt. For example, with register_info empty and login_phone set, the phone is
     * shown. Only the prompt case installs a click listener, which opens LoginActivity through the
     * host activity with request code 0, and clears the VIP date.
     */
    public void setUserInfo() {
        loginPhone = mSharedPreferences.getString("login_phone", "");
        if (TextUtils.isEmpty(account)) {
            if (TextUtils.isEmpty(loginPhone)) {
                textView.setText("登录");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivityForResult(
                                new Intent(getActivity(),
                                        LoginActivity.class), 0);
                    }
                });
                vipTextView.setText("");
            } else {
                textView.setText(loginPhone);
            }
        } else {
            textView.setText(account);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.norsario.xueban.R.id.icon_container:
                // Tapping the avatar area reuses whatever click listener textView has. It opens
                // login only when setUserInfo installed the prompt listener.
                textView.performClick();
                break;
            case com.norsario.xueban.R.id.my_vip:
                // Started from the host activity with request code 0, so results arrive in the
                // activity's onActivityResult, not in this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(),
                        PayActivity.class), 0);
                break;
            case com.norsario.xueban.R.id.card_pay:
                getActivity().startActivityForResult(new Intent(getActivity(),
                        RegisterActivity.class), 0);
                break;
            case com.norsario.xueban.R.id.vip_center:
                // The member centre needs both phone and password because vipCenter sends both. If
                // either is empty, the user is sent to login instead.
                loginPhone = mSharedPreferences.getString("login_phone", "");
                pwds = mSharedPreferences.getString("login_pwd", "");
                if (TextUtils.isEmpty(loginPhone) || TextUtils.isEmpty(pwds)) {
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                } else {
                    vipCenter();
                }
                break;
            case com.norsario.xueban.R.id.setting:
                getActivity().startActivityForResult(new Intent(getActivity(),
                        AboutUsActivity.class), 0);
                break;
            case com.norsario.xueban.R.id.version:
                UpdateHelper mUpdateHelper = new UpdateHelper(getActivity());
                mUpdateHelper.checkForUpdates(true);
                break;
            // 共享教育
            case R.id.share:
                // Sharing needs only the phone, which is appended to share_base as the f value.
                // For example, phone 123 gives share_base + "123".
                loginPhone = mSharedPreferences.getString("login_phone", "");
                if (TextUtils.isEmpty(loginPhone)) {
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                } else {
                    showShareDialog(share_base + loginPhone, "共享教育", "早幼教小初高同步课程，学习方便成长从此开始!");
                }
                break;
            case com.norsario.xueban.R.id.qr_view:
                // The QR screen gets the phone as its "phone" extra. The password is checked here
                // but not passed on.
                loginPhone = mSharedPreferences.getString("login_phone", "");
                pwds = mSharedPreferences.getString("login_pwd", "");
                if (TextUtils.isEmpty(loginPhone) || TextUtils.isEmpty(pwds)) {
                    startActivity(new Intent(getActivity(),
                            LoginActivity.class));
                } else {
                    Intent it = new Intent(getActivity(), QRActivity.class);
                    it.putExtra("phone", loginPhone);
                    startActivity(it);
                }
                break;
        }
    }

    private final String ADDRESS_URL = "http://www.edu-app.example";
    private final String EMAIL_URL = "mailto:contact@edu-app.example";
    /**
     * Prefix of the share link. The R.id.share case appends the login phone to it before calling
     * showShareDialog.
     */
    private static final String share_base = "http://www.edu-app.example:8080/location/register.html?f=";
    public static final String FAQ_URL = "http://api.edu-app.example:8080/edu-service/bear-faq/qzapp.html";


    /**
     * Posts action=vip and a=<saved phone> to the user service, even when no phone is saved. Only
     * onSuccess acts: the error, cancel and finish callbacks do nothing, so the date text keeps
     * its previous value on failure.
     */
    public void checkVip() {
        loginPhone = mSharedPreferences.getString("login_phone", "");
        RequestParams params = new RequestParams("http://api.edu-app.example:8080/location/suser");
        params.addBodyParameter("action", "vip");
        params.addBodyParameter("a", loginPhone);
        android.util.Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().post(params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        android.util.Log.d(TAG, "onSuccess: " + result);
                        try {
                            VipDateBase vipDateBase = new Gson().fromJson(
                                    result, VipDateBase.class);
                            // Only code 0 updates the views. The end date is formatted as
                            // year-month-day with a trailing space that separates it from the
                            // dead_time string appended after it. A null data object or malformed
                            // JSON throws into the catch below and leaves the views untouched.
                            if (vipDateBase.getCode() == 0) {
                                DateFormat format1 = new SimpleDateFormat(
                                        "yyyy-MM-dd ");
                                String time = format1.format(vipDateBase
                                        .getData().getEnd());
                                String deadTime = time
                                        + getResources().getString(
                                        com.norsario.xueban.R.string.dead_time);
                                vipTextView.setText(deadTime);
                                // Overwrites what setUserInfo showed, so after a successful lookup
                                // the phone is displayed even when a registration value exists.
                                textView.setText(loginPhone);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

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
     * Opens the member centre in WebActivity. The RequestParams object is built only so its string
     * form can serve as the url extra; no request is sent from here. It reads the loginPhone and
     * pwds fields, which the click handler refreshes just before calling it.
     */
    public void vipCenter() {
        RequestParams params = new RequestParams(
                "http://cz.vip-center.example/public/index.php/index/user/login");
        params.addBodyParameter("type", "app");
        params.addBodyParameter("accounts", loginPhone);
        params.addBodyParameter("pwd", pwds);
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", params.toString());
        intent.putExtra("extra_title", "会员中心");
        startActivity(intent);

        // The request carries the password, so it is not logged
        android.util.Log.d("tt", "loadBook: vip center opened");
    }

    /**
     * 显示分享对话框
     *
     * @param url     要分享的链接
     * @param title   要分享的标题
     * @param content 要分享的内容
     */
    public void showShareDialog(String url, String title, String content) {
        // The dialog is rebuilt only for a new URL. A call with the same URL but a different title
        // or content reuses the old dialog and its old share text.
        if (mShareDialog == null || !TextUtils.equals(mShareUrl, url)) {
            initShareDialog(url, title, content);
        }
        mShareDialog.show();
    }

    /**
     * 初始化分享对话框
     */
    public void initShareDialog(final String url, final String title, final String content) {
        int style = com.norsario.xueban.R.style.dialog_bottom_full;
        // Builds a bottom-anchored dialog whose three targets call share with types 0, 1 and 2.
        // The listeners capture url, title and content when the dialog is built.
        mShareDialog = new Dialog(getActivity(), style);
        mShareUrl = url;
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(com.norsario.xueban.R.style.share_animation);
        View mShareView = View.inflate(getActivity(), com.norsario.xueban.R.layout.lay_share, null);
        mShareView.findViewById(com.norsario.xueban.R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(url, title, content, 0);
            }
        });
        mShareView.findViewById(com.norsario.xueban.R.id.pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(url, title, content, 1);
            }
        });
        mShareView.findViewById(com.norsario.xueban.R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(url, title, content, 2);
            }
        });
        window.setContentView(mShareView);

        // Spans the full window width, with height wrapped to the share panel.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Dismisses the dialog first when it is showing, then passes the link and the target type (0,
     * 1 or 2 from the dialog buttons) to WxShareUtils.shareWeb.
     */
    public void share(String url, String title, String content, int type) {
        // 分享逻辑
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
        WxShareUtils.shareWeb(getActivity(), url, title, content, type);
    }
}
