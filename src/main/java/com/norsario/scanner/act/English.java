/*
 * Shows a chapter of English pages in a swipeable pager. onCreate reads the request url from the
 * intent extra "url", plays a raw sound clip, and fetches the chapter with an HTTP GET while a
 * loading dialog is shown. The JSON reply is parsed into an EnChapter, whose pages feed the pager
 * adapter. The adapter keeps one EnPageView per position in views, recycling a page's image when
 * it leaves and reloading it when it returns. The menu button hands the loaded pages, plus id and
 * cp from the url, to the Menu screen, and the clip is stopped in onStop and released in
 * onDestroy.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norsario.scanner.model.EnChapter;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.EnPageView;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class English extends BaseActivity {

	private static final int DIALOG_LONDING = 1;

	private String url;

	private ViewPager mViewPager;

	private TextView title;

	/**
	 * Clip started by play(). stop() halts it, and release() frees it and sets the field to null,
	 * so both check for null first.
	 */
	MediaPlayer mp;

	private ArrayList<EnPage> pages;

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.study_menu:
				// id and cp come from UrlTool.getValue on the request url. Integer.parseInt throws
				// NumberFormatException if either value is null or not a number.
				int id = Integer.parseInt(UrlTool.getValue(url, "id"));
				int cp = Integer.parseInt(UrlTool.getValue(url, "cp"));
				startMenu(id, cp);
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_en_english);
		url = getIntent().getStringExtra("url");
		setupView();
		play();
		loadData();
	}

	private void play() {
		mp = MediaPlayer.create(this, R.raw.e_b_1);
		mp.start();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(com.talmetra.arena.R.id.title);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		findViewById(R.id.study_menu).setOnClickListener(clicked);
	}

	private void startMenu(int id, int cp) {
		Intent intent = new Intent();
		intent.setClass(this, Menu.class);
		intent.putExtra("id", id);
		intent.putExtra("cp", cp);
		intent.putExtra("subject", 1);
		// The list goes in as a Serializable ArrayList extra. It stays null until loadSucess has
		// stored a chapter's pages, so a tap before loading passes null.
		intent.putExtra("pages", pages);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}

	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(
				com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text))
				.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	private void loadData() {
		// The request runs asynchronously, so the dialog shown next stays up until
		// handler.onFinish or onFailure removes it.
		BaseHttp.client().get(url, handler);
		showDialog(DIALOG_LONDING, null);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 status with a non-empty body is parsed. An errorCode of 1 in the reply
			// counts as failure, and any other value counts as success.
			if (statusCode == 200 && !Tools.isEmpty(content)) {
				Gson gson = new Gson();
				EnChapter chapter = gson.fromJson(content, EnChapter.class);
				if (chapter != null && 1 != chapter.getErrorCode()) {
					loadSucess(chapter);
				} else {
					removeDialog(DIALOG_LONDING);
					Tools.showToastShort(English.this, "加载失败！");
				}
			} else {
				Tools.showToastShort(English.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(English.this, "加载失败！");
			super.onFailure(error);
		}

	};

	private void loadSucess(EnChapter chapter) {
		title.setText(chapter.getName());
		pages = chapter.getPages();
		// The adapter is attached only when pages is non-null, so getCount can call pages.size()
		// without a null check.
		if (pages != null) {
			mViewPager.setAdapter(adapter);
		} else {
			Tools.showToastShort(this, "无数据！");
		}
	}

	/**
	 * Page views cached by pager position. Entries are never removed, so a page that scrolls back
	 * reuses its earlier view.
	 */
	private HashMap<Integer, EnPageView> views = new HashMap<Integer, EnPageView>();

	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Looks the view up by position rather than casting object; both are the same instance
			// because instantiateItem returns the cached view. The page is recycled but stays in
			// views for reuse.
			View view = views.get(position);
			container.removeView(view);
			EnPageView image = (EnPageView)view;
			if (!image.isRecycled()) {
				image.recycle();
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			EnPageView view = views.get(position);
			if (view == null) {
				view = new EnPageView(English.this, pages.get(position));
				views.put(position, view);
			}
			// A page destroyed earlier was recycled in destroyItem, so its image is loaded again
			// before it is re-added to the container.
			if (view.isRecycled()) {
				view.loadImage();
			}
			container.addView(view);
			return view;
		}
	};
	public void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	public void stop() {
		if (mp != null && mp.isPlaying()) {
			mp.stop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stop();
	}

	@Override
	public void onDestroy() {
		release();
		Player.newInstance().finish();
		super.onDestroy();
	}
}
