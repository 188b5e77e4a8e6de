/*
 * Shows a list of books fetched from a server and opens a menu screen for the book the user taps
 * or names by voice. onCreate wires the views, then posts a request; its handler parses the JSON
 * reply into GxBook items and hands them to loadSucess, which replaces the shared datas list and
 * refreshes the adapter. The adapter and the voice matcher both read datas, so until the reply
 * arrives the list shows nothing and voice input matches nothing. The visibility of record_layout
 * serves as the recording state, toggled together with the recognizer.
 */
package com.norsario.ui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.diandu.R;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.net.async.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.norsario.ui.data.GxBook;
import com.norsario.ui.data.ListBack;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.Similarity;
import com.norsario.xueban.view.IfeyVoiceWidget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ActGxBook extends BaseActivity {

	private View record_layout, start_record;
	private IfeyVoiceWidget ifeyBtn;
	private RecordAnimView rav;
	/**
	 * Starts empty so getCount returns 0 before the reply arrives; loadSucess replaces it rather
	 * than appending.
	 */
	private ArrayList<GxBook> datas = new ArrayList<GxBook>();
	private DisplayImageOptions options;
	private ListView list;

	/**
	 * Shared by the back button, start_record and the record_layout overlay; start_record checks
	 * the overlay's visibility to decide whether to stop or start.
	 */
	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_back:
				finish();
				break;
			case com.norsario.xueban.R.id.start_record:
				if (record_layout.getVisibility() == View.VISIBLE) {
					stopRecord();
				} else {
					startRecord();
				}
				break;
			case com.norsario.xueban.R.id.record_layout:
				stopRecord();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norsario.xueban.R.layout.act_gx_book);
		setupView();
		// These lookups must finish before initIfey and before any click, because the listeners
		// dereference these fields.
		ifeyBtn = (IfeyVoiceWidget) findViewById(com.norsario.xueban.R.id.voice);
		record_layout = findViewById(com.norsario.xueban.R.id.record_layout);
		start_record = findViewById(com.norsario.xueban.R.id.start_record);
		rav = (RecordAnimView) this.findViewById(com.norsario.xueban.R.id.record_anim);
		record_layout.setOnClickListener(clicked);
		start_record.setOnClickListener(clicked);
		// Covers show a placeholder while loading and a fallback drawable on failure, and are
		// cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.norsario.xueban.R.drawable.xueban_play_replay_on)
				.showImageOnFail(R.drawable.reader_voice_answer_corect)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The request is asynchronous and initIfey runs at once, so speech recognized before the
		// reply is matched against an empty list.
		loadData();
		initIfey();
	}

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String message) {
				// open the book whose name best matches the recognized text
				double similar = 0;
				// Stays -1 when no book scores above zero.
				int index = -1;
				for (int i = 0; i < datas.size(); i++) {
					GxBook book = datas.get(i);
					double d = Similarity.SimilarDegree(message,
							book.getName());
					// Strict comparison keeps the earlier book on ties, e.g. scores 0.3, 0.8, 0.8
					// select index 1.
					if (d > similar) {
						similar = d;
						index = i;
						// A perfect score cannot be beaten, so the scan stops early.
						if (d == 1)
							break;
					}
				}
				if (index >= 0 && index < datas.size()) {
					goMenu(index);
				} else {
					// Nothing matched, so listening restarts instead of navigating.
					ifeyBtn.start();
				}
			}

			@Override
			public void onStateChanged(boolean isStart) {
			}
		}, KeyWordUtils.getKeywordArr(), false);
		ifeyBtn.setOnVolumeChangeListener(new IfeyVoiceWidget.OnVolumeChangeListener() {
			@Override
			public void onVolumeChanged(int volume) {
				// Levels above 7 are capped before reaching the animation, e.g. 12 becomes 7.
				if (volume > 7)
					volume = 7;
				rav.updateProcess(volume);
			}
		});
	}
	
	private void setupView() {
		this.findViewById(R.id.content_back)
				.setOnClickListener(clicked);
		list = (ListView) this.findViewById(R.id.list);
		// The adapter is attached while datas is still empty and is refreshed later by loadSucess.
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goMenu(position);
			}
		});
	}
	
	private void goMenu(int position){
		Intent it = new Intent(this, ActGxMenu.class);
		// ActGxMenu reads these two extras under the same keys.
		it.putExtra("book_id", datas.get(position).getId());
		it.putExtra("book_name", datas.get(position).getName());
		startActivity(it);
		// Hides the overlay so it is not showing when the user comes back to this screen.
		record_layout.setVisibility(View.GONE);
	}

	private void startRecord() {
		record_layout.setVisibility(View.VISIBLE);
		ifeyBtn.start();
	}

	private void stopRecord() {
		record_layout.setVisibility(View.GONE);
		ifeyBtn.stop();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// Only the type form field is sent; the server's reply decides which books appear.
		params.put("type", "book");
		BaseHttp.client().post("http://api.gx-data.example:8080/data-manager/GxServlet", params, handler);
	}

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
		public void onSuccess(int statusCode,
				Header[] headers, String content) {
			// Only a 200 reply with a body is parsed; other statuses or a nonzero error code leave
			// the list unchanged without any message.
			if (statusCode == 200 && null != content) {
				Gson gson = new Gson();
				Type t = new TypeToken<ListBack<GxBook>>() {
				}.getType();
				ListBack<GxBook> back = gson.fromJson(content, t);
				if (back != null) {
					if (back.getErrorCode() == 0) {
						ArrayList<GxBook> datas = back.getDatas();
						loadSucess(datas);
					}
				}
			}
			// The superclass is called whether or not the reply was used.
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// On network failure a short toast appears and the current list stays as it was.
			Tools.showToastShort(ActGxBook.this, "加载失败！");
			super.onFailure(error);
		}
	};

	/**
	 * Besides replacing datas, records each book name with its position; duplicate names keep the
	 * last one, e.g. a name at positions 2 and 5 maps to 5.
	 */
	public void loadSucess(ArrayList<GxBook> datas) {
		this.datas = datas;
		for (int i = 0; i < datas.size(); i++) {
			map.put(datas.get(i).getName(), i);
		}
		adapter.notifyDataSetChanged();
	}

	private Map<String, Integer> map = new HashMap<String, Integer>();

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag; new rows are inflated and their
			// child lookups are cached once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						com.norsario.xueban.R.layout.gx_book_list_item, null);
				holder.cover = (ImageView) convertView
						.findViewById(R.id.cover);
				holder.name = (TextView) convertView
						.findViewById(com.norsario.xueban.R.id.book_name);
				holder.time = (TextView) convertView.findViewById(com.talmetra.game.R.id.time);
				convertView.setTag(holder);
			}
			GxBook data = datas.get(position);
			// The cover path from the data is appended to a fixed host prefix.
			ImageLoader.getInstance().displayImage("http://d.gx-data.example"+data.getCover(), holder.cover,
					options);
			holder.name.setText(data.getName());
			holder.time.setText(data.getDate());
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
	 * Caches a row's child views so getView skips repeated lookups.
	 */
	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView time;
	}
}
