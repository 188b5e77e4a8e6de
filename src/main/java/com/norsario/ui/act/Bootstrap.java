/*
 * Splash screen that shows an ad view after a delay, counts down and then opens Main. The skip
 * button opens Main at once. A background thread reads the current time from an HTTP response's
 * Date header into the static netTime. Timing is a chain of handler messages. onResume posts
 * LOGO_SHOW after 3 s. LOGO_SHOW reveals the ad and posts AD_SHOW. Each AD_SHOW ticks the counter
 * one second until it reaches zero. onPause drops both messages, so leaving the screen stops the
 * chain.
 */
package com.norsario.ui.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norsario.xueban.R;

import java.net.URL;
import java.net.URLConnection;

public class Bootstrap extends BaseActivity {

	public static long netTime;
	public static String ACTIVE_NUM;

	private static final String TAG = "Bootstrap";

	private View adView;
	private static final int LOGO_SHOW = 0;
	private static final int AD_SHOW = 1;

	private TextView textView;
	/**
	 * Countdown in seconds. With 1, the first AD_SHOW brings it to 0, shows "0s" and calls
	 * start(), so the ad is visible for about one second.
	 */
	private int time = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGO_SHOW:
				adView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(AD_SHOW, 1000);
				break;
			case AD_SHOW:
				time--;
				if (time >= 0) {
					textView.setText(time + "s");
				}
				if (time <= 0) {
					start();
					// Clears any queued tick so start() cannot run a second time.
					handler.removeMessages(AD_SHOW);
					// 跳转
					return;
				} else {
					handler.sendEmptyMessageDelayed(AD_SHOW, 1000);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bootstrap);
		adView = findViewById(R.id.ad_view);
		textView = (TextView) findViewById(com.talmetra.game.R.id.time);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNetTime();
			}
		}).start();
		findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
				// Both message types are removed so a pending logo or tick cannot open Main again
				// after skipping.
				handler.removeMessages(LOGO_SHOW);
				handler.removeMessages(AD_SHOW);
			}
		});
	}

	/**
	 * 获取当前时间
	 */
	private void getNetTime() {
		try {
			URL url = new URL("http://www.baidu.com");// 取得资源对象
			URLConnection uc = url.openConnection();// 生成连接对象
			uc.connect(); // 发出连接
			// getDate gives the Date header in milliseconds, or 0 when the header is absent. On
			// any exception netTime keeps its previous value.
			netTime = uc.getDate(); // 取得网站日期时间
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The literal 0 is LOGO_SHOW, which begins the chain.
		handler.sendEmptyMessageDelayed(0, 3000);
		super.onResume();
	}

	@Override
	public void onPause() {
		handler.removeMessages(LOGO_SHOW);
		handler.removeMessages(AD_SHOW);
		super.onPause();
	}

	private void start() {
		Intent intent = new Intent(this, Main.class);
		startActivity(intent);
		finish();
	}
}
