package com.norsario.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsario.scanner.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.XuebanApp;

/**
 * First step of signing up, or of resetting the password when LoginActivity.forgetpwd is set: the
 * phone number, which VerifyActivity then sends the SMS code to. It stays open behind
 * VerifyActivity, and XuebanApp closes it once the user has logged in.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String COUNTRY_CODE = "86";
	private EditText phoneEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_login);
		((TextView) findViewById(R.id.title)).setText(LoginActivity.forgetpwd ? "找回密码" : "手机注册");
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.get_code).setOnClickListener(this);
		XuebanApp.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.get_code:
				String phone = phoneEdit.getText().toString().trim();
				if (!phone.matches("1\\d{10}")) {
					Tools.showToastLong(this, "请输入正确的手机号码!");
					return;
				}
				Intent intent = new Intent(this, VerifyActivity.class);
				intent.putExtra("phone_number", phone);
				intent.putExtra("country_code", COUNTRY_CODE);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
