/*
 * Collects a phone number and password, checks that both are non-empty, and posts a login request
 * that carries the password as its HTTPTool.md5 hash. A response code of zero stores the phone and
 * hash in private preferences, broadcasts ACTION_LOGIN_SUCCESS, sets a result and closes the
 * screen. The register and forgot-password buttons both open PhoneLoginActivity, and they differ
 * only in the static forgetpwd flag each sets just before. Leaving by back sets the CANCEL result
 * instead.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.RegisteResult;
import com.norsario.xueban.R;
import com.norsario.xueban.XuebanApp;
import com.norsario.xueban.lib.utils.HTTPTool;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private EditText acountEdit;
    private EditText pwdEdit;

    public static final String ACTION_LOGIN_SUCCESS = "action_login_success";

    private static final int DIALOG_LONDING = 1;

    public static final int LOGIN_SUCCESS = 0x000D;

    public static final int LOGIN_OUT = 0x000E;

    public static final int CANCEL = 0x0022;
    private SharedPreferences mSharedPreferences;

    public static final String LOGIN_PHONE = "login_phone";
    public static final String LOGIN_PWD = "login_pwd";
    /**
     * Set true by the forgot-password button and false by the register button, each time just
     * before PhoneLoginActivity starts; being static, the value outlives this activity instance.
     */
    public static boolean forgetpwd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        findViewById(R.id.back).setOnClickListener(this);
        acountEdit = (EditText) findViewById(R.id.userEmail);
        pwdEdit = (EditText) findViewById(R.id.userPwd);
        findViewById(R.id.userSubmitLogin).setOnClickListener(this);
        findViewById(R.id.btn_registe_phone).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        // The file is named after the package and opened in private mode, and the login callback
        // writes LOGIN_PHONE and LOGIN_PWD into it.
        mSharedPreferences = LoginActivity.this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    public static final String SERVER_API = "http://api.edu-service.example:8080";
    public static final String APP = "/location";

    public static final int DIALOG_PROGRESS = 0x0001;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.userSubmitLogin:
                login();
                break;
            case R.id.btn_registe_phone:
                forgetpwd = false;
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.forget_pwd:
                forgetpwd = true;
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * The phone is checked before the password, so at most one toast appears: with both fields
     * empty, only the user_name message shows and no request is sent.
     */
    private void login() {
        final String phone = acountEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Tools.showToastLong(this, R.string.user_name);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Tools.showToastLong(this, R.string.user_pwd);
            return;
        }


        // The dialog is shown only once both checks pass; onFinished removes it whether the
        // request succeeded or failed.
        showDialog(DIALOG_PROGRESS, null);
        RequestParams params = new RequestParams(SERVER_API + APP + "/suser");
        params.addBodyParameter("action", "login");
        params.addBodyParameter("a", phone);
        params.addBodyParameter("d", "1");
        // The hash is computed once, and the same value is both sent as "p" and saved under
        // LOGIN_PWD, so the raw password is never stored.
        final String pwds = HTTPTool.md5(pwd);
        params.addBodyParameter("p", pwds);
        // only the address is logged, the body carries the credentials
        Log.d("tt", "loadBook: url=" + params.getUri());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    RegisteResult info = gson.fromJson(result, RegisteResult.class);
                    // Zero is the only success code; any other code shows the server's message and
                    // saves nothing.
                    if (info.getCode() == 0) {

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(LoginActivity.LOGIN_PHONE, phone);

                        editor.putString(LoginActivity.LOGIN_PWD, pwds);
                        XuebanApp.getInstance().onTerminate();
                        sendBroadcast(new Intent(LoginActivity.ACTION_LOGIN_SUCCESS));
                        // commit writes both values synchronously; nothing is written on a
                        // non-zero code or when parsing throws.
                        editor.commit();
                        // 13 equals LOGIN_SUCCESS (0x000D), so a caller can compare the result
                        // with that constant.
                        setResult(13);
                        LoginActivity.this.finish();
                    } else {
                        Tools.showToastLong(LoginActivity.this, info.getMessage());
                    }
                } catch (Exception e) {
                    // A malformed body makes fromJson throw, and a null parse result makes getCode
                    // throw; both end here with a failure toast.
                    Log.e(TAG, "login response parse failed", e);
                    Tools.showToastLong(LoginActivity.this, "登录失败，请重试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "login request failed", ex);
                Tools.showToastLong(LoginActivity.this, "登录失败，请检查网络！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either onSuccess or onError, so the progress dialog never outlives
                // the request.
                removeDialog(DIALOG_PROGRESS);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(CANCEL);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // CANCEL is 0x0022, which is 34; it is set before the default handling closes the
            // activity.
            setResult(CANCEL);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
