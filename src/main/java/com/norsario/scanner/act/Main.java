/*
 * A home screen with a banner gallery and three entry buttons. Two buttons start other screens by
 * intent action, and when no activity handles the action they open a web page in a browser
 * instead. The third button opens MipcaActivityCapture directly. Selecting a banner passes its
 * position to the bottom view, the lifecycle callbacks report to analytics, and onCreate also
 * starts an update check.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norsario.scanner.view.BottomView;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class Main extends Activity {
	/**
	 * One drawable per banner; getCount returns this array's length, so each added entry adds a
	 * gallery page.
	 */
	private int[] banners = { R.drawable.banner01 };
	private BottomView bottom;
	private Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		UmengUpdateAgent.update(this);
		new Fragment();
		setupView();
	}

	private void setupView() {
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// bottom is assigned later in this same setup, before any selection callback can
				// reach this line.
				bottom.update(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		bottom = (BottomView) findViewById(com.talmetra.diandu.R.id.bottom);
		bottom.init(1);
		findViewById(R.id.ilesson).setOnClickListener(clicked);
		findViewById(R.id.safe).setOnClickListener(clicked);
		findViewById(R.id.scanner).setOnClickListener(clicked);
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.safe:
				startActivityByAction("action.weikeba");
				break;
			case R.id.ilesson:
				startActivityByAction("action.main");
				break;
			case R.id.scanner:
				Intent intent = new Intent();
				intent.setClass(Main.this, MipcaActivityCapture.class);
				// With CLEAR_TOP, a capture screen already in the task is brought forward and the
				// activities above it are closed, instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private void startActivityByAction(String action) {
		// startActivity throws ActivityNotFoundException when nothing handles the action, and the
		// catch sends the user to the web page instead.
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			startActivity(intent);
		} catch (Exception e) {
			install();
			e.printStackTrace();
		}
	}

	private void install() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.tutor.example/security.html");
		intent.setData(content_url);
		startActivity(intent);
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return banners.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Creates a new ImageView on every call and ignores convertView; FIT_XY stretches the
			// drawable to fill the view.
			ImageView image = new ImageView(Main.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(banners[position]);
			return image;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
