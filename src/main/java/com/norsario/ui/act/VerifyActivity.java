/*
 * Verifies a phone number by SMS code and sets a password, either for a new account or for a reset
 * when LoginActivity.forgetpwd is set. onCreate registers the SMS SDK event handler and requests a
 * code at once. The SDK callback reports results through the handleros Handler, which also drives
 * a 60-second resend countdown on the "get code" button. The code is typed into four
 * single-character boxes that move focus forward and back. Confirm checks a 4-digit code, a
 * password of at least six characters and a matching repeat, then posts the account data with the
 * MD5-hashed password. On success the phone is saved and the login screen is opened.
 */
package com.norsario.ui.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.RegisteResult;
import com.norsario.ui.data.SmsInfo;
import com.norsario.xueban.R;
import com.norsario.xueban.XuebanApp;
import com.norsario.xueban.lib.utils.HTTPTool;

import org.apache.commons.lang3.StringUtils;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 验证码
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VerifyActivity";
    private EditText mCode1, mCode2, mCode3, mCode4;
    private TextView mGetCodeTextView;
    private TextView mConfirm;
    /**
     * Holds the four boxes in order; focus movement and code assembly both follow this index
     * order.
     */
    private EditText[] mCodes;
    private String mCode;
    private String passWord;
    private String mPhone;

    private EditText   mFrom;
    private String     mCountyCode;
    private EditText passWordEdit,passWordAgainEdit;
    /**
     * Private preferences named after the package; a successful submit stores the verified phone
     * under "login_phone".
     */
    private SharedPreferences mSharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verify);

        // Must exist before verify() can succeed, because the success path writes to it.
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        init();
        // Registered before requestCode() so that the result of the first request reaches
        // smsEventHandler; onDestroy unregisters it.
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
        requestCode();
        XuebanApp.getInstance().addActivity(this);

    }

    private void init() {
        mCode1 = (EditText) findViewById(R.id.code1);
        mCode2 = (EditText) findViewById(R.id.code2);
        mCode3 = (EditText) findViewById(R.id.code3);
        mCode4 = (EditText) findViewById(R.id.code4);

        // The title switches to reset wording when the static forgetpwd flag is set; verify()
        // reads the same flag to choose the server action.
        TextView titleText=(TextView)findViewById(com.talmetra.arena.R.id.title);
        if(LoginActivity.forgetpwd){
            titleText.setText("重置密码");
        }
        passWordEdit = (EditText)findViewById(R.id.set_password);
        passWordAgainEdit = (EditText) findViewById(R.id.set_password_again);
        mFrom = (EditText) findViewById(R.id.set_from);

        mCodes = new EditText[4];
        mCodes[0] = mCode1;
        mCodes[1] = mCode2;
        mCodes[2] = mCode3;
        mCodes[3] = mCode4;

        mPhone = getIntent().getStringExtra("phone_number");
        mCountyCode = getIntent().getStringExtra("country_code");
        mGetCodeTextView = (TextView) findViewById(R.id.get_code);
        mConfirm = (TextView) findViewById(R.id.confirm);

        mGetCodeTextView.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.phone);

        textView.setText(mPhone);

        for (int i = 0; i < mCodes.length; i++) {
            final EditText editText = mCodes[i];
            final int index = i;
            // The length filter keeps each box to one character, so a single insertion fills it.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (index == mCodes.length - 1) {
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A count of 1 means one character was entered; focus then moves to the next
                    // box. The last box (index 3) keeps focus.
                    if (count == 1) {
                        Log.d(TAG, "onTextChanged: =" + s.toString() + "...index=" + index);
                        if (index < mCodes.length - 1) {
                            final EditText next = mCodes[index + 1];
                            next.requestFocus();
                        }

                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Delete in an empty box moves focus to the previous box. Returning false lets
                    // the key still reach the default handling.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (index > 0) {
                            final EditText next = mCodes[index - 1];
                            if (editText.getText().length() == 0) {
                                next.requestFocus();
                            }
                            Log.d(TAG, "onKeyback" + index);
                        }
                    }
                    return false;
                }
            });


            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The cursor is placed after any existing character, and the background
                        // marks which box is active.
                        editText.setSelection(editText.getText().length());
                        editText.setBackgroundResource(R.drawable.code_bg_click_selector);

                    } else {
                        editText.setBackgroundResource(R.drawable.code_bg_default_selector);
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(smsEventHandler);
        // Drops pending countdown ticks and result messages so they cannot touch the views after
        // destroy.
        handleros.removeCallbacksAndMessages(null);
    }

    /**
     * Joins the non-empty boxes in order. For example, "1", "", "3", "4" gives "134", which
     * confirm rejects because its length is 3, not 4.
     */
    private void checkInputCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mCodes.length; i++) {
            final EditText editText = mCodes[i];
            String code = editText.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                sb.append(code);
            }
        }
        mCode = sb.toString();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.confirm:
                checkInputCode();
                // Checks run in order (code length, password length, repeat match) and stop at the
                // first failure; only when all pass is verify() called.
                if (TextUtils.isEmpty(mCode) || mCode.length() != 4) {
                    Tools.showToastLong(this, R.string.not_null_vercode);
                } else {
                    passWord = passWordEdit.getText().toString();
                    if (TextUtils.isEmpty(passWord) || passWord.length()<6) {
                        Tools.showToastLong(this, "请输入不少于6位密码!");
                    } else {
                        String passWordAgain = passWordAgainEdit.getText().toString();
                        if(!passWord.equals(passWordAgain)){
                            Tools.showToastLong(this, "两次输入密码不一致!");
                        }else{
                            verify();
                        }
                    }
                }
                break;
            case R.id.get_code:
                requestCode();
                break;
            default:
                break;
        }
    }

    /**
     * 请求发送验证码
     */
    private void requestCode() {
        // Button stays disabled until the countdown reaches zero or a failure message re-enables
        // it.
        SMSSDK.getVerificationCode(mCountyCode, mPhone);
        mGetCodeTextView.setEnabled(false);
    }

    /**
     * Countdown seconds and tick interval in milliseconds.
     */
    private int time = 60;
    private long delayed = 1000;

    /**
     * Created with the looper of the thread that constructs the activity. SDK results are queued
     * here so their view updates run on that thread.
     */
    Handler handleros = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME:
                    // Each tick shows the remaining seconds with a suffix string, decrements and
                    // reschedules one second later. From 60 the label reaches "1…" after 59 more
                    // ticks; the next tick restores the retry text, re-enables the button and
                    // resets time to 60.
                    if (time > 0) {

                        mGetCodeTextView.setText(time + getResources().getString(R.string.get_code_again_time));
                        mGetCodeTextView.setTextColor(getResources().getColor(com.talmetra.game.R.color.grey_color));
                        time--;
                        handleros.sendEmptyMessageDelayed(TIME, delayed);

                    } else {
                        mGetCodeTextView.setText(R.string.get_code_again);
                        mGetCodeTextView.setTextColor(Color.RED);
                        mGetCodeTextView.setEnabled(true);
                        time = 60;
                    }

                    break;
                // A successful code submission goes straight to the account request.
                case TRY_SUCESS:
                    verify();
                    break;

                case TRY_FAIL:
                    // msg.obj carries the error text built in smsEventHandler.
                    String error = (String) msg.obj;
                    Tools.showToastLong(VerifyActivity.this, error);
                    mGetCodeTextView.setEnabled(true);

                    break;
            }

        }

    };

    private static final int TIME = 0;
    private static final int TRY_SUCESS = 1;
    private static final int TRY_FAIL = 2;


    EventHandler smsEventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            Log.d(TAG, "afterEvent: data=" + data);
            // Any completed or failed SDK event first closes the loading dialog.
            removeDialog(DIALOG_LONDING);
            if (result == SMSSDK.RESULT_COMPLETE) {
                // Every completed event starts the countdown message chain.
                handleros.sendEmptyMessage(TIME);
                Log.d(TAG, "afterEvent: 回调完成");
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Log.d(TAG, "afterEvent: 提交验证码成功");
                    handleros.sendEmptyMessage(TRY_SUCESS);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Log.d(TAG, "afterEvent: 获取验证码成功");
                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    //返回支持发送验证码的国家列表
                    Log.d(TAG, "afterEvent: 返回支持发送验证码的国家列表");
                }
            } else {

                // On failure the SDK data is treated as a Throwable whose message is expected to
                // be JSON holding a detail field.
                Throwable tb = (Throwable) data;
                Log.d(TAG, "afterEvent: ss=" + tb.getMessage());
                try {
                    SmsInfo info = new Gson().fromJson(tb.getMessage(), SmsInfo.class);
                    Message msg = new Message();
                    msg.what = TRY_FAIL;
                    msg.obj = info.getDetail();
                    handleros.sendMessage(msg);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Used when that message cannot be parsed or yields no info object; the raw
                    // message text is shown instead.
                    Message.obtain(handleros, TRY_FAIL, tb.getMessage()).sendToTarget();
                }

            }

        }

    };

    /**
     * Id shared by showDialog in verify() and removeDialog in the callbacks.
     */
    private static final int DIALOG_LONDING = 1;

    /**
     * Shows the loading dialog and posts phone, code and hashed password. The action is "forget"
     * or "register" depending on LoginActivity.forgetpwd.
     */
    private void verify() {
        showDialog(DIALOG_LONDING,null);
        RequestParams params = new RequestParams("http://api.tutorserver.example:8080/location/suser");
        if(LoginActivity.forgetpwd){
            params.addBodyParameter("action", "forget");
        }else{
            params.addBodyParameter("action", "register");
        }
        params.addBodyParameter("a", mPhone);
        params.addBodyParameter("d", "1");//表示手机号注册
        // Only the MD5 hash of the password is sent.
        params.addBodyParameter("p", HTTPTool.md5(passWord));
        params.addBodyParameter("c", mCode);
        params.addBodyParameter("mPhoneNumber", mPhone);
        String from=mFrom.getText().toString();
        // The referral field is sent only when non-empty.
        if (!StringUtils.isEmpty(from)) {
            params.addBodyParameter("from", from);
        }

        Log.d(TAG, "loadBook: url=" + params.getUri());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    Log.d(TAG, "onSuccess: " + result);
                    RegisteResult info = new Gson().fromJson(result, RegisteResult.class);
                    // Code 0 saves the phone, opens the login screen and finishes this one. The
                    // server message is shown as a toast whether or not the code is 0.
                    if(info.getCode()==0) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("login_phone", mPhone);
                        editor.commit();

                        startActivity(new Intent(VerifyActivity.this, LoginActivity.class));
                        VerifyActivity.this.finish();
                    }
                    Tools.showToastLong(VerifyActivity.this, info.getMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Tools.showToastLong(VerifyActivity.this, "提交失败,请检查网络!");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is closed
                // in every outcome.
                removeDialog(DIALOG_LONDING);
            }
        });


    }
}
