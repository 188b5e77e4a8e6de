/*
 * Lists the sections of one book: it fetches a VideoBookMenu for the book id over HTTP, shows each
 * returned string as a row, and opens VideoBookItemActivity for a tapped row. The progress dialog
 * is shown before the request and again by the handler's onStart, and is removed on finish or
 * failure. The tapped row's one-based position becomes the item_id extra, and its text becomes the
 * title.
 */
package com.norsario.ui.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.VideoBookMenu;
import com.norsario.xueban.R;
import com.norsario.xueban.utils.FileCache;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

public class VideoBookMenuActivity extends BaseActivity {
	public static final String MENU_ITEM = "menu_item";
	private ListView mListView;

	private int bookId;

	private List<String> datas;

	private String dir;

	private String path;

	private String img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_train_video);
		findViewById(com.talmetra.diandu.R.id.shop_top_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = (TextView) findViewById(R.id.title_txt);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		}

		// A missing extra becomes -1, which is still sent as bid.
		bookId = getIntent().getIntExtra("book_id", -1);
		img = getIntent().getStringExtra("book_img");


		mListView = (ListView) findViewById(R.id.list_zuowen);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			}
		});

		// The handler's onStart shows this same managed id again, so the dialog already created
		// here is reused rather than built twice.
		showDialog(DIALOG_PROGRESS, null);
		loadData();

		// Position 0 maps to item_id 1, so sections are numbered from one. The book id and cover
		// image are passed on unchanged for the item screen's own request.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String book = datas.get(i);
				Intent intent = new Intent(VideoBookMenuActivity.this, VideoBookItemActivity.class);
				intent.putExtra("item_id", i + 1);
				intent.putExtra("book_id", bookId);
				intent.putExtra("title", book);
				intent.putExtra(VideoBookItemActivity.BOOK_IMG, img);
				startActivity(intent);
			}
		});

	}

	/**
	 * Reuses convertView through ViewHolder, with a single text view per row. getItem and
	 * getItemId return fixed values, so the click listener reads datas directly by position.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return datas.size();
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xueban_txt_item, null);
				holder.grade = (TextView) convertView.findViewById(R.id.txt_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String book = datas.get(position);
			holder.grade.setText(book);
			return convertView;
		}

	};
	public static final int DIALOG_PROGRESS = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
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

	@Override
	public Dialog makeProgressDialog() {
		Dialog dialog = new Dialog(this, com.talmetra.diandu.R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(com.talmetra.diandu.R.layout.progress_dialog, null);
		((TextView) view.findViewById(com.talmetra.diandu.R.id.dialog_text)).setText(com.talmetra.arena.R.string.shop_get_data);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		return dialog;
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		public void onStart() {
			showDialog(DIALOG_PROGRESS, null);
			super.onStart();
		}

		public void onFinish() {
			removeDialog(DIALOG_PROGRESS);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// A non-200 status, an empty body or malformed JSON all give the same failure toast. A
			// non-zero error code returns quietly, and the adapter is attached only for a non-null
			// list so that getCount can read datas.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				Gson gson = new Gson();
				Type type = new TypeToken<VideoBookMenu>() {
				}.getType();
				VideoBookMenu base;
				try {
					base = gson.fromJson(content, type);
				} catch (JsonSyntaxException e) {
					base = null;
				}
				if (base == null) {
					Tools.showToastShort(VideoBookMenuActivity.this, "加载失败！");
				} else if (base.getErrorCode() != 0) {
					return;
				} else {
					datas = base.getDatas();
					if (datas != null) {
						mListView.setAdapter(adapter);
					}
				}
			} else {
				Tools.showToastShort(VideoBookMenuActivity.this, "加载失败！");
			}
			super.onSuccess(statusCode, headers, content);
		}

		public void onFailure(Throwable error) {
			removeDialog(DIALOG_PROGRESS);
			super.onFailure(error);
		}
	};

	class ViewHolder {
		private TextView grade;
	}

	/**
	 * bid goes straight into the query string. path is the MD5 of the full request URL, so each
	 * book id gets its own key under the json cache directory held in dir.
	 */
	private void loadData() {
		String requesturl = "http://api.videocdn.example:8080/ilesson-data-manager/VideoQuestionLibServlet?bid=" + bookId;
		BaseHttp.client().get(requesturl, handler);
		path = FileCache.md5(requesturl);
		dir = FileCache.getCacheDir("json", VideoBookMenuActivity.this).getAbsolutePath();
	}
}
