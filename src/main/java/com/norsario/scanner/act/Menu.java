/*
 * Shows a grid of study functions for the `id` and `cp` values in its start intent, in one of two
 * sets chosen by `subject` (0 or 1). onCreate reads the extras and sends one GET request; the
 * response handler fills `datas` from tokens found in the reply and refreshes the adapter, so the
 * grid stays empty until a successful reply arrives. A tap on a cell goes to zhItemClick or
 * enItemClick. These match the cell's label text and either start another screen or build a
 * request URL from `id`, `cp` and the cell's code. A static MediaPlayer, shared by every instance,
 * plays a short sound on most subject-1 taps.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.handler.EnHandler;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.model.EnPage;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActEnSpeaker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.talmetra.video.VideoTrain;

import org.apache.http.Header;

public class Menu extends Activity {

	private GridView grid;
	private int id;

	/**
	 * Each row is {icon drawable, label string, tp code, sound}, the same layout as the rows in
	 * `datas`. Only play reads this table, and it reads only the sound column, by grid position.
	 */
	private static final int[][] zh_datas = new int[][] { { R.drawable.menu_zh_01,
			R.string.menu_zh_01, 2, R.raw.beep },
			{ R.drawable.menu_zh_02, R.string.menu_zh_02, 3, R.raw.beep },
			{ R.drawable.menu_zh_03, R.string.menu_zh_03, 6, R.raw.beep },
			{ R.drawable.menu_zh_04, R.string.menu_zh_04, 18, R.raw.beep },
			{ R.drawable.menu_zh_05, R.string.menu_zh_05, 8, R.raw.beep },
			{ R.drawable.menu_zh_06, R.string.menu_zh_06, 1, R.raw.beep },
			{ R.drawable.menu_zh_07, R.string.menu_zh_07, 17, R.raw.beep },
			{ R.drawable.menu_zh_08, R.string.menu_zh_08, 12, R.raw.beep },
			{ R.drawable.menu_zh_09, R.string.menu_zh_09, 16, R.raw.beep },
			{ R.drawable.menu_zh_10, R.string.menu_zh_10, 4, R.raw.beep },
			{ R.drawable.menu_zh_11, R.string.menu_zh_11, 5, R.raw.beep },
			{ R.drawable.menu_zh_12, R.string.menu_zh_12, 7, R.raw.beep },
			{ R.drawable.menu_zh_16, R.string.menu_zh_15, 11, R.raw.beep },
			{ R.drawable.menu_zh_15, R.string.menu_zh_16, 11, R.raw.beep },
	};
	/**
	 * The subject-1 counterpart of zh_datas, read by play in the same way.
	 */
	private static final int[][] en_datas = new int[][] { { R.drawable.menu_en_15,
			R.string.menu_en_13, 13, R.raw.beep },
			{ R.drawable.menu_en_02, R.string.menu_en_02, 1, R.raw.beep },
			{ R.drawable.menu_en_03, R.string.menu_en_03, 1, R.raw.beep },
			{ R.drawable.menu_en_04, R.string.menu_en_04, 14, R.raw.beep },
			{ R.drawable.menu_en_14, R.string.menu_en_14, 14, R.raw.beep },
			{ R.drawable.menu_en_05, R.string.menu_en_05, 3, R.raw.beep },
			{ R.drawable.menu_en_07, R.string.menu_en_07, 7, R.raw.beep },
			{ R.drawable.menu_en_08, R.string.menu_en_08, 6, R.raw.beep },
			{ R.drawable.menu_en_09, R.string.menu_en_09, 11, R.raw.beep },
			{ R.drawable.menu_en_10, R.string.menu_en_10, 2, R.raw.beep },
			{ R.drawable.menu_en_11, R.string.menu_en_11, 8, R.raw.beep },
			{ R.drawable.menu_en_12, R.string.menu_en_12, 5, R.raw.beep },
			{ R.drawable.menu_en_06, R.string.menu_en_06, 13, R.raw.beep },
			{ R.drawable.menu_en_01, R.string.menu_en_01, 4, R.raw.beep },
			{ R.drawable.menu_zh_05, R.string.menu_en_15, 13, R.raw.beep },
			{ R.drawable.menu_zh_08, R.string.menu_en_16, 13, R.raw.beep }, };
	/**
	 * Subject label sent as the `subject` query parameter; it stays null for any `subject` other
	 * than 0 or 1.
	 */
	private String sbj;
	private int subject;
	/**
	 * Last non-empty reply body with status 200; it is scanned for "extra_" tokens.
	 */
	private String result = "";
	private ArrayList<EnPage> pages;

	private static final String URL = "http://api.learning.example:8080/ilesson-data-manager/BookMenuServlet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
		// `datas` must exist before setupView attaches the adapter, because getCount reads
		// `datas.size()`.
		datas = new ArrayList<int[]>();
		setupView();
		// A missing `id` or `cp` extra becomes -1 and is still sent in the request and used in the
		// URLs.
		id = getIntent().getIntExtra("id", -1);
		cp = getIntent().getIntExtra("cp", -1);
		subject = getIntent().getIntExtra("subject", 0);
		type = getIntent().getIntExtra("type", 0);
		pages = (ArrayList<EnPage>) getIntent().getSerializableExtra("pages");

		switch (subject) {
		case 0:
			sbj = "语文";
			break;
		case 1:
			sbj = "英语";
			break;
		}

		// The grid fills only after this asynchronous request returns, so until then it shows no
		// cells.
		checkMenu();
	}

	/**
	 * Builds the query by plain concatenation, for example bid=5, subject label, mid=3. The reply
	 * goes to checkHandler.
	 */
	private void checkMenu() {

		// 请求数据
		BaseHttp.client().get(
				URL + "?bid=" + id + "&action=q&subject=" + sbj + "&mid=" + cp,
				checkHandler);

	}

	AsyncHttpResponseHandler checkHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Requires status 200 and a non-empty body. On any other reply `datas` is left
			// unchanged.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				result = content;

				// Optional cells come first, in the order of these checks, each added only if its
				// token appears anywhere in the body. Fixed cells are then appended. A reply
				// containing only "extra_2" and "extra_5" gives, in order: menu_zh_02, menu_zh_08,
				// then the four fixed cells.
				if (subject == 0) {
					if (result.contains("extra_1"))
						datas.add(new int[] { R.drawable.menu_zh_01,
								R.string.menu_zh_01, 2, R.raw.beep });
					if (result.contains("extra_2"))
						datas.add(new int[] { R.drawable.menu_zh_02,
								R.string.menu_zh_02, 3, R.raw.beep });
					if (result.contains("extra_3"))
						datas.add(new int[] { R.drawable.menu_zh_03,
								R.string.menu_zh_03, 6, R.raw.beep });
					if (result.contains("extra_4"))
						datas.add(new int[] { R.drawable.menu_zh_10,
								R.string.menu_zh_10, 4, R.raw.beep });
					if (result.contains("extra_5"))
						datas.add(new int[] { R.drawable.menu_zh_08,
								R.string.menu_zh_08, 12, R.raw.beep });
					if (result.contains("extra_6"))
						datas.add(new int[] { R.drawable.menu_zh_11,
								R.string.menu_zh_11, 5, R.raw.beep });
					if (result.contains("extra_7"))
						datas.add(new int[] { R.drawable.menu_zh_12,
								R.string.menu_zh_12, 7, R.raw.beep });
					if (result.contains("extra_8"))
						datas.add(new int[] { R.drawable.menu_zh_06,
								R.string.menu_zh_06, 1, R.raw.beep });

					datas.add(new int[] { R.drawable.menu_zh_05,
							R.string.menu_zh_05, 8, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_zh_07,
							R.string.menu_zh_07, 17, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_zh_16,
							R.string.menu_zh_15, 11, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_zh_15,
							R.string.menu_zh_16, 11, R.raw.beep });

					// Rows are appended to `datas` without clearing it first; this call makes the
					// grid redraw with them.
					adapter.notifyDataSetChanged();
				} else {
					// For the other subject, "extra_2" adds five cells and "extra_3" adds the two
					// video cells. Five fixed cells follow.
					if (result.contains("extra_1"))
						datas.add(new int[] { R.drawable.menu_en_15,
								R.string.menu_en_13, 13, R.raw.beep });

					if (result.contains("extra_2")) {
						datas.add(new int[] { R.drawable.menu_en_05,
								R.string.menu_en_05, 3, R.raw.beep });
						datas.add(new int[] { R.drawable.menu_en_07,
								R.string.menu_en_07, 7, R.raw.beep });
						datas.add(new int[] { R.drawable.menu_en_01,
								R.string.menu_en_01, 4, R.raw.beep });
						datas.add(new int[] { R.drawable.menu_en_10,
								R.string.menu_en_10, 2, R.raw.beep });
						datas.add(new int[] { R.drawable.menu_en_11,
								R.string.menu_en_11, 8, R.raw.beep });
					}

					if (result.contains("extra_3")) {
						datas.add(new int[] { R.drawable.menu_en_04,
								R.string.menu_en_04, 14, R.raw.beep });
						datas.add(new int[] { R.drawable.menu_en_14,
								R.string.menu_en_14, 14, R.raw.beep });
					}

					datas.add(new int[] { R.drawable.menu_en_02,
							R.string.menu_en_02, 1, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_en_03,
							R.string.menu_en_03, 1, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_en_08,
							R.string.menu_en_08, 6, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_zh_05,
							R.string.menu_en_15, 13, R.raw.beep });
					datas.add(new int[] { R.drawable.menu_zh_08,
							R.string.menu_en_16, 13, R.raw.beep });
					adapter.notifyDataSetChanged();
				}
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}

	};

	private int cp;
	private List<int[]> datas;

	/**
	 * Shared by the back button, which closes this screen, and the bottom button. The bottom
	 * button opens the capture screen with CLEAR_TOP, which removes any activities stacked above
	 * an existing instance of it.
	 */
	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case com.talmetra.diandu.R.id.bottom:
				Intent intent = new Intent();
				intent.setClass(Menu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The grid reads `datas` directly. getItem returns null, so click handling goes through the
	 * position.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public int getCount() {

			return datas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is given. The ViewHolder stored in the
			// tag then spares the lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Menu.this).inflate(
						R.layout.grid_item, null);
				holder.item = convertView;
				holder.icon = (ImageView) convertView
						.findViewById(com.talmetra.game.R.id.icon);
				holder.name = (TextView) convertView
						.findViewById(com.talmetra.diandu.R.id.name);
				holder.game = (TextView) convertView
						.findViewById(R.id.game);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Column 0 is the icon and column 1 the label. The `game` view gets the same
			// background in every cell.
			holder.icon.setImageResource(datas.get(position)[0]);
			holder.name.setText(datas.get(position)[1]);
			holder.game.setBackgroundResource(R.drawable.menu_space);

			return convertView;
		}
	};

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		// The new intent replaces the old one, whose reader extras the reading item passes on.
		// id, cp, subject, type and, for subject 1, pages are refreshed. The menu is not requested
		// again.
		setIntent(intent);
		id = intent.getIntExtra("id", -1);
		cp = intent.getIntExtra("cp", -1);
		subject = intent.getIntExtra("subject", 0);
		type = intent.getIntExtra("type", 0);
		switch (subject) {

		case 1:
			pages = (ArrayList<EnPage>) intent.getSerializableExtra("pages");
			break;

		default:
			break;
		}
		// Redraws the grid with the rows already in `datas`.
		adapter.notifyDataSetChanged();
	};

	private int type;

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		findViewById(com.talmetra.diandu.R.id.bottom).setOnClickListener(clicked);
		// Taps are routed by `subject`; for any other value a tap does nothing.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (subject) {
				case 0:
					zhItemClick(position);
					break;
				case 1:
					enItemClick(position);
					break;
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void zhItemClick(int position) {
		// Cells are identified by comparing their label text with known strings, so two rows with
		// the same label resolve to the same branch.
		String name = getString(datas.get(position)[1]);
		if (name.equals(getString(R.string.menu_zh_08))) {
			// Sets a flag on Chinese before the video request is handed to ScanSucess. With id=5
			// and cp=3 the URL ends in "id=5&cp=3&tp=12&k=/iphone/tch/zh_book/5/video/3.mp4".
			Chinese.canLaunch = false;
			String url = "http://d.learning.example/s/s?id=x&cp=y&tp=12&k=/iphone/tch/zh_book/";
			String tmp = url.replace("id=x", "id=" + id);
			tmp = tmp.replace("cp=y", "cp=" + cp);
			tmp += id + "/video/" + cp + ".mp4";
			new ScanSucess(this, tmp);
		} else if (name.equals(getString(R.string.menu_zh_09))) {
			// The exercise list URL is passed to VideoTrain as the "url" extra.
			String url = "http://api.learning.example:8080/IlessonManager/video/getExciseByBookidAndIndex.do?bookID="
					+ id + "&index=" + cp;

			Intent it = new Intent(this, VideoTrain.class);
			it.putExtra("url", url);
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_zh_06))) {
			// The placeholders become the numbers: id=5 and cp=3 give
			// ".../zh_book/5/read_voice/3.mp3". MusicPlayer receives it with looping on.
			String url = "http://d.learning.example/iphone/tch/zh_book/xxx/read_voice/yyy.mp3";
			String path = url.replace("xxx", id + "");
			path = path.replace("yyy", cp + "");
			Intent it = new Intent(this, MusicPlayer.class);
			it.putExtra("loop", true);
			it.putExtra("path", path);
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_zh_15))) {
			Intent it = new Intent(this, ZuoWenUI.class);
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_zh_16))) {
			Intent it = new Intent(this, PoemsActivity.class);
			startActivity(it);
		} else {
			// Other cells send their tp code. For the menu_zh_02 row (code 3), id=5 and cp=3 give
			// "s/s?id=5&cp=3&tp=3".
			String tmp = "http://d.learning.example/s/s?id=x&cp=y&tp=z";
			tmp = tmp.replace("id=x", "id=" + id);
			tmp = tmp.replace("cp=y", "cp=" + cp);
			tmp = tmp.replace("tp=z", "tp=" + datas.get(position)[2]);
			new ScanSucess(this, tmp);
		}
	}

	/**
	 * Looks up the sound in the static table by grid position, not in `datas`. Any sound still
	 * playing is released first, so only one plays at a time.
	 */
	private void play(int position) {
		int resId = 0;
		if (subject == 0)
			resId = zh_datas[position][3];
		else
			resId = en_datas[position][3];
		stopPlay();
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	/**
	 * Static, so a sound started by one instance can be stopped through stopPlay from anywhere.
	 */
	static MediaPlayer mp;

	public static void stopPlay() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	private void enItemClick(int position) {
		String name = getString(datas.get(position)[1]);
		// Every cell except the two video cells plays its sound before its action starts.
		if (!name.equals(getString(R.string.menu_en_04))
				&& !name.equals(getString(R.string.menu_en_14))) {
			play(position);
		}

		if (name.equals(getString(R.string.menu_en_03))) {
			Intent it = new Intent();
			// With a positive `type`, the reader in another application package is started by
			// explicit component. The reader extras from this screen's intent are forwarded with
			// their defaults, for example "index" becomes 1 if absent. Otherwise the local
			// PlayerReader gets `pages`.
			if (type > 0) {
				ComponentName compoName = new ComponentName("cm.nate.ilesson",
						"cm.nate.ilesson.act.PlayerReader");
				it.setComponent(compoName);
				it.putExtra("flag", 1);
				it.putExtra("end", getIntent().getIntExtra("end", -1));
				it.putExtra("first", getIntent().getIntExtra("first", 0));
				it.putExtra("count", getIntent().getIntExtra("count", 0));
				it.putExtra("index", getIntent().getIntExtra("index", 1));
				it.putExtra("path", getIntent().getStringExtra("path"));
				it.putExtra("flag_left_right",
						getIntent().getBooleanExtra("flag_left_right", false));
			} else {
				it.setClass(this, PlayerReader.class);
				it.putExtra("pages", pages);
			}
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_en_04))) {
			String url = "http://d.learning.example/s/e?id=x&cp=y&tp=14&k=/iphone/res/ev/";
			String tmp = url.replace("id=x", "id=" + id);
			tmp = tmp.replace("cp=y", "cp=" + cp);
			// The two video cells differ only in the "-A" or "-B" suffix. With id=7 and cp=2 the
			// URL ends "k=/iphone/res/ev/7/2-A.mp4".
			tmp += id + "/" + cp + "-A.mp4";
			new ScanSucess(this, tmp);
		} else if (name.equals(getString(R.string.menu_en_14))) {
			String url = "http://d.learning.example/s/e?id=x&cp=y&tp=14&k=/iphone/res/ev/";
			String tmp = url.replace("id=x", "id=" + id);
			tmp = tmp.replace("cp=y", "cp=" + cp);
			tmp += id + "/" + cp + "-B.mp4";
			new ScanSucess(this, tmp);
		} else if (name.equals(getString(R.string.menu_en_13))) {
			// Same pattern as the subject-0 voice path, but under en_book.
			String url = "http://d.learning.example/iphone/tch/en_book/xxx/read_voice/yyy.mp3";
			String path = url.replace("xxx", id + "");
			path = path.replace("yyy", cp + "");
			Intent it = new Intent(this, MusicPlayer.class);
			it.putExtra("path", path);
			it.putExtra("loop", true);
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_en_15))) {
			Intent it = new Intent(this, GrammarsActivity.class);
			startActivity(it);
		} else if (name.equals(getString(R.string.menu_en_16))) {
			Intent it = new Intent(this, ReadListActivity.class);
			startActivity(it);
		} else {
			// For example, the menu_en_08 row (code 6) with id=7 and cp=2 gives
			// "s/e?id=7&cp=2&tp=6". The menu_en_02 cell opens ActEnSpeaker with this URL, and the
			// rest go to EnHandler.
			String tmp = "http://d.learning.example/s/e?id=x&cp=y&tp=z";
			tmp = tmp.replace("id=x", "id=" + id);
			tmp = tmp.replace("cp=y", "cp=" + cp);
			tmp = tmp.replace("tp=z", "tp=" + datas.get(position)[2]);
			System.out.println(tmp);
			if (name.equals(getString(R.string.menu_en_02))) {
				Intent it = new Intent(this, ActEnSpeaker.class);
				it.putExtra("url", tmp);
				startActivity(it);
			} else {
				new EnHandler(this, tmp);
			}
		}
	}

	@Override
	protected void onResume() {
		// Analytics sessions are paired: onResume starts one and onPause ends it.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private static final int DIALOG_LONDING = 1;

	/**
	 * The `id` parameter here is the dialog id and hides the `id` field. Only DIALOG_LONDING is
	 * built here, and other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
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

	/**
	 * Builds a dialog from the progress layout with fixed loading text. It is created only when
	 * dialog id 1 is requested.
	 */
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,
				com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(
				com.talmetra.diandu.R.layout.progress_dialog, null);
		TextView text = (TextView) view
				.findViewById(com.talmetra.diandu.R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Caches the child views of one grid cell, stored as the cell's tag.
	 */
	class ViewHolder {
		View item;
		ImageView icon;
		TextView name;
		TextView game;
	}

}
