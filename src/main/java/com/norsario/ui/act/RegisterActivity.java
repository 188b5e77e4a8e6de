package com.norsario.ui.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.FileTool;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.RegisterInfo;

import java.io.IOException;

import org.apache.http.Header;

/**
 * Activates a learning card: the card number and this device go to the register server, the
 * same servlet Main and Launcher ask with check=true. errorCode 0 makes the user a member: the
 * number is kept as the register code (prefs and the app folder, where Main and Launcher read
 * it) and the screen returns 11, the result that means "member" to its callers. Any other answer
 * is shown and nothing is kept.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL = "http://api.learning.example:8080/ilesson-am/RegisterServlet";
	private static final int DIALOG_PROGRESS = 1;
	/** The key (prefs) and file name (app folder) of the register code, as Main and Launcher read it. */
	private static final String REGISTER_INFO = "register_info";
	private static final int RESULT_MEMBER = 11;
	private EditText cardEdit;
	private TextView resultText;
	private SharedPreferences mSharedPreferences;
	private String mNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.title)).setText("学习卡激活");
		cardEdit = (EditText) findViewById(R.id.card_number);
		resultText = (TextView) findViewById(R.id.result);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.confirm:
				mNumber = cardEdit.getText().toString().trim();
				if (TextUtils.isEmpty(mNumber)) {
					resultText.setText("请输入学习卡卡号");
					return;
				}
				register();
				break;
			default:
				break;
		}
	}

	private void register() {
		showDialog(DIALOG_PROGRESS);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		RequestParams params = new RequestParams();
		params.put("number", mNumber);
		params.put("device", tm.getDeviceId());
		params.put("channel", "c5");
		BaseHttp.client().get(URL, params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			RegisterInfo info = null;
			if (statusCode == 200 && !TextUtils.isEmpty(content)) {
				try {
					info = new Gson().fromJson(content, RegisterInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (info == null) {
				resultText.setText("激活失败，请稍后再试");
			} else if (info.getErrorCode() == 0) {
				saveCode();
				setResult(RESULT_MEMBER);
				finish();
			} else if (info.getErrorCode() == 3) {
				resultText.setText("学习卡已过期");
			} else {
				resultText.setText("学习卡无效，请检查卡号");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			resultText.setText("网络不佳，请稍后再试");
			super.onFailure(error);
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}
	};

	private void saveCode() {
		mSharedPreferences.edit().putString(REGISTER_INFO, mNumber)
				.putBoolean("ismember", true).commit();
		try {
			FileTool.save(Environment.getExternalStorageDirectory() + FileTool.APP_DIR, REGISTER_INFO, mNumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
