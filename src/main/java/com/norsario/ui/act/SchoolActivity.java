/*
 * Shows one school's details fetched from the server. onCreate reads the school id from the intent
 * and posts a detail request. When the reply has code 0, the parsed data is stored in the detail
 * field and an empty message makes the handler fill the text views and build the image banner. The
 * phone and web click handlers read the same field, so they do nothing until a load has succeeded.
 */
package com.norsario.ui.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norsario.convenientbanner.ConvenientBanner;
import com.norsario.convenientbanner.ImageHolderView;
import com.norsario.convenientbanner.holder.CBViewHolderCreator;
import com.norsario.scanner.act.MyWebView;
import com.norsario.ui.data.SchoolDetail;
import com.norsario.ui.data.SchoolDetailBase;
import com.norsario.ui.fragment.Nearby;
import com.norsario.xueban.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SchoolActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleTextView;
	private TextView mAddressTextView;
	private TextView mTypeTextView;
	private TextView mIntroTextView;
	private TextView mDetailTextView;
	private TextView mWebTextView;
	private TextView mPhoneTextView;

	private ConvenientBanner mConvenientBanner;
	/**
	 * Key for the int extra holding the school id; if the extra is missing, id is 0 and that 0 is
	 * still sent to the server.
	 */
	public final static String SCHOOL_ID = "school_id";
	private int id;
	/**
	 * Stays null until a successful response; it is shared by the network callback, the handler
	 * and the click handlers.
	 */
	private SchoolDetail detail;

	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * thread's looper; the message contents are ignored and any message re-renders everything from
	 * detail.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTitleTextView.setText(detail.getName());
			mTypeTextView.setText(detail.getSubTypes());
			mIntroTextView.setText(detail.getIntro());
			mDetailTextView.setText(detail.getDetail());
			mAddressTextView.setText(detail.getAddress());
			mWebTextView.setText(detail.getSite());
			mPhoneTextView.setText(detail.getPhone());
			// Banners come as file names joined by '|', which split treats as a regex, hence the
			// escape; "a.jpg|b.jpg" becomes LOCATION_BASE + "upload/a.jpg" and LOCATION_BASE +
			// "upload/b.jpg", while an empty string still yields one URL ending in "upload/".
			String str[] = detail.getBanners().split("\\|");
			List<String> list = new ArrayList<String>();
			for (String url : str) {
				url = Nearby.LOCATION_BASE + "upload/" + url;
				list.add(url);
			}
			showPicture(list);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_school);

		mTitleTextView = (TextView) findViewById(R.id.train_tittle);
		mAddressTextView = (TextView) findViewById(R.id.address);
		mTypeTextView = (TextView) findViewById(R.id.type);
		mIntroTextView = (TextView) findViewById(R.id.intro);
		mDetailTextView = (TextView) findViewById(R.id.detail);
		mWebTextView = (TextView) findViewById(R.id.web);
		mPhoneTextView = (TextView) findViewById(R.id.phone);

		id = getIntent().getIntExtra(SCHOOL_ID, 0);
		// The banner view is looked up after this call, but the handler only touches it once the
		// queued message is processed after onCreate returns.
		loadDetail();
		mWebTextView.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		mConvenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		mPhoneTextView.setOnClickListener(this);
	}

	private void loadDetail() {
		RequestParams params = new RequestParams(Nearby.LOCATION_SCHOOL);
		params.addBodyParameter("action", "detail");
		params.addBodyParameter("id", "" + id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The response wraps a status code and the SchoolDetail payload in a
				// SchoolDetailBase.
				SchoolDetailBase info = new Gson().fromJson(result, SchoolDetailBase.class);
				// A non-zero code is dropped silently: no toast, and the views keep their layout
				// defaults.
				if (info.getCode() == 0) {
					detail = info.getData();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Only a short toast is shown on failure; detail stays null, so the phone and web
				// taps remain no-ops.
				Toast.makeText(SchoolActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void showPicture(List<String> list) {
		// Each page gets a fresh ImageHolderView, the indicator uses the focused and unfocused
		// drawables, and pages change with a cube transition, auto-turning every 5000 ms.
		mConvenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
			@Override
			public ImageHolderView createHolder() {
				return new ImageHolderView();
			}
		}, list).setPageIndicator(new int[] { R.drawable.indicator_foc, R.drawable.indicator }).setPageTransformer(ConvenientBanner.Transformer.CubeOutTransformer);

		// 开始自动翻页
		mConvenientBanner.startTurning(5000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.phone:
			if (detail != null) {
				callPhone(detail.getPhone());
			}
			break;
		case R.id.web:
			if (detail == null) {
				break;
			}
			Intent intent = new Intent(this, MyWebView.class);
			intent.putExtra("url", detail.getSite());
			startActivity(intent);
			break;
		}
	}

	/**
	 * ACTION_CALL dials straight away without showing the dialer, which Android only allows when
	 * the app holds the call permission.
	 */
	public void callPhone(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phoneNum);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before dialing; the positive button calls callPhone and then
	 * dismisses, and the negative button only dismisses.
	 */
	private void showDialog(final String phoneNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定拨打" + phoneNum + "吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				callPhone(phoneNum);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
