/*
 * Lets the user browse course videos by filtering on grade, subject, publisher and term, either by
 * tapping menus or by a spoken phrase returned from ActVoice, and lists the matching videos
 * fetched from a server. The filter fields are the shared state: the menus and the keyword parsers
 * write them, and loadData posts them all and shows a progress dialog that the response handler
 * removes before filling datas and refreshing the list. query must run before rows are bound,
 * since each row looks up its video's full URL in the download map. That lookup decides whether
 * the row downloads, resumes, streams or plays the local file. Download progress and completion
 * come back through DownloadItemViewHolder, which updates the row, the map and the list.
 */
package com.norsario.xueban.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.DownloadVoiceActivity;
import com.norsario.xueban.db.BookVideoInfo;
import com.norsario.xueban.db.VideoManager;
import com.norsario.xueban.lib.utils.FileTool;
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
import org.xutils.common.Callback;
import org.xutils.download.DownloadInfo;
import org.xutils.download.DownloadManager;
import org.xutils.download.DownloadState;
import org.xutils.download.DownloadViewHolder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoActivity extends Activity {
	public static final int BB_VIDEO_TYPE = 3;
	private DownloadManager mDownloadManager;
	private GridView grid;
	private ListView listView;
	private TextView slct_subject;
	private TextView slct_publish;
	private TextView slct_updown;
	/**
	 * Current filter values, sent by loadData as grd, sbj, pb, cp, ud and key; -1 or an empty
	 * string means unrestricted, and up_down uses 0 for the first term and 1 for the second.
	 */
	private int grade = 3;
	private String subject = "语文";
	private String publish = "";
	private int up_down = -1;
	private String keyword = "";
	private int index = -1;
	/**
	 * Which menu the shared grid is showing, one of the TYPE_ constants, so onItemClick knows
	 * which filter a tap changes.
	 */
	private int type;
	/**
	 * Zero-based index into grades of the highlighted grade item, kept at grade - 1, or -1 when no
	 * grade is set.
	 */
	private int mGradeKey;
	private static final int TYPE_SUBJECT = 1;
	private static final int TYPE_PUBLISH = 2;
	private static final int TYPE_UPDOWN = 3;
	private MenuAdapter menuAdapter;
	private XueBanGridView menuGrid;
	private static final String URL = "http://v.video.example:8080";
	/**
	 * Download records keyed by full video URL (URL plus the video's relative path); each row
	 * looks itself up here to pick its buttons.
	 */
	private Map<String, DownloadInfo> map;
	/**
	 * Stored BookVideoInfo records keyed by their URL; a finished download deletes the matching
	 * record.
	 */
	private Map<String, BookVideoInfo> videos;
	private LinearLayout grade_container;
	private TextView grade_selected;
	private VideoManager videoManager;
	private SharedPreferences mSharedPreferences;
	public final static String GRADE_KEY = "grade_key";
	/**
	 * Menu labels in grade order; item i stands for grade i + 1, so the tenth entry, index 9,
	 * sends grade 10.
	 */
	private String[] grades = {"一年级","二年级","三年级","四年级","五年级","六年级","七年级",
            "八年级","九年级","高一","高二","高三",

    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main);
		// Views and adapters must exist before onReceivedKeyword, which writes the filter labels
		// and redraws the grade menu; query fills the download map before the first response makes
		// the list bind rows.
		setupViews();
		query();
		// A fixed starting phrase parsed like a spoken one: it selects a publisher through its
		// alias, subject 语文, grade 1 and term 0, leaving an empty keyword.
		onReceivedKeyword("人教版语文一年级上册");

	}

	private void query() {
		// Builds both lookup maps from the managers' current records; a later record with the same
		// URL overwrites an earlier one.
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

	private void setupViews() {
		listView = (ListView) findViewById(R.id.data);
		// The list adapter is attached while datas is still empty, so no row is bound before query
		// has run.
		listView.setAdapter(adapter);
		findViewById(R.id.btn_record).setOnClickListener(clicked);
		findViewById(R.id.download_center).setOnClickListener(clicked);
		slct_subject = (TextView) findViewById(R.id.subject);
		slct_publish = (TextView) findViewById(R.id.publish);
		slct_updown = (TextView) findViewById(R.id.up_down);

		slct_subject.setText("语文");
		slct_updown.setText("一年级");
		slct_subject.setOnClickListener(clicked);
		slct_publish.setOnClickListener(clicked);
		slct_updown.setOnClickListener(clicked);
		menuGrid = (XueBanGridView) findViewById(R.id.menu_grade);
		menuAdapter = new MenuAdapter(grades);
		menuGrid.setAdapter(menuAdapter);

		findViewById(R.id.content_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});
		grid = (GridView) findViewById(R.id.grid);
		// Touching the result list hides an open filter grid; returning false lets the list still
		// scroll and take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				grid.setVisibility(View.GONE);
				return false;
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Grid position 0 is the unrestricted entry added by GridAdapter, so the chosen
				// array item is pos - 1. Every choice clears the keyword left over from a spoken
				// phrase before reloading.
				switch (type) {
				case TYPE_SUBJECT:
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
				case TYPE_PUBLISH:
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						publish = "";
						slct_publish.setText("出版社");
					} else {
						publish = publishes[pos - 1];
						// An entry written as full name|alias keeps only the part before |, so the
						// full name is what gets sent.
						if (publish.contains("|")) {
							String[] children = publish.split("\\|");
							publish = children[0];
						}
						slct_publish.setText(publish);
					}
					loadData();
					break;
				case TYPE_UPDOWN:
					keyword = "";
					grid.setVisibility(View.GONE);
					if (pos == 0) {
						up_down = -1;
						slct_updown.setText("学期");
					} else {
						// The term grid shows 上 at position 1 and 下 at position 2, mapped to 0 and
						// 1.
						if(pos == 1) {
							up_down = 0;
							slct_updown.setText("上册");
						} else {
							up_down = 1;
							slct_updown.setText("下册");
						}
					}
					loadData();
					break;
				default:
					break;
				}
			}

		});
		// A transparent selector stops the grid from drawing its default pressed highlight.
		grid.setSelector(new ColorDrawable(0));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying data is parsed as a spoken phrase from its key extra; request and
		// result codes are not checked.
		if(data!=null){
			String key = data.getStringExtra("key");
			onReceivedKeyword(key);
		}
	}

	private void loadData() {
		// The dialog is built through onCreateDialog and removed by the response handler on both
		// success and failure.
		showDialog(DIALOG_PROGRESS, null);
		RequestParams params = new RequestParams();
		params.put("grd", "" + grade);
		params.put("sbj", subject);
		params.put("pb", publish);
		params.put("cp", "" + index);
		params.put("ud", "" + up_down);
		params.put("key", keyword);
		// The post is asynchronous; the result arrives in handler.
		BaseHttp.client().post(URL + "/bang/VideoServlet", params, handler);
		Log.d("hhh", params.toString());
	}

	private final static int DIALOG_LONDING = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView msgTxt = (TextView) view.findViewById(R.id.dialog_text);
		msgTxt.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		// Cancelable, so back can dismiss the dialog before the response arrives.
		dialog.setCancelable(true);
		return dialog;
	}

	private void onReceivedKeyword(String key) {
		Log.d("hhh","key="+key);
		// Every filter is cleared before parsing, so a phrase that omits a field leaves that field
		// unrestricted instead of keeping an earlier choice.
		grade = -1;
		mGradeKey = -1;
		// Redraws the grade menu so no item stays highlighted while mGradeKey is -1.
		menuAdapter.notifyDataSetChanged();
		subject = "";
		publish = "";
		up_down = -1;
		keyword = "";
		index = -1;
		slct_subject.setText("不限");
		slct_updown.setText("不限");
		slct_publish.setText("不限");
		// Parsers run innermost first: publisher, subject, grade, chapter, term. Each strips its
		// match from the text and sets its filter, and whatever remains becomes the free keyword.
		// Publisher goes first because some publisher names contain a subject word that the
		// subject step would otherwise cut out. For 人教版语文一年级上册 the remainder is empty.
		keyword = changUpOrDownByKeyword(changIndexByKeyword(changGradeByKeyword(changSubjecteByKeyword(changPublishByKeyword(key)))));
		loadData();
	}

	private String changGradeByKeyword(String key) {
		Pattern pattern = Pattern.compile("(.年级)");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String grade = matcher.group(0);
			key = key.replace(grade, "");
			// Chinese numerals 一 to 九 sit at indexes 0 to 8 and digits 1 to 9 at 9 to 17, so i + 1
			// or i - 8 gives the grade: 三年级 hits index 2 giving 3, and 3年级 hits index 11 giving 11
			// - 8 = 3.
			String[] tmp=new String[]{"一","二","三","四","五","六","七","八","九"
					,"1","2","3","4","5","6","7","8","9"};
			for(int i =0;i<tmp.length;i++){
				if(grade.contains(tmp[i])){
					this.grade = (i>8)?(i-8):(i+1);
					this.mGradeKey = this.grade-1;
					menuAdapter.notifyDataSetChanged();
				}
			}
		}
		return key;

	}

	private String changSubjecteByKeyword(String key) {
		Pattern pattern = Pattern.compile("(语文|英语|数学|政治|化学|地理|生物|物理|历史|思想品德|科学)");
		Matcher matcher = pattern.matcher(key);
		// Only the first subject found is taken, and String.replace removes every occurrence of it
		// from the keyword.
		if (matcher.find()) {
			String subject = matcher.group(0);
			key = key.replace(subject, "");
			this.subject = subject;
			slct_subject.setText(subject);
		}
		return key;
	}

	private String changPublishByKeyword(String key) {
		// Null or empty input is returned as is.
		if (key == null || "".equals(key)) {
			return key;
		}
		// Publishers are tried in array order and the first hit wins; for an aliased entry either
		// the full name or the alias can match, and children[0], the full name, is what gets
		// stored and shown.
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

		return key;
	}

	private String changIndexByKeyword(String key){
		// Only removes the first match from the keyword; this.index is not changed here.
		Pattern pattern = Pattern.compile("第.{1,2}(课|节|讲|章|单元)s");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String index = matcher.group(0);
			key = key.replace(index, "");
		}
		return key;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebinds every row on return to this screen, which repeats getView's download-state
		// checks against the map.
		adapter.notifyDataSetChanged();
	}

	private String changUpOrDownByKeyword(String key) {
		Pattern pattern = Pattern.compile("([上下]册)");
		Matcher matcher = pattern.matcher(key);
		if (matcher.find()) {
			String up_down = matcher.group(0);
			key = key.replace(up_down, "");
			// 上册 gives 0 and 下册 gives 1, and the matched text becomes the term label.
			this.up_down = up_down.contains("上") ? 0 : 1;
			slct_updown.setText(up_down);
		}
		return key;
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While the grid is open, a tap on any of these buttons only closes it, so a second
			// tap on the same menu toggles it shut, and the tapped action needs another tap.
			if(grid.getVisibility() == View.VISIBLE){
				grid.setVisibility(View.GONE);
				return;
			}
			// One grid is reused for all three menus; type records which one is showing so
			// onItemClick can read the position.
			grid.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.subject:
				type = TYPE_SUBJECT;
				grid.setNumColumns(3);
				grid.setAdapter(new GridAdapter(subjects));
				break;
			case R.id.publish:
				type = TYPE_PUBLISH;
				grid.setNumColumns(2);
				grid.setAdapter(new GridAdapter(publishes));
				grid.setVisibility(View.VISIBLE);
				break;
			case R.id.up_down:
				type = TYPE_UPDOWN;
				grid.setNumColumns(3);
				grid.setAdapter(new GridAdapter(new String[]{"上","下"}));
				grid.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_record:
				Intent it = new Intent(VideoActivity.this, ActVoice.class);
				it.putExtra("tips", "说出你要找的课本名称\n版本+科目+年级\n例如:人教版语文二年级");
				// Request code 0; the recognised phrase comes back through onActivityResult.
				startActivityForResult(it,0);
				grid.setVisibility(View.GONE);
				break;
			case R.id.download_center:
				startActivity(new Intent(VideoActivity.this, DownloadVoiceActivity.class));
				grid.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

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
			// Removed first so the dialog goes away whatever the status or body.
			removeDialog(DIALOG_PROGRESS);
			if (statusCode == 200) {
				if (content != null) {
					Gson gson = new Gson();
					// Only errorCode 0 with a non-null list replaces the rows; any other reply
					// leaves the previous list on screen.
					ListBack<Video> back = gson.fromJson(content, new TypeToken<ListBack<Video>>() {
					}.getType());
					if (back != null && back.getErrorCode() == 0) {
						List<Video> datas = back.getDatas();
						if (datas != null) {
							// The cast relies on Gson building an ArrayList for a List field by
							// default.
							VideoActivity.this.datas = (ArrayList<Video>) datas;
							adapter.notifyDataSetChanged();
							if (datas.isEmpty()) {
								Toast.makeText(VideoActivity.this, "未查询到当前条件的数据！", Toast.LENGTH_LONG).show();
							}
						}
					}
				}

			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// On failure the previous rows stay in place.
			removeDialog(DIALOG_PROGRESS);
			Toast.makeText(VideoActivity.this, "网络请求失败！", Toast.LENGTH_LONG).show();
			super.onFailure(error);
		}
	};

	/**
	 * Cached child views of one result row, stored as the row's tag.
	 */
	class ViewHolder {
		TextView index;
		TextView name;
		TextView down;
		TextView play;
		TextView up_down;
		TextView publish;
		TextView space;

	}

	/**
	 * Holder for one grade menu item; xUtils injection fills name from the book_menu view.
	 */
	class ViewHolder1 {

		@ViewInject(R.id.book_menu)
		TextView name;
		private String grade;

		public ViewHolder1(View view, String grade) {
			this.grade = grade;
			x.view().inject(this, view);
		}
	}

	/**
	 * Shows an extra first entry meaning unrestricted, so the count is items.length + 1 and
	 * position p shows items[p - 1], cut before any |.
	 */
	class GridAdapter extends BaseAdapter {

		String[]items;
		public GridAdapter(String[]items) {
			this.items=items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = VideoActivity.this.getLayoutInflater();

			View v = LayoutInflater.from(VideoActivity.this.getApplication()).inflate(R.layout.video_menu_item, null);
			TextView text = (TextView) v.findViewById(R.id.tv);
			if(position==0){
				text.setText("不限");
			}else{
				String t = items[position-1];
				if(t.contains("|")){
					t = t.substring(0,t.indexOf("|"));
				}
				text.setText(t);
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
			return items.length+1;
		}
	}

	/**
	 * Grade menu adapter; the highlighted item is the one at mGradeKey, read afresh on every bind,
	 * so a notifyDataSetChanged moves the highlight.
	 */
	class MenuAdapter extends BaseAdapter {
		private int pos = -1;
		private boolean init =true;
		private String[]data;
		private MenuAdapter(String[] data) {
			this.data=data;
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
		public void setPos(int position){
			pos = position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			String item = data[i];
			ViewHolder1 holder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) VideoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.book_menu_item, null);
				holder = new ViewHolder1(view, item);
				view.setTag(holder);
			} else
				holder = (ViewHolder1) view.getTag();
			holder.name.setText(item);
			if (i != mGradeKey) {

				holder.name.setBackgroundResource(R.drawable.item_normal);
				holder.name.setTextColor(Color.BLACK);
			} else {
				holder.name.setBackgroundResource(R.drawable.item_click);
				holder.name.setTextColor(VideoActivity.this.getResources().getColor(R.color.theme_color));
			}
			TextView name = holder.name;
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the highlighted grade does nothing; another grade sets mGradeKey and
					// grade = i + 1, reloads, and redraws to move the highlight.
					if(i!=mGradeKey){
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

	public final static int DIALOG_PROGRESS = 1;

	/**
	 * Current result rows, replaced as a whole by the response handler.
	 */
	private ArrayList<Video> datas = new ArrayList<Video>();
	private String[] subjects = { "语文", "英语", "数学", "政治", "化学", "地理", "生物", "物理", "历史", "思想品德", "科学" };
	/**
	 * Entries containing | hold a full name and an alias; the full name is what gets sent as pb.
	 */
	private String[] publishes = { "小学奥数", "上海教育出版社", "上海科学技术出版社", "人民教育出版社|人教版", "北京师范大学出版社|北师大", "山东科学技术出版社", "山东教育出版社",
			"广东教育出版社", "教育科学出版社", "湖南教育出版社", "河北教育出版社", "江苏科学技术出版社", "江苏教育出版社|苏教版", "译林出版社", "青岛出版社",
			"仁爱英语", "外语教学与研究出版社|外研社", "语文出版社", "北京出版社", "福建出版社", "陕西旅游出版社", "少儿出版社",
			"西南师范大学出版社|西师大", "新世纪出版社", "重庆出版社", "华东师范大学出版社", "浙江教育出版社|浙教版" };

	/**
	 * Result list adapter; each row shows number, title, term and description, and its buttons
	 * depend on the row's download record.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.bb_video_item, null);
				holder.index = (TextView) view.findViewById(R.id.index);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.up_down = (TextView) view.findViewById(R.id.up_down);
				holder.publish = (TextView) view.findViewById(R.id.publish);
				holder.down = (TextView) view.findViewById(R.id.down);
				holder.play = (TextView) view.findViewById(R.id.play);
				holder.space = (TextView) view.findViewById(R.id.space);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Video v = datas.get(position);
			// Row numbers shown are 1-based.
			holder.index.setText("" + (position + 1));
			holder.name.setText(v.getSname());
			String ud;
			// 0 and 1 match the up_down filter values; any other value shows the whole-book label.
			if (v.getUp_down() == 0) {
				ud = "上册";
			} else if (v.getUp_down() == 1) {
				ud = "下册";
			} else {
				ud = "全册";
			}
			holder.up_down.setText(ud);
			holder.publish.setText(getDescription(v.getName(), v.getSname()));
			// Looks up by the full URL, the same form passed as the download URL to startDownload.
			final DownloadInfo downloadInfo = map.get(URL + v.getUrl());
			if (downloadInfo == null) {
				holder.play.setVisibility(View.VISIBLE);
				holder.space.setVisibility(View.VISIBLE);
				holder.down.setVisibility(View.VISIBLE);
				final DownloadItemViewHolder downloadview = new DownloadItemViewHolder(view, downloadInfo);
				holder.down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The file is saved under the video's relative URL inside the app's video
						// folder; isInsideDir rejects a save path that resolves outside that
						// folder, for example through ../, and then nothing is downloaded.
						String dir = FileTool.getRootDir("/ilesson_shareeducation");
						String path = FileTool.getDir(dir+"/邦邦视频/");
						String savePath = path + v.getUrl();
						if (!isInsideDir(path, savePath)) {
							return;
						}
						try {
							// The holder passed here receives this row's progress and completion
							// callbacks.
							mDownloadManager.startDownload(URL + v.getUrl(), "http://d.download.example/service", savePath, v.getName(), true, true, downloadview, 3, 1);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
				holder.play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						playOnline(v);
					}

				});

			} else {
				// A finished download hides the download button, and play opens the saved file
				// instead of streaming.
				if (downloadInfo.getState() == DownloadState.FINISHED) {
					holder.down.setVisibility(View.GONE);
					holder.space.setVisibility(View.GONE);
					holder.play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playLocal(downloadInfo);
						}
					});
				} else {
					// Binding a row whose download is unfinished resumes it through
					// startDownload2, every time the row is redrawn, unless it was stopped or
					// failed: the download button restarts those.
					holder.down.setVisibility(View.VISIBLE);
					holder.space.setVisibility(View.VISIBLE);
					DownloadItemViewHolder downloadview = new DownloadItemViewHolder(view, downloadInfo);
					if (downloadInfo.getState() != DownloadState.STOPPED
							&& downloadInfo.getState() != DownloadState.ERROR) {
						mDownloadManager.startDownload2(downloadInfo, downloadview);
					}
					holder.play.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v1) {
							playOnline(v);
						}

					});
				}
			}

			return view;
		}

	};

	/**
	 * Streams from the server by joining URL with the video's relative path.
	 */
	private void playOnline(final Video v) {
		String url = VideoActivity.URL + v.getUrl();
		Intent intent = new Intent(VideoActivity.this, PlayerActivity.class);
		intent.putExtra("land", true);
		intent.putExtra("url", url);
		intent.putExtra("videoName", v.getName());
		startActivity(intent);
	}

	/**
	 * Both paths are canonicalized so .. and links are resolved before comparing; the separator
	 * added to the base stops a sibling such as /a/bc from passing as inside /a/b. A path that
	 * cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(String dir, String filePath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void playLocal(DownloadInfo downloadInfo1) {
		Intent intent = new Intent(VideoActivity.this, PlayerActivity.class);
		intent.putExtra("land", true);
		intent.putExtra("url", downloadInfo1.getFileSavePath());
		intent.putExtra("videoName", downloadInfo1.getBookName());
		startActivity(intent);
	}

	/**
	 * If the full name contains the short name, that part is removed; otherwise the first
	 * pattern's match, which runs to the end of the name, is cut, then the second pattern is
	 * tried; failing both, the name is returned whole.
	 */
	private String getDescription(String name, String sname) {
		if (name.contains(sname)) {
			return name.replace(sname, "");
		} else {
			Pattern pattern = Pattern.compile("(第)+(.)+[课|节|讲|章|单元]{1}.+$");
			Matcher matcher = pattern.matcher(name);
			if (matcher.find()) {
				String str = matcher.group(0);
				return name.replace(str, "");
			} else {
				pattern = Pattern.compile("([上|下|全一]{1}册){1}.+$");
				matcher = pattern.matcher(name);
				if (matcher.find()) {
					String str = matcher.group(0);
					return name.replace(str, "");
				}
				return name;
			}
		}
	}

	/**
	 * Receives one row's download callbacks; xUtils binds download and play from the row view and
	 * routes taps on the download view to toggleEvent.
	 */
	class DownloadItemViewHolder extends DownloadViewHolder {

		public DownloadItemViewHolder(View view, DownloadInfo info) {
			super(view, info);
		}

		@ViewInject(R.id.down)
		private TextView download;
		@ViewInject(R.id.play)
		private TextView play;

		/**
		 * Bound to the download view by xUtils injection. WAITING or STARTED stops the download,
		 * ERROR or STOPPED restarts it, and any other state is ignored.
		 */
		@Event(R.id.down)
		private void toggleEvent(View view) throws DbException {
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
				System.out.println(downloadInfo.getUrl());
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
			// Shows the percentage kept in the download record rather than one worked out from
			// total and current.
			download.setText("下载中" + downloadInfo.getProgress() + "%");
		}

		@Override
		public void onSuccess(File result) {
			// After completion the download button opens the saved file.
			download.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playLocal(downloadInfo);
				}

			});
			// Any stored BookVideoInfo under this download URL is deleted.
			BookVideoInfo flag = videos.get(downloadInfo.getUrl());
			if (flag != null) {
				videoManager.deleteVideo(flag);
			}
			// Adds the record to the map only once, then refreshes the list so the row rebinds in
			// its finished state with local play.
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
