/*
 * Sells a VIP purchase through WeChat Pay and reports the outcome to the caller through the
 * activity result. getPrice loads the plan into the static vip field and shows its price. Tapping
 * pay either sends the user to LoginActivity first or calls pay, which asks the server for a
 * prepaid order and hands it to the WeChat SDK. When a new intent carrying prepayId arrives,
 * payResult confirms the order with the server, retrying on network errors, and returns
 * PAY_SUCCESS or PAY_FAIL.
 */
package com.norsario.ui.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.ui.data.ErrorBase;
import com.norsario.ui.data.Order;
import com.norsario.ui.data.OrderBase;
import com.norsario.ui.data.Vip;
import com.norsario.ui.data.VipBase;
import com.norsario.xueban.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PayActivity extends Activity {

    public static final String wxkey = "YOUR_WECHAT_APP_ID";
    /**
     * Result codes set for the caller; CANCEL is set only when the check_vip extra was true.
     */
    public static final int PAY_SUCCESS = 11;
    public static final int PAY_FAIL = 12;
    public static final int CANCEL = 34;
    private static final String TAG = "PayActivity";

    private IWXAPI api;
    private String account;
    private Button payBtn;
    private String oid;
    /**
     * Static, so it is shared across instances. pay and payResult read its id and price, so
     * getPrice must have set it first.
     */
    public static Vip vip;
    /**
     * Counts failed confirmation requests in payResult.
     */
    private int index;

    private TextView priceTextView;
    private String priceText;

    private SharedPreferences sharedPreferences;

    private boolean checkVip;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);
        sharedPreferences = getSharedPreferences(getPackageName(), Context
                .MODE_PRIVATE);
        // An empty phone number means no login; the pay button then opens LoginActivity.
        account = sharedPreferences.getString("login_phone", "");
        payBtn = (Button) findViewById(R.id.pay_btn);
        checkVip = getIntent().getBooleanExtra("check_vip", false);

        priceTextView = (TextView) findViewById(R.id.price2);

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(account)) {
                    startActivityForResult(new Intent(PayActivity.this,
                            LoginActivity.class), 0);
                } else {
                    pay();
                }

            }
        });

        getPrice();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOk();
            }
        });
    }

    /**
     * Builds the order request from vip's id and the account. On code 0 it copies the server's
     * signed order fields into a PayReq for the WeChat app; any other code or a parse error ends
     * silently and sends nothing.
     */
    private void pay() {

        api = WXAPIFactory.createWXAPI(this, wxkey);
        api.registerApp(wxkey);

        final PayReq req = new PayReq();
        RequestParams params = new RequestParams("https://www.app.example:9443/pay/pay");
        params.addBodyParameter("pid", vip.getId() + "");
        params.addBodyParameter("user", account);
        Log.d(TAG, "pay: " + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    OrderBase base = new Gson().fromJson(result, new TypeToken<OrderBase>() {
                    }.getType());
                    if (base.getCode() == 0) {
                        Order order = base.getData();

                        req.appId = order.getAppid();
                        req.partnerId = order.getPartnerid();
                        req.prepayId = order.getPrepayid();
                        req.nonceStr = order.getNoncestr();
                        req.timeStamp = order.getTimestamp();
                        // Fixed package value used for WeChat app payments; the signature itself
                        // comes from the server.
                        req.packageValue = "Sign=WXPay";
                        req.sign = order.getSign();
                        req.extData = "app data";

                        api.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is taken as the login success code, and the account is reread from preferences before
        // paying.
        if (resultCode == 13) {
            account = sharedPreferences.getString("login_phone", "");
            pay();
        }
    }

    /**
     * Reached when an intent carrying prepayId is delivered to this running instance; that id
     * becomes oid and marks the purchase as placed for payOk.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        oid = intent.getStringExtra("prepayId");
        payResult();
    }


    private void setPayResult(int code) {
        setResult(code);
        finish();
    }

    /**
     * A non-empty oid counts as success. Otherwise the result is CANCEL when check_vip was
     * requested, or is left unset.
     */
    private void payOk() {
        if (!TextUtils.isEmpty(oid)) {
            setPayResult(PAY_SUCCESS);
        } else {
            if (checkVip)
                setResult(CANCEL);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (checkVip)
            setResult(CANCEL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles a single press, not auto-repeat while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            payOk();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirms the order with oid, account, price and id. Code 0 finishes with PAY_SUCCESS;
     * another code leaves the screen open.
     */
    private void payResult() {
        RequestParams params = new RequestParams("https://www.app.example:9443/pay/app");
        params.addBodyParameter("oid", oid);
        params.addBodyParameter("user", account);
        params.addBodyParameter("price", vip.getPrice() + "");
        params.addBodyParameter("pid", vip.getId() + "");
        Log.d(TAG, "payResult: " + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    ErrorBase base = new Gson().fromJson(result, new TypeToken<ErrorBase>() {
                    }.getType());
                    if (base.getCode() == 0) {
                        setPayResult(PAY_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // index is checked before it grows, so errors at index 0 through 9 retry, and the
                // eleventh error (index 10) ends with PAY_FAIL.
                if (index < 10) {
                    payResult();
                } else {
                    setPayResult(PAY_FAIL);
                }
                index++;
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
     * Asks for plan 3 on the android channel and keeps the last entry of the returned list; an
     * empty list falls back to id 10 at 198.
     */
    private void getPrice() {
        RequestParams params = new RequestParams("https://www.app.example:9443/pay/price");
        params.addBodyParameter("pid", 3 + "");
        params.addBodyParameter("channel", "android-app");
        Log.d(TAG, "payResult: " + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    VipBase base = new Gson().fromJson(result, new TypeToken<VipBase>() {
                    }.getType());
                    if (base.getCode() == 0) {
                        List<Vip> list = base.getData();
                        if (list.size() > 0) {
                            vip = list.get(list.size() - 1);
                        } else {
                            vip = new Vip();
                            vip.setId(10);
                            vip.setPrice(198);
                        }
                        // Prices are in hundredths of a yuan: 198 / 100.0 gives "1.98", which is
                        // shown on the button and the label.
                        priceText = vip.getPrice() / 100.0 + "";
                        payBtn.setText("微信支付" + priceText + "元");
                        priceTextView.setText(priceText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
