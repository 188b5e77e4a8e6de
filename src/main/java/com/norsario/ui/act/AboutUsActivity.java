/*
 * Shows the settings screen and handles its three buttons; whether someone is signed in is read
 * from the app's private preferences file, named after the package, under
 * LoginActivity.LOGIN_PHONE.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norsario.ui.fragment.About;
import com.norsario.xueban.R;
import com.talmetra.game.sudoku.utils.AndroidUtils;

/**
 * The settings page of the "me" tab: the app's version, the FAQ page, and signing out. Signing
 * out forgets the saved account and returns LoginActivity.LOGIN_OUT, on which Main refreshes
 * the account shown in About.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		((TextView) findViewById(R.id.title)).setText("设置");
		String version = AndroidUtils.getAppVersionName(this);
		if (!TextUtils.isEmpty(version)) {
			((TextView) findViewById(R.id.version_text)).setText("版本 " + version);
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.faq).setOnClickListener(this);
		View logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		// With no saved phone number there is no account to sign out of, so the sign-out row is
		// hidden.
		if (TextUtils.isEmpty(mSharedPreferences.getString(LoginActivity.LOGIN_PHONE, ""))) {
			logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.faq:
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", About.FAQ_URL);
				intent.putExtra("extra_title", "常见问题");
				startActivity(intent);
				break;
			case R.id.logout:
				// commit writes synchronously, so the number and password are already gone by the
				// time the caller reacts to the result set below.
				mSharedPreferences.edit().remove(LoginActivity.LOGIN_PHONE)
						.remove(LoginActivity.LOGIN_PWD).commit();
				// The result has to be set before finish, or the caller receives the default
				// result instead of LOGIN_OUT.
				setResult(LoginActivity.LOGIN_OUT);
				finish();
				break;
			default:
				break;
		}
	}
}
