/*
 * An idiom quiz screen. It posts a request to the server, parses the returned idioms with Gson,
 * and shows each idiom on a ViewPager page whose character cells start blank. Selecting a page
 * plays the idiom's explanation audio and resets the guess counter. The voice button opens
 * ActVoice, and onActivityResult checks the returned text against the current idiom, either
 * revealing the cells or playing an error clip. The fields cy, count, datas and the views cache
 * are shared by the pager, the click listener and the result check.
 */
package com.norsario.xueban.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.act.BaseActivity;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ChengYu;
import com.norsario.xueban.entity.ChengYuResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ActChengYuTest extends BaseActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Current idiom, set from the first loaded item in loadSucess and then from the selected page
	 * in onPageSelected; the answer check and the opposite and similar voice buttons read it.
	 */
	private ChengYu cy;
	/**
	 * Wrong guesses on the current page; onActivityResult increments it and onPageSelected sets it
	 * back to 0.
	 */
	private int count;

	public static final int DIALOG_LONDING = 1;

	private ViewPager mViewPager;
	private TextView title;
	private String titleTxt;
	private View moreButton;

	private ArrayList<ChengYu> datas = new ArrayList<ChengYu>();

	private String url = "http://d.server.example/s/ChengYuServlet";
	/**
	 * Prefix joined to the voice file names from each ChengYu to form the playable path.
	 */
	private String res_dir = "http://d.server.example/iphone/res/XB/chengyu/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cy_test);
		setupView();
		loadData();
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(R.id.title);
		// The unmodified title is kept so onPageSelected can append "(n/total)" to it without the
		// counters piling up.
		titleTxt = (String) title.getText();
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	// Passphrase that reveals the answer once at least two wrong guesses were made
	private final String RIGHT = "芝麻开门";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A key longer than 4 characters that contains the passphrase is reduced to the passphrase
		// alone, so it can pass the 4-character check below. A correct answer, or the passphrase
		// once count is above 1, reveals the cells. For example, two wrong guesses take count from
		// 0 to 1 to 2 and each plays chengyu03; after that the passphrase is accepted, and a third
		// wrong guess (count 3) plays chengyu04. A key that is not 4 characters after trimming
		// plays chengyu10 and leaves count unchanged.
		if (data != null) {
			String key = data.getStringExtra("key");
			if (!Tools.isEmpty(key) && key.trim().length() > 4) {
				if (key.contains(RIGHT)) {
					key = RIGHT;
				}
			}
			if (!Tools.isEmpty(key) && key.trim().length() == 4) {
				if (cy.getContent().equals(key.trim()) || (count > 1 && RIGHT.equals(key.trim()))) {
					// The success clip is skipped when the answer came from the passphrase.
					if (!RIGHT.equals(key)) {
						play(R.raw.chengyu02);
					}
					showTextContent();
				} else {
					count++;
					if (count > 2) {
						play(R.raw.chengyu04);
					} else {
						play(R.raw.chengyu03);
					}
				}
			} else {
				play(R.raw.chengyu10);
			}
		}
	}

	/**
	 * Holds only the latest bundled clip; it is released before each new one and also in onPause.
	 */
	MediaPlayer mp;

	/**
	 * Plays a raw resource through MediaPlayer. The String overload below sends remote paths to
	 * Tools.playInThread, so the two kinds of sound take separate paths.
	 */
	private void play(int resId) {
		if (mp != null) {
			mp.release();
		}
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	// Reveals the hidden characters stored in each word cell's tag
	private void showTextContent() {
		// Looks the page up in the views cache by the current position, which instantiateItem
		// fills before a page can be shown.
		LinearLayout tmp = (LinearLayout) views.get(mViewPager.getCurrentItem()).findViewById(R.id.words_container_bear);
		for (int i = 0; i < tmp.getChildCount(); i++) {
			TextView text = (TextView) ((FrameLayout) tmp.getChildAt(i)).getChildAt(0);
			text.setText((String) text.getTag());
		}
	}

	@SuppressLint("ResourceAsColor")
	private FrameLayout makeView(String txt) {
		// Builds a 72dp square cell whose TextView has no text yet; the character is kept only in
		// the tag until showTextContent copies it into the text.
		FrameLayout view = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Tools.dip2px(this, 72), Tools.dip2px(this, 72));
		params.gravity = Gravity.CENTER;
		params.leftMargin = 5;
		params.rightMargin = 5;
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.word_alive);
		TextView text = new TextView(this);
		text.setTag(txt);
		text.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		text.setTextColor(getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(50);
		view.addView(text);
		return view;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeProgressDialog();
			break;


		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text)).setText(R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	private void loadData() {
		// The same request serves both the first load and each "more" load, and both go through
		// the shared handler.
		RequestParams params = new RequestParams();
		params.put("type", "list_content");
		BaseHttp.client().post(url, params, handler);
	}

	private void loadSucess(ArrayList<ChengYu> datas) {
		if (datas != null && !datas.isEmpty()) {
			// The old "more" button is hidden because new pages now follow it; instantiateItem
			// shows a new one on whichever page is last when it is built.
			if (moreButton != null) {
				moreButton.setVisibility(View.GONE);
			}
			// The first batch becomes the list, attaches the adapter and plays the first idiom's
			// explanation. Later batches are appended and the pager jumps to the first new item.
			// For example, with 10 loaded and 10 more arriving, current is 10, so page 11 is
			// shown.
			if (this.datas.isEmpty()) {
				this.datas = datas;
				mViewPager.setAdapter(adapter);
				mViewPager.setOnPageChangeListener(this);
				cy = datas.get(0);
				play(res_dir + cy.getAnalyze_voice());
			} else {
				int current = this.datas.size();
				this.datas.addAll(datas);
				adapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(current);
			}
		} else {
			Tools.showToastShort(this, "加载失败！");
		}
	}

	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_voice:
				Intent it = new Intent(ActChengYuTest.this, ActVoice.class);
				it.putExtra("tips", "上面的解析对应一个成语，\n你知道是什么吗？");
				startActivityForResult(it, 0);
				break;
			case R.id.cy_opposite_voice:
				play(res_dir + cy.getOpposite_voice());
				break;
			case R.id.cy_similar_voice:
				play(res_dir + cy.getSimilar_voice());
				break;
			case R.id.cy_more:
				// Once 50 idioms are loaded, the button plays chengyu08 and makes no further
				// request.
				if (datas.size() >= 50) {
					play(R.raw.chengyu08);
				} else {
					loadData();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		count = 0;
		// The title shows the 1-based position over the current total; for example, arg0 2 with 20
		// items gives "(3/20)".
		title.setText(titleTxt + "(" + (arg0 + 1) + "/" + datas.size() + ")");
		cy = datas.get(arg0);
		play(res_dir + cy.getAnalyze_voice());
	}

	/**
	 * Page views keyed by position. destroyItem removes nothing, so each page is inflated and
	 * added to the container only once and is reused afterwards.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();


	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ChengYu cy = datas.get(position);
			// Only a newly inflated view is filled and added to the container; a cached view is
			// returned as it is.
			View view = views.get(position);
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.cy_test_item, null);
				views.put(position, view);
				LinearLayout words_container = (LinearLayout) view.findViewById(R.id.words_container_bear);

				String content = cy.getContent();
				if (!Tools.isEmpty(content)) {
					// Non-breaking spaces are removed so that every remaining character gets its
					// own cell. For example, a four-character idiom gives four cells.
					content = content.trim().replaceAll("\u00a0", "");
					for (int i = 0; i < content.length(); i++) {
						words_container.addView(makeView(content.substring(i, i + 1)));
					}
				}

				TextView analyze = (TextView) view.findViewById(R.id.cy_test_analyze);
				analyze.setText(cy.getAnalyze());
				view.findViewById(R.id.btn_voice).setOnClickListener(clicked);
				// Only the page that is last at the time it is built gets the visible "more"
				// container and its listener.
				if (datas.size() - 1 == position) {
					moreButton = view.findViewById(R.id.cy_test_more_container);
					moreButton.setVisibility(View.VISIBLE);
					view.findViewById(R.id.cy_more).setOnClickListener(clicked);
				}

				// With neither opposite nor similar text the whole section is hidden; otherwise
				// each row is hidden or filled on its own.
				if (Tools.isEmpty(cy.getOpposite()) && Tools.isEmpty(cy.getSimilar())) {
					view.findViewById(R.id.oppositeSimilarContainer).setVisibility(View.GONE);
				} else {
					if (Tools.isEmpty(cy.getOpposite())) {
						view.findViewById(R.id.oppositeContainer).setVisibility(View.GONE);
					} else {
						TextView opposite = (TextView) view.findViewById(R.id.cy_opposite);
						opposite.setText(Html.fromHtml(wrap("反义词 : ", cy.getOpposite(), cy.getContent())));
						view.findViewById(R.id.cy_opposite_voice).setOnClickListener(clicked);
					}
					if (Tools.isEmpty(cy.getSimilar())) {
						view.findViewById(R.id.similarContainer).setVisibility(View.GONE);
					} else {
						TextView similar = (TextView) view.findViewById(R.id.cy_similar);
						similar.setText(Html.fromHtml(wrap("近义词 : ", cy.getSimilar(), cy.getContent())));
						view.findViewById(R.id.cy_similar_voice).setOnClickListener(clicked);
					}
				}
				container.addView(view);
			}
			return view;
		}

		// Returns HTML: src in bold italic brown, followed by content with every occurrence of cy
		// turned into italic underlined brown text.
		private String wrap(String src, String content, String cy) {

			String start_tag = "<i><b><font color=\"#663300\">";
			String end_tag = "</font></b></i>";

			// String.replace marks every literal occurrence of the idiom inside the related-words
			// text, not just the first one.
			String tmp = content.replace(cy, "<i><u><font color=\"#663300\">" + cy + "</font></u></i>");
			return start_tag + src + end_tag + tmp;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return datas.size();
		}
	};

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
		public void onSuccess(int statusCode, final Header[] headers, final String content) {
			// A non-200 status, null content, a parse failure or a nonzero error code all end in
			// the failure toast.
			if (statusCode == 200 && content != null) {
				ChengYuResponse cyr;
				try {
					cyr = new Gson().fromJson(content, ChengYuResponse.class);
				} catch (JsonParseException e) {
					cyr = null;
				}
				if (null != cyr && cyr.getErrorCode() == 0) {
					loadSucess(cyr.getDatas());
					return;
				}
			}
			Tools.showToastShort(ActChengYuTest.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ActChengYuTest.this, "加载失败！");
			super.onFailure(error);
		}
	};

	private void play(String path) {
		Tools.playInThread(path);
	}

	@Override
	public void onPause() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		StatService.onPause(this);
		// Also stops the shared Player that plays the remote audio started through play(String).
		Player.newInstance().finish();

		super.onPause();
	}

}
