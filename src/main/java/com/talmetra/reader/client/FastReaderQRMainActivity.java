/*
 * Loads one fast-reading unit by the id from the intent. It then lets the user switch between
 * reading its text and doing its exercises. onCreate sends the request, and the handler shows a
 * loading view and parses the reply with JsonParser. It keeps the first unit and opens the reading
 * tab. Until a unit has loaded, showTab returns early, so tab taps do nothing. The two fragments
 * are created once each and then only shown or hidden in the same container.
 */
package com.talmetra.reader.client;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.talmetra.arena.tools.ClassUtils;
import com.talmetra.arena.tools.ToastUtil;
import com.talmetra.reader.client.controller.ReaderController;
import com.talmetra.reader.client.fragment.QRExciseFragment;
import com.talmetra.reader.client.fragment.QRReaderFragment;
import com.talmetra.reader.client.json.JsonParser;
import com.talmetra.reader.client.module.PageModel;
import com.talmetra.reader.client.module.SpeedBookUnit;
import com.talmetra.reader.client.net.AsyncHttpResponseHandler;
import com.talmetra.reader.client.widget.LoadingView;

import org.apache.http.Header;

/**
 * The fast reader for one unit named by a scanned code (extra "id"): it loads the unit, then shows
 * its text to read (QRReaderFragment) or its exercises (QRExciseFragment), one tab at a time.
 */
public class FastReaderQRMainActivity extends FragmentActivity {
	private TextView titleText;
	/**
	 * Null until a load succeeds; showTab checks it before doing anything.
	 */
	private SpeedBookUnit mSpeedBookUnit;
	/**
	 * Created on first use, then kept alive and only hidden, so switching tabs keeps its state.
	 */
	private Fragment mReader;
	private Fragment mExcise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_reader_main);
		titleText = (TextView) findViewById(R.id.titleText);
		findViewById(R.id.readTab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		findViewById(R.id.exciseTab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});
		// An intent without "id" still sends a request, for id -1.
		ReaderController.getUnit(getIntent().getIntExtra("id", -1), mHandler);
	}

	/**
	 * Field initializers run before onCreate's body, so this handler already exists when getUnit
	 * is called.
	 */
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		// The same code opens and closes the loading view, so onFinish hides this screen's view.
		final long soleCode = ClassUtils.getSoleCode(FastReaderQRMainActivity.class);

		@Override
		public void onStart() {
			LoadingView.showLoading(FastReaderQRMainActivity.this, soleCode);
		}

		@Override
		public void onFinish() {
			LoadingView.hideLoading(soleCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Any status other than 200 is treated like an unreadable body.
			PageModel<SpeedBookUnit> page = statusCode == 200 ? JsonParser.parseBookUnits(content) : null;
			// PageModel's errorCode defaults to -1, so a reply without errorCode counts as a
			// failure, as does an empty list.
			if (page != null && page.getErrorCode() == 0 && page.getList() != null && !page.getList().isEmpty()) {
				// Only the first unit of the page is used.
				mSpeedBookUnit = page.getList().get(0);
				showTab(false);
			} else {
				ToastUtil.showShort(FastReaderQRMainActivity.this, "加载失败！");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			ToastUtil.showShort(FastReaderQRMainActivity.this, "加载失败！");
		}
	};

	/** Shows the reading tab or the exercise tab; each fragment is made once and kept. */
	private void showTab(boolean excise) {
		if (mSpeedBookUnit == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (excise) {
			if (mExcise == null) {
				mExcise = new QRExciseFragment();
				// Added only on first use; later calls just show it, so it is never added twice.
				ft.add(R.id.container, mExcise);
			}
			ft.show(mExcise);
			if (mReader != null) {
				ft.hide(mReader);
			}
		} else {
			if (mReader == null) {
				mReader = new QRReaderFragment();
				ft.add(R.id.container, mReader);
			}
			ft.show(mReader);
			if (mExcise != null) {
				ft.hide(mExcise);
			}
			// Only the reading tab sets the title; the exercise tab keeps whatever title is
			// showing.
			setTitleText(mSpeedBookUnit.getName());
		}
		// Allows the commit even after the activity's state has been saved, which a late network
		// reply can hit; the change may then not survive a restore.
		ft.commitAllowingStateLoss();
	}

	public SpeedBookUnit getmSpeedBookUnit() {
		return mSpeedBookUnit;
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}
}
