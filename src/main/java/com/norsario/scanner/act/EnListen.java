/*
 * Runs a listening drill for an English book: it reads the book id and chapter index from the
 * intent URL, fetches the book's menu and picks the entry whose menu_index equals the chapter
 * index. That entry's word list becomes question and answer items with voice paths, stored in the
 * items and title inherited from BaseListen, after which initFragment fills the inherited pager
 * with a listening page and an answer page. The answer button moves to the answer page only when
 * the pager is not in no-scroll mode. A photo button takes a camera picture, and an OK result
 * shares the file. The Player is stopped on destroy.
 */
package com.norsario.scanner.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.BaseListen;
import com.norsario.scanner.listen.ListenAnswerFragment;
import com.norsario.scanner.listen.ListenFragment;
import com.norsario.scanner.model.ArgsBookMenu;
import com.norsario.scanner.model.BookMenu;
import com.norsario.scanner.model.Word;
import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.FileTool;
import com.norsario.scanner.utils.GetPhoto;
import com.norsario.scanner.utils.MyFragmentPagerAdapter;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.scanner.utils.UrlTool;
import com.norsario.scanner.view.NoScrollViewPager;
import com.norsario.xueban.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class EnListen extends BaseListen {
	/**
	 * Only this dialog id is built here; every other id goes to BaseListen.
	 */
	private static final int DIALOG_LONDING = 1;
	private ImageView answer, photo;

	private Gson gson;
	private int id;
	/**
	 * Pager pages, appended by initFragment: index 0 the listening page, index 1 the answer page.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Chapter index from the URL's "cp" value, matched against each menu's menu_index.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zh_listen);

		setupView();

		String url = getIntent().getStringExtra("url");
		// Integer.parseInt throws NumberFormatException if the value is not a number, so both URL
		// values must be numeric.
		id = Integer.parseInt(UrlTool.getValue(url, "id"));
		index = Integer.parseInt(UrlTool.getValue(url, "cp"));
		gson = new Gson();
		loadData();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		pager = (NoScrollViewPager) findViewById(R.id.mViewPager);
		answer = (ImageView) findViewById(R.id.answer);
		photo = (ImageView) findViewById(R.id.photo);
		answer.setOnClickListener(clicked);
		photo.setOnClickListener(clicked);
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.answer:
				// Page 1 is the ListenAnswerFragment; while the pager is in no-scroll mode the
				// jump is refused and a toast is shown instead.
				if (!pager.isNoScroll()) {
					pager.setCurrentItem(1);
				} else {
					Tools.showToastShort(EnListen.this, "题目听完才能对答案哦！");
				}

				break;
			case R.id.photo:
				// The picture is saved in the app's directory under the current time in
				// milliseconds plus ".jpg".
				new GetPhoto(EnListen.this, FileTool.getDir(EnListen.this,
						"/" + getPackageName()), System.currentTimeMillis()
						+ ".jpg").getFromCamera();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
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
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View content = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog,
				null);
		((TextView) content.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText("正在加载...");
		dialog.setContentView(content);
		return dialog;
	}

	/**
	 * The book id goes to the menu service as the book_id query parameter.
	 */
	private void loadData() {
		String url = "http://api.example:8080/book-service/BookMenuServlet";
		RequestParams params = new RequestParams();
		params.put("book_id", id + "");
		BaseHttp.client().get(url, params, handler);
		System.out.println("=====log===" + url + "---" + id);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 response with a non-empty body, errorCode 0, a non-null menu list and a
			// matching menu returns early; every other path falls through to the failure toast.
			if (statusCode == 200) {
				System.out.println("===content==" + content);
				if (!Tools.isEmpty(content)) {
					ArgsBookMenu data = gson.fromJson(content,
							ArgsBookMenu.class);
					if (data != null && data.getErrorCode() == 0) {
						ArrayList<BookMenu> menus = data.getMenus();
						if (menus != null) {
							for (BookMenu bookMenu : menus) {
								System.out.println("===sss=="+index+"=="+bookMenu.getMenu_index());
								// Only the first menu with a matching index is used, and it
								// returns even with an empty word list, so then no pages are
								// built.
								if (index == bookMenu.getMenu_index()) {
									title = bookMenu.getMenu();
									if (!Tools.isEmpty(bookMenu.getWord())) {
										System.out.println("===word=="+bookMenu.getWord());
										ArrayList<Word> words = gson.fromJson(
												bookMenu.getWord(),
												new TypeToken<ArrayList<Word>>() {
												}.getType());
										if (words != null) {
											convert(words);
										}
									}
									return;
								}
							}
						}
					}
				}
			}
			Tools.showToastShort(EnListen.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		// Replaces items, using each Word's Chinese as question and English as answer; book id 12
		// and word "apple" give the voice path /iphone/tch/en_book/12/voice/apple.mp3.
		private void convert(ArrayList<Word> words) {
			items = new ArrayList<ZhBookListenItem>();
			for (Word w : words) {
				ZhBookListenItem item = new ZhBookListenItem();
				item.setQustion(w.getChinese());
				item.setAnswer(w.getEnglish());
				item.setVoice("/iphone/tch/en_book/"+id+"/voice/"+w.getEnglish()+".mp3");
				items.add(item);
			}
			initFragment();
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(EnListen.this, "加载失败3！");
			super.onFailure(error);
		}

	};

	/**
	 * Any OK result shares the file at GetPhoto.imageUri, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Tools.shareFile(EnListen.this, new File(GetPhoto.imageUri.getPath()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called from convert; the fixed page order matters because the answer button jumps to index
	 * 1.
	 */
	public void initFragment() {
		fragments.add(new ListenFragment());
		fragments.add(new ListenAnswerFragment());
		MyFragmentPagerAdapter mAdapet = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapet);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	@Override
	protected void onDestroy() {
		// Stops audio before the activity is destroyed.
		Player.newInstance().finish();
		super.onDestroy();
	}
}
