/*
 * Shows a searchable list of lesson videos fetched from a media server, with pickers for subject,
 * publisher, grade and volume, plus a keyword that is parsed into those same filters. onCreateView
 * wires the views, loads existing download records into url-keyed maps, then parses a default
 * keyword. Every filter change ends in loadData, which posts the filters; the response handler
 * then replaces datas and refreshes the list. Each row streams its video, plays a finished local
 * copy, or starts and tracks a download through a DownloadItemViewHolder, whose completion updates
 * the shared map so the row redraws as finished. The filter fields (grade, subject, publish,
 * up_down, keyword, index) are shared state that loadData reads when it builds each request.
 */
package com.norsario.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.ui.act.Main;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.DownloadVoiceActivity;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.lib.utils.FileTool;
import com.norsario.xueban.video.ListBack;
import com.norsario.xueban.video.PlayerActivity;
import com.norsario.xueban.video.Video;
import com.norsario.xueban.view.XueBanGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BVideoFragment extends Fragment {
	/**
	 * Records which picker last filled the shared grid (one of the TYPE_ constants); the grid's
	 * item listener switches on it to decide which filter a tapped position sets.
	 */
	private int type;
	private TextView slct_grade, slct_subject, slct_publish, slct_updown;
	private Main cx;
	private static final int TYPE_SUBJECT = 1;
	private static final int TYPE_PUBLISH = 2;
	private static final int TYPE_UPDOWN = 3;
	private static final int TYPE_GRADE = 4;
	private LinearLayout grade_container;
	private TextView grade_selected;
	private GridView grid;
	private ListView listView;
	private DownloadManager mDownloadManager;
	/**
	 * Download records keyed by full download URL (URL plus the video's relative path), the same
	 * form startDownload receives, so a row finds its download by that key.
	 */
	private Map<String, DownloadInfo> map;
	/**
	 * Stored video records keyed by their URL; a finished download deletes its matching record.
	 */
	private Map<String, BookVideoInfo> videos;
	private VideoManager videoManager = null;
	private MenuAdapter menuAdapter;
	public static final int BB_VIDEO_TYPE = 3;
	private static final String URL = "http://media.example:8080";
	public static final String GRADE_KEY = "grade_key";
	private XueBanGridView menuGrid;

	/**
	 * Zero-based index into grades of the highlighted menu cell, kept equal to grade - 1 when set
	 * from the menu or a keyword; -1 highlights nothing.
	 */
	private int mGradeKey; // 缓存年级

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.cx = (Main) getActivity();
		View view = inflater.inflate(com.norsario.xueban.R.layout.fm_bbvideo, null);
		setupViews(view);
		// query must run before rows are drawn because getView reads map; the default keyword then
		// sets the filters and triggers the first request.
		query();
		onReceivedKeyword("人教版语文一年级上册");
		return view;
	}

	/**
	 * Snapshots the download manager's records and the stored video records into the two url-keyed
	 * maps; each call builds new maps rather than merging into the old ones.
	 */
	private void query() {
		mDownloadManager = DownloadManager.getInstance();
		List<DownloadInfo> downloadInfos = mDownloadManager.getInfos();
		map = new HashMap<String, DownloadInfo>();
		videos = new HashMap<String, BookVideoInfo>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			map.put(downloadInfo.getUrl(), downloadInfo);
		}
		videoManager = VideoManager.getInstance();
		List<BookVideoInfo> list = videoManager.getInfos();

		for (BookVideoInfo bookVideoInfo : list) {
			videos.put(bookVideoInfo.getUrl(), bookVideoInfo);
		}
	}

	private void setupViews(View view) {
		listView = (ListView) view.findViewById(com.norsario.xueban.R.id.data);
		listView.setAdapter(adapter);
		view.findViewById(com.norsario.xueban.R.id.btn_record).setOnClickListener(clicked);
		slct_subject = (TextView) view.findViewById(R.id.subject);
		slct_publish = (TextView) view.findViewById(com.norsario.xueban.R.id.publish);
		slct_grade = (TextView) view.findViewById(R.id.grade);
		slct_updown = (TextView) view.findViewById(com.norsario.xueban.R.id.tv_updown);

		slct_subject.setText("语文");
		slct_grade.setText("一年级");

		slct_subject.setOnClickListener(clicked);
		slct_publish.setOnClickListener(clicked);
		slct_grade.setOnClickListener(clicked);
		slct_updown.setOnClickListener(clicked);
		menuGrid = (XueBanGridView) view.findViewById(com.norsario.xueban.R.id.menu_grade);
		menuAdapter = new MenuAdapter(grades);
		menuGrid.setAdapter(menuAdapter);
		grid = (GridView) view.findViewById(com.norsario.xueban.R.id.grid);
		// Any touch on the list closes an open picker grid; returning false leaves the touch to
		// the list, so it still scrolls and clicks.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				grid.setVisibility(View.GONE);
				return false;
			}
		});
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Every picker grid starts with a "不限" cell at position 0 (see GridAdapter), so
				// position 0 clears the filter and position n maps to array entry n - 1; each
				// choice also clears the free keyword before reloading.
				switch (type) {
				case TYPE_SUBJECT: {
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						subject = "";
						slct_subject.setText("科目");
					} else {
						subject = subjects[pos - 1];
						slct_subject.setText(subject);
					}
					loadData();
					break;
				}
				case TYPE_PUBLISH: {
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						publish = "";
						slct_publish.setText("出版社");
					} else {
						// An entry written as name|short name is cut to the part before |, e.g.
						// "人民教育出版社|人教版" sends "人民教育出版社".
						publish = publishes[pos - 1];
						if (publish.contains("|")) {
							String[] children = publish.split("\\|");
							publish = children[0];
						}
						slct_publish.setText(publish);
					}
					loadData();
					break;
				}
				case TYPE_GRADE: {
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						grade = 0;
						slct_grade.setText("年级");
					} else {
						// The grid position equals the grade number, since grades has no gap:
						// position 3 is 三年级 and sends grade 3.
						grade = pos;
						slct_grade.setText(grades[pos - 1]);
					}
					loadData();
					break;
				}
				case TYPE_UPDOWN: {
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						up_down = -1;
						slct_updown.setText("不限");
					} else {
						// Position 1 (上) gives 0 and position 2 (下) gives 1, matching how rows
						// decode up_down.
						up_down = pos - 1;
						slct_updown.setText(pos == 1 ? "上册" : "下册");
					}
					loadData();
					break;
				}

				}
			}

		});
		// A transparent selector, so pressed cells show no highlight.
		grid.setSelector(new ColorDrawable(0));
	}

	public void onReceivedKeyword(String key) {
		Log.d("hhh", "key=" + key);
		grade = -1;
		mGradeKey = -1;
		// Redraws the menu so its highlight clears now that mGradeKey is -1.
		menuAdapter.notifyDataSetChanged();
		subject = "";
		publish = "";
		up_down = -1;// 上下册
		keyword = "";
		index = -1;// 第几课之类的

		slct_subject.setText("不限");
		slct_grade.setText("不限");
		slct_publish.setText("不限");
		slct_updown.setText("不限");

		// Each step removes the text it matched and sets its field and label, and the leftover
		// becomes keyword. For "人教版语文一年级上册": the alias 人教版 sets publish to 人民教育出版社, leaving
		// "语文一年级上册". 语文 is taken as the subject. 一年级 gives grade 1 and mGradeKey 0. 上册 sets
		// up_down to 0, so keyword ends empty.
		key = changPublishByKeyword(key);
		key = changSubjecteByKeyword(key);
		key = changGradeByKeyword(key);
		key = changIndexByKeyword(key);
		key = changUpOrDownByKeyword(key);
		keyword = key;

		loadData();

	}

	private OnClickListener clicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// While the grid is open, any of these clicks, including the record button, only
			// closes it; a click while the grid is hidden opens a picker or starts an action.
			if (grid.getVisibility() == View.VISIBLE) {
				grid.setVisibility(View.GONE);
			} else {
				grid.setVisibility(View.VISIBLE);
				switch (v.getId()) {
				case R.id.subject:
					type = TYPE_SUBJECT;
					grid.setNumColumns(3);
					grid.setAdapter(new GridAdapter(subjects));
					break;
				case com.norsario.xueban.R.id.publish:
					type = TYPE_PUBLISH;
					grid.setNumColumns(2);
					grid.setAdapter(new GridAdapter(publishes));
					grid.setVisibility(View.VISIBLE);
					break;
				case R.id.grade:
					type = TYPE_GRADE;
					grid.setNumColumns(3);
					grid.setAdapter(new GridAdapter(grades));
					grid.setVisibility(View.VISIBLE);
					break;
				case com.norsario.xueban.R.id.tv_updown:
					type = TYPE_UPDOWN;
					grid.setNumColumns(3);
					// The volume picker shows two cells after "不限", so its positions run from 0 to
					// 2.
					grid.setAdapter(new GridAdapter(new String[] { "上", "下" }));
					grid.setVisibility(View.VISIBLE);
					break;
				case com.norsario.xueban.R.id.btn_record:
					Intent it = new Intent(cx, ActVoice.class);
					it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
					// Started through the host activity, so the result is delivered to that
					// activity's onActivityResult, not to this fragment.
					cx.startActivityForResult(it, 0);
					grid.setVisibility(View.GONE);
					break;
				case com.norsario.xueban.R.id.download_center:
					startActivity(new Intent(cx, DownloadVoiceActivity.class));
					grid.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	private int index = -1;

	/**
	 * Removes the first text matching the lesson pattern from the key; the match is kept only in a
	 * local variable, so the index field is not changed.
	 */
	private String changIndexByKeyword(String key) {
		Pattern pattern = Pattern
				.compile("第.{1,2}(课|节|讲|章|单元)s");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String index = matcher.group(0);
			key = key.replace(index, "");
		}
		return key;
	}

	private String[] subjects = { "语文", "英语", "数学", "政治", "化学", "地理", "生物",
			"物理", "历史", "思想品德", "科学" };
	private String subject = "语文";

	/**
	 * Takes the first subject name found, sets the field and label, and removes every occurrence
	 * of that name from the key.
	 */
	private String changSubjecteByKeyword(String key) {
		Pattern pattern = Pattern
				.compile("(语文|英语|数学|政治|化学|地理|生物|物理|历史|思想品德|科学)");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String subject = matcher.group(0);
			key = key.replace(subject, "");
			this.subject = subject;
			slct_subject.setText(subject);
		}
		return key;
	}

	// 全称|简称
	private String[] publishes = { "小学奥数", "上海教育出版社", "上海科学技术出版社",
			"人民教育出版社|人教版", "北京师范大学出版社|北师大", "山东科学技术出版社", "山东教育出版社",
			"广东教育出版社", "教育科学出版社", "湖南教育出版社", "河北教育出版社", "江苏科学技术出版社",
			"江苏教育出版社|苏教版", "译林出版社", "青岛出版社", "仁爱英语", "外语教学与研究出版社|外研社",
			"语文出版社", "北京出版社", "福建出版社", "陕西旅游出版社", "少儿出版社",
			"西南师范大学出版社|西师大", "新世纪出版社", "重庆出版社", "华东师范大学出版社",
			"浙江教育出版社|浙教版" };
	private String publish = "";

	/**
	 * Scans publishes in array order and stops at the first entry any of whose names occurs in the
	 * key. For a name|short entry, either name matches, but publish and the label get the part
	 * before |. A null or empty key is returned unchanged.
	 */
	private String changPublishByKeyword(String key) {
		if (key != null && !"".equals(key)) {

			for (int i = 0; i < publishes.length; i++) {
				if (publishes[i].contains("|")) {
					String[] children = publishes[i].split("\\|");
					for (int j = 0; j < children.length; j++) {
						if (key.contains(children[j])) {
							String publish = children[0];
							key = key.replace(children[j], "");
							this.publish = publish;
							slct_publish.setText(publish);
							return key;
						}
					}

				} else {
					if (key.contains(publishes[i])) {
						String publish = publishes[i];
						key = key.replace(publish, "");
						this.publish = publish;
						slct_publish.setText(publish);
						return key;
					}
				}
			}
		}
		return key;
	}

	private String[] grades = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"七年级", "八年级", "九年级", "高一", "高二", "高三" };
	private int grade = 3;

	/**
	 * ".年级" captures one character before 年级, which is looked up in tmp: Chinese numerals at 0-8
	 * give i + 1, digits at 9-17 give i - 8. For example, "4年级" hits i = 12, giving grade 4 and
	 * mGradeKey 3. Only one tmp entry can match that single character, and 高一 to 高三 never match.
	 */
	private String changGradeByKeyword(String key) {
		Pattern pattern = Pattern.compile("(.年级)");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String grade = matcher.group(0);
			key = key.replace(grade, "");
			String tmp[] = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "1",
					"2", "3", "4", "5", "6", "7", "8", "9" };
			for (int i = 0; i < tmp.length; i++) {
				if (grade.contains(tmp[i])) {
					this.grade = i > 8 ? i - 8 : i + 1;
					mGradeKey = this.grade - 1;
					menuAdapter.notifyDataSetChanged();
					slct_grade.setText(grade);
				}
			}
		}
		return key;
	}

	private int up_down = -1;// 上下册

	private String changUpOrDownByKeyword(String key) {
		Pattern pattern = Pattern.compile("([上下]册)");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String up_down = matcher.group(0);
			key = key.replace(up_down, "");
			// 上册 gives 0 and 下册 gives 1.
			this.up_down = up_down.contains("上") ? 0 : 1;
			slct_updown.setText(up_down);
		}
		return key;
	}

	private String keyword = "";

	/**
	 * The server gets the grade as chosen, as BVideoActivity sends it, so 三年级 (3) sends "3". The
	 * high-school grades 10 to 12 clear up_down.
	 */
	private void loadData() {
		if (grade >= 10) {
			up_down = -1;
		}
		// Every value is sent as a string; unset text filters go as empty strings and unset
		// numbers as their 0 or -1 values.
		RequestParams params = new RequestParams();
		params.put("grd", "" + grade);
		params.put("sbj", subject);
		params.put("pb", publish);
		params.put("cp", "" + index);
		params.put("ud", "" + up_down);
		params.put("key", keyword);
		// The post runs asynchronously; the result reaches handler, which replaces the list.
		BaseHttp.client().post(URL + "/bang/VideoServlet", params, handler);
		Log.d("hhh", params.toString());
	}

	/**
	 * Drives the grade menu over grades, highlighting the cell whose index equals mGradeKey.
	 */
	private class MenuAdapter extends BaseAdapter {
		private String[] data;
		private int pos = -1;
		private boolean init = true;

		private MenuAdapter(String[] data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int i) {
			return data[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			final String item = data[i];

			ViewHolder1 holder;
			if (view == null) {
				view = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
								com.norsario.xueban.R.layout.book_menu_item, null);
				holder = new ViewHolder1(view, item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder1) view.getTag();
			}
			holder.name.setText(item);
			// Both states are set explicitly, so a recycled cell never keeps an old highlight.
			if (i != mGradeKey) {
				holder.name.setBackgroundResource(com.norsario.xueban.R.drawable.item_normal);
				holder.name.setTextColor(Color.BLACK);
			} else {
				holder.name.setBackgroundResource(com.norsario.xueban.R.drawable.item_click);
				holder.name.setTextColor(getResources().getColor(
						com.norsario.xueban.R.color.theme_color));
			}
			final TextView name = holder.name;
			holder.name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the highlighted cell does nothing. Another cell sets grade to its
					// index + 1 (cell 0 is 一年级, grade 1), reloads, and redraws to move the
					// highlight; other filters and the keyword are kept.
					if (i != mGradeKey) {
						mGradeKey = i;
						grade = i + 1;
						loadData();
						notifyDataSetChanged();
					}
				}
			});

			return view;
		}
	}

	class ViewHolder1 {
		private String grade;
		@ViewInject(com.norsario.xueban.R.id.book_menu)
		TextView name;

		public ViewHolder1(View view, String grade) {
			this.grade = grade;
			x.view().inject(this, view);
		}

	}

	/**
	 * Builds picker cells with a leading "不限" cell, hence a count of length + 1 and the position -
	 * 1 lookup; name|short entries show only the part before |. Each cell is inflated fresh rather
	 * than recycled.
	 */
	class GridAdapter extends BaseAdapter {
		String[] items;

		public GridAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			cx.getLayoutInflater();
			TextView text = (TextView) LayoutInflater.from(cx).inflate(
					com.norsario.xueban.R.layout.video_menu_item, null)
					.findViewById(com.norsario.xueban.R.id.tv);
			if (position == 0) {
				text.setText("不限");
			} else {
				String txt = items[position - 1];
				if (txt.contains("|")) {
					txt = txt.substring(0, txt.indexOf("|"));
				}
				text.setText(txt);
			}
			return text;
		}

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
			return items.length + 1;
		}
	}

	/**
	 * Holds the results shown by adapter; each successful response replaces it as a whole.
	 */
	private ArrayList<Video> datas = new ArrayList<Video>();

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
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
			Log.d("onSuccess", String.valueOf(content));
			if (statusCode == HttpStatus.SC_OK && content != null) {
				Gson gson = new Gson();
				ListBack<Video> back = gson.fromJson(content,
						new TypeToken<ListBack<Video>>() {
						}.getType());
				if (back != null && back.getErrorCode() == 0) {
					List<Video> datas = back.getDatas();
					if (datas != null) {
						BVideoFragment.this.datas = (ArrayList<Video>) datas;
						adapter.notifyDataSetChanged();
						if (datas.isEmpty()) {
							Toast.makeText(cx, "未查询到当前条件的数据！",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
	};

	/**
	 * Shows one row per entry in datas; a row's buttons depend on whether map holds a download for
	 * the video's full URL.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = cx.getLayoutInflater().inflate(
						com.norsario.xueban.R.layout.bb_video_item, null);
				holder.index = (TextView) convertView.findViewById(R.id.index);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.up_down = (TextView) convertView
						.findViewById(com.norsario.xueban.R.id.up_down);
				holder.publish = (TextView) convertView
						.findViewById(com.norsario.xueban.R.id.publish);
				holder.down = (TextView) convertView.findViewById(com.norsario.xueban.R.id.down);
				holder.play = (TextView) convertView.findViewById(com.norsario.xueban.R.id.play);
				holder.space = (TextView) convertView.findViewById(com.norsario.xueban.R.id.space);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Video v = datas.get(position);
			// Row numbers are 1-based.
			holder.index.setText("" + (position + 1));
			holder.name.setText(v.getSname());
			// up_down 0 and 1 name the volume; any other value shows 全册.
			String ud = "全册";
			if (v.getUp_down() == 0) {
				ud = "上册";
			} else if (v.getUp_down() == 1) {
				ud = "下册";
			}
			holder.up_down.setText(ud);
			holder.publish.setText(getDescription(v.getName(), v.getSname()));
			// Uses the same key form that startDownload receives below, so a download started from
			// this row is found on redraw.
			final DownloadInfo downloadInfo = map.get(URL + v.getUrl());
			if (downloadInfo == null) {
				holder.play.setVisibility(View.VISIBLE);
				holder.down.setVisibility(View.VISIBLE);
				holder.space.setVisibility(View.VISIBLE);

				final DownloadItemViewHolder downloadview = new DownloadItemViewHolder(
						convertView, downloadInfo);
				holder.down.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String dir = FileTool.getRootDir("/ilesson_shareeducation");
						String path = FileTool.getDir(dir + "/邦邦视频/");
						String savePath = path + v.getUrl();
						// The save path is the server-given relative URL appended to the local
						// folder, and the download starts only if that path resolves inside the
						// folder.
						if (!isInsideDir(path, savePath)) {
							return;
						}
						try {
							mDownloadManager.startDownload(URL + v.getUrl(),
									"http://files.example/service",
									savePath, v.getName(), true, true,
									downloadview, 3, 1);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				holder.play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						playOnline(v);
					}
				});
			} else {
				// A finished download hides the download button and plays the local file. An
				// unfinished one is bound to this row so its progress shows here, and resumed
				// unless it was stopped or failed.
				if (downloadInfo.getState() == DownloadState.FINISHED) {
					holder.down.setVisibility(View.GONE);
					holder.space.setVisibility(View.GONE);
					holder.play.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							playLocal(downloadInfo);

						}
					});
				} else {
					holder.down.setVisibility(View.VISIBLE);
					holder.space.setVisibility(View.VISIBLE);
					DownloadItemViewHolder downloadview = new DownloadItemViewHolder(
							convertView, downloadInfo);

					if (downloadInfo.getState() != DownloadState.STOPPED
							&& downloadInfo.getState() != DownloadState.ERROR) {
						mDownloadManager.startDownload2(downloadInfo, downloadview);
					}
					holder.play.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							playOnline(v);
						}
					});
				}
			}
			return convertView;
		}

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

	};

	/**
	 * Compares canonical paths so that ".." and links are resolved first, then adds a separator so
	 * "/sd/v" does not accept "/sd/videos/x". For example, "/sd/v/../x.mp4" resolves to
	 * "/sd/x.mp4" and is rejected. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String filePath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams from the media server using the same full URL that serves as the download key.
	 */
	private void playOnline(Video v) {
		String url = URL + v.getUrl();
		Intent intent = new Intent(cx, PlayerActivity.class);
		intent.putExtra("land", true);
		intent.putExtra("url", url);
		intent.putExtra("videoName", v.getName());
		startActivity(intent);
	}

	/**
	 * Plays the saved file, titled with the book name stored on the download record.
	 */
	private void playLocal(DownloadInfo downloadInfo) {
		Intent intent = new Intent(cx, PlayerActivity.class);
		intent.putExtra("land", true);
		intent.putExtra("url", downloadInfo.getFileSavePath());
		intent.putExtra("videoName", downloadInfo.getBookName());
		startActivity(intent);
	}

	class ViewHolder {
		TextView index;
		TextView name;
		TextView up_down;
		TextView publish;
		TextView down;
		TextView play;
		TextView space;
	}

	/**
	 * Derives a row's publisher text from the full name. If the name contains sname, sname is
	 * removed: "人教版语文一年级上册" with sname "语文一年级上册" gives "人教版". Otherwise it cuts from a lesson
	 * marker to the end, or else from a volume marker to the end; with no match the name is
	 * returned unchanged.
	 */
	private String getDescription(String name, String sname) {
		String s = name;
		if (name.contains(sname)) {
			s = name.replace(sname, "");
		} else {
			Pattern pattern = Pattern.compile("(第)+(.)+[课|节|讲|章|单元]{1}.+$");
			Matcher matcher = pattern.matcher(name);
			if (matcher.find()) {
				String str = matcher.group(0);
				s = name.replace(str, "");
			} else {
				matcher = Pattern.compile("([上|下|全一]{1}册){1}.+$").matcher(name);
				if (matcher.find()) {
					String str = matcher.group(0);
					s = name.replace(str, "");
				}
			}
		}
		return s;
	}

	/**
	 * Binds one row's down and play views to a download's callbacks; downloadInfo is the record
	 * held by the base class, read by the toggle and the progress updates.
	 */
	class DownloadItemViewHolder extends DownloadViewHolder {

		@ViewInject(com.norsario.xueban.R.id.down)
		private TextView download;
		@ViewInject(com.norsario.xueban.R.id.play)
		private TextView play;

		public DownloadItemViewHolder(View view, DownloadInfo info) {
			super(view, info);
		}

		/**
		 * While the download is waiting or running, a tap stops it and relabels the view 下载. After
		 * a stop or error, it resumes only when the record has a book name, and relabels the view
		 * 暂停. Other states are ignored.
		 */
		@Event(com.norsario.xueban.R.id.down)
		private void toggleEvent(View v) throws DbException {
			System.out.println("toggleEvent");
			DownloadState state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
				mDownloadManager.stopDownload(downloadInfo);
				download.setText("下载");
				break;
			case ERROR:
			case STOPPED:
				System.out.println("start1=" + downloadInfo.getProgress());
				if (downloadInfo.getBookName() != null) {
					mDownloadManager.startDownload2(downloadInfo, this);
				}
				System.out.println("" + downloadInfo.getUrl());
				System.out.println("start2=" + downloadInfo.getProgress());
				download.setText("暂停");

				break;
			default:
				break;
			}
		}

		@Override
		public void update(DownloadInfo downloadInfo) {
			super.update(downloadInfo);
		}

		@Override
		public void onWaiting() {

		}

		@Override
		public void onStarted() {

		}

		@Override
		public void onLoading(long total, long current) {
			// The label shows the record's own progress value rather than one computed from total
			// and current.
			download.setText("下载中" + downloadInfo.getProgress() + "%");
		}

		@Override
		public void onSuccess(File result) {
			// Once finished, the down view plays the local file.
			download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					playLocal(downloadInfo);
				}
			});
			// Drops the stored video record for this URL.
			BookVideoInfo flag = videos.get(downloadInfo.getUrl());

			if (flag != null) {
				videoManager.deleteVideo(flag);
			}
			// Adding the record to map and refreshing makes getView take the finished branch for
			// this row, hiding download and playing locally; if the URL was already mapped, this
			// does not refresh.
			if (map.get(downloadInfo.getUrl()) == null) {

				System.out.println("下载视频完成");
				map.put(downloadInfo.getUrl(), downloadInfo);
				BookVideoInfo info = new BookVideoInfo();
				info.setUrl(downloadInfo.getFileSavePath());
				info.setVideoName(downloadInfo.getBookName());

				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

	}
}
